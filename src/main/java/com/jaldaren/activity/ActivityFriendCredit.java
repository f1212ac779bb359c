/*
 * Shows a friend's credit details and lets the user change the amount they grant that friend. The
 * screen is found by the "friendMobile" intent extra, and the friend's info is loaded from the
 * server into the summary and per-amount counts. The submit area opens a bottom popup with six
 * amount dots; the chosen amount is posted to the server, a broadcast is sent and the screen
 * closes. The title's right button either offers an SMS invite, when the friend's credit is "0",
 * or goes to the lend screen after the identity checks. entityFriendInfo, set by setData, gates
 * both buttons, and adjustMoney, set by dotSelect, is what AdjustAmount sends.
 */
package com.jaldaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityFriendInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

public class ActivityFriendCredit extends ActivityBase{
	/**
	 * Null until the first successful load, and onClick ignores the submit and title-right taps
	 * while it is null.
	 */
	private EntityFriendInfo entityFriendInfo;
	/**
	 * Written only by dotSelect and read by AdjustAmount; the popup preselects a dot when it is
	 * built, so a value is set before its submit button can be tapped.
	 */
	private String adjustMoney="";
	
	private String friendMobile="";
		
	private Dialog dialogInvite;
	
	/**
	 * Broadcast action sent after a successful adjustment so that other screens can refresh.
	 */
	public static final String TZEDSUCESS="TZEDSUCESS";
	
	private PopupWindow popupWindow_adjust_amount;
	private TextView textView_adjust_money,textView_surplus_money,textView_byfriend_money,textView_byfriend,textView_phone,textView_sum;//调整金额，剩余额度，熟人授信总额，授信人数，手机，授信额度
	private TextView textView_uname;//名字
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_friend_credit);
		
		Bundle bundle=getIntent().getExtras();
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none.
		friendMobile=bundle.getString("friendMobile");
		
		titleView=new TitleView(getActivity(), this);
		titleView.isGreenBackground(true);
		// Placeholder text; setData replaces it once the friend's data arrives.
		titleView.setTextRight("邀请", "2");
		titleView.isBack(true);
		
		textView_byfriend_money=(TextView)findViewById(R.id.textview_friend_credit_byfriend_money);
		textView_byfriend=(TextView)findViewById(R.id.textview_friend_credit_byfriend);
		textView_phone=(TextView)findViewById(R.id.textview_friend_credit_phone);
		textView_sum=(TextView)findViewById(R.id.textview_friend_credit_sum);
		textView_uname=(TextView)findViewById(R.id.textview_friend_credit_uname);
		
		// These five views follow the order of creditList, so creditCount[i] is written to view i.
		creditCounts.add((TextView) findViewById(R.id.textview_friend_credit_count1));
		creditCounts.add((TextView) findViewById(R.id.textview_friend_credit_count2));
		creditCounts.add((TextView) findViewById(R.id.textview_friend_credit_count3));
		creditCounts.add((TextView) findViewById(R.id.textview_friend_credit_count4));
		creditCounts.add((TextView) findViewById(R.id.textview_friend_credit_count5));
		
		LinearLayout submit_btn=(LinearLayout)findViewById(R.id.linearlayout_friend_credit_submit);
		submit_btn.setOnClickListener(this);
		// Runs after the views are bound, because setData writes into them.
		loadData();
	}
	
	private void loadData() {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// On success the response fills the screen before the progress dialog closes; on failure
		// only the message is shown and the views keep their old contents.
		JApi.getInstance(getActivity()).FriendDetails(token, friendMobile, getTAG(),
				new OnResponse<EntityFriendInfo>() {
			@Override
			public void responseOk(EntityFriendInfo temp, int total) {
				setData(temp);
				dismissProgressDialog();
			}
			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}
	
	//发送短信
	private void sendinviteSMS() {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// Sends an invite SMS to friendMobile; success only shows a toast and changes no state.
		JApi.getInstance(getActivity()).SendSmsToFriend(token, friendMobile, getTAG(),
				new OnResponse<String>() {
			@Override
			public void responseOk(String temp, int total) {
				Toast.makeText(getActivity(), "短信发送成功", Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}
	
	//调整额度
	private void AdjustAmount(){
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// Sends the amount last picked with dotSelect.
		JApi.getInstance(getActivity()).upCreditMoney(token, friendMobile, adjustMoney, getTAG(),
				new OnResponse<String>() {
			@Override
			public void responseOk(String temp, int total) {
				// 发送广播通知刷新
				Intent intent_tzedSucess = new Intent(TZEDSUCESS);
				sendBroadcast(intent_tzedSucess);
				loadData();
				dismissProgressDialog();
				// Non-null here, because AdjustAmount is only reached from the popup's own button.
				popupWindow_adjust_amount.dismiss();
				Toast.makeText(getActivity(), "调整成功", Toast.LENGTH_SHORT)
						.show();
				finish();
			}
			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				dismissProgressDialog();
			}
		});
	}
	
	/**
	 * Amounts in descending order, matching the five count views; adjustMoneies uses the opposite
	 * order.
	 */
	private String[] creditList= {"50000","30000","10000","5000","1000"} ;
	
	private void setData(EntityFriendInfo entityFriendInfo){
		
		this.entityFriendInfo=entityFriendInfo;
		textView_phone.setText(entityFriendInfo.mobile);
		textView_uname.setText(entityFriendInfo.userName);
		
		// A non-empty list shows the detail panels; an empty list hides them with INVISIBLE, so
		// they still take layout space.
		if (entityFriendInfo.creditMoneyList.size()>0) {
			titleView.setTextRight("出借邀约", "2");
			((LinearLayout)findViewById(R.id.linearlayout_friend_credit_nil)).setVisibility(View.VISIBLE);
			((ScrollView)findViewById(R.id.scrollview_friend_credit_nil)).setVisibility(View.VISIBLE);
			
			textView_byfriend.setText("已被"+entityFriendInfo.credieNum+"位熟人授信");
			double creditSum=0.0;
			for(int i=0;i<entityFriendInfo.creditMoneyList.size();i++){
				try {
					// A non-numeric entry is skipped. For example, ["10000","x","5000"] gives
					// 15000.0.
					creditSum=creditSum+Double.parseDouble(entityFriendInfo.creditMoneyList.get(i));
				} catch (NumberFormatException e) {
				}
			}
			// creditSum+"" gives Java's double form, for example "15000.0".
			Utils.setSeparate(textView_byfriend_money, creditSum+"", "", false);
			Utils.setSeparate(textView_sum, entityFriendInfo.creditMoney, "", false);
			// Only exact string matches are counted. For example, ["10000","5000","10000","2000"]
			// gives {0,0,2,1,0}, and an entry such as "10000.0" matches nothing.
			int[] creditCount=new int[5];
			for(int i=0;i<entityFriendInfo.creditMoneyList.size();i++){
				for(int j=0;j<creditList.length;j++){
					if(entityFriendInfo.creditMoneyList.get(i).equals(creditList[j])){
						creditCount[j]++;
						break;
					}
				}
			}
			
			// creditCounts holds five views, the same length as creditCount.
			for(int i=0;i<creditCounts.size();i++){
				creditCounts.get(i).setText(creditCount[i]+"人");
			}
			
		}else{
			titleView.setTextRight("邀请", "2");
			((LinearLayout)findViewById(R.id.linearlayout_friend_credit_nil)).setVisibility(View.INVISIBLE);
			((ScrollView)findViewById(R.id.scrollview_friend_credit_nil)).setVisibility(View.INVISIBLE);
		}

	}
	
	private ArrayList<TextView> creditCounts=new ArrayList<TextView>();
	
	/**
	 * Ascending amounts; index i is the amount for dot i and number view i.
	 */
	private String[] adjustMoneies={"0","1000","5000","10000","30000","50000"};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_title_back:
			keyBack();
			break;
		case R.id.linearlayout_friend_credit_submit:
			if(entityFriendInfo!=null){
				showAdjustAmount();
			}
			break;
		case R.id.textview_title_right://发起出借或邀请借款
			if(entityFriendInfo!=null){	
				// Exact string comparison, so a credit of "0.0" takes the invite() path instead of
				// the dialog.
				if("0".equals(entityFriendInfo.creditMoney)){
					// The dialog is built once and reused on later taps.
					if(dialogInvite==null){
						dialogInvite=new Dialog(getActivity(), R.style.WhiteDialog);
						dialogInvite.setContentView(R.layout.dialog_invite);
						
						Button cancel=(Button)dialogInvite.findViewById(R.id.button_dialog_invite_cancle);
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogInvite.dismiss();
							}
						});
						
						Button sure=(Button)dialogInvite.findViewById(R.id.button_dialog_invite_sure);
						sure.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								sendinviteSMS();
								dialogInvite.dismiss();
							}
						});
					}
					dialogInvite.show();
				}else{
					invite();
				}
			}
			break;
		}
	}
	
	/**
	 * Filled once when the popup is first built; index i in dots and numbers refers to the same
	 * amount.
	 */
	private ArrayList<ImageView> dots=new ArrayList<ImageView>();
	private ArrayList<TextView> numbers=new ArrayList<TextView>();
	
	private void showAdjustAmount(){
		// The popup is built once, and later calls only refresh the remaining amount and show it
		// again.
		if (popupWindow_adjust_amount == null) {

			View content_view = LinearLayout.inflate(getActivity(), R.layout.pop_adjust_amount, null);
			textView_adjust_money=(TextView)content_view.findViewById(R.id.textview_adjust_amount_money);
			
			TextView textView_uname=(TextView)content_view.findViewById(R.id.textview_adjust_amount_uname);
			
			textView_surplus_money=(TextView)content_view.findViewById(R.id.textview_adjust_amount_surplus_money);
			
			LinearLayout linearLayout_dot=(LinearLayout)content_view.findViewById(R.id.linearlayout_adjust_amount_number_dot);
			LinearLayout linearLayout_number_up=(LinearLayout)content_view.findViewById(R.id.linearlayout_adjust_amount_number_up);
			LinearLayout linearLayout_number_down=(LinearLayout)content_view.findViewById(R.id.linearlayout_adjust_amount_number_down);
			
			for (int i = 0; i < linearLayout_dot.getChildCount(); i++) {
				// A final copy of i is needed so that each listener selects its own dot.
				final int j = i;
				dots.add((ImageView) linearLayout_dot.getChildAt(i));
				dots.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dotSelect(j);
					}
				});
			}
			
			// Number views alternate between two rows at the same child index: even i comes from
			// the lower row and odd i from the upper row (i=0 is lower child 0, i=1 is upper child
			// 1). The count is taken from the upper row.
			for (int i = 0; i < linearLayout_number_up.getChildCount(); i++) {
				if(i%2==0){
					numbers.add((TextView) linearLayout_number_down.getChildAt(i));
				}else{
					numbers.add((TextView)linearLayout_number_up.getChildAt(i));
				}
			}
			
			Button button_adjust=(Button)content_view.findViewById(R.id.button_adjust_amount_submit);
			button_adjust.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdjustAmount();
				}
			});
			
			
			// Must run after dots and numbers are filled, because dotSelect walks both lists.
			progressDShow();
			
			// Set only when the popup is built; later reloads don't change it.
			textView_uname.setText(entityFriendInfo.userName);
			// 创建PopupWindow对象
			popupWindow_adjust_amount = new PopupWindow(content_view,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow_adjust_amount.setOutsideTouchable(true);
			popupWindow_adjust_amount.setBackgroundDrawable(new ColorDrawable());
			popupWindow_adjust_amount.setAnimationStyle(R.style.popupwindow_anim);

		}
		
		// Refreshed on every show, so it reflects the latest loaded data.
		Utils.setSeparate2(textView_surplus_money, entityFriendInfo.surplusCreditMoney, "", true);
		
		popupWindow_adjust_amount.showAtLocation((LinearLayout) findViewById(R.id.linearlayout_friend_credit), Gravity.BOTTOM, 0, 0);
	}
	
	private void progressDShow(){
		// Sentinel kept when creditMoney can't be parsed.
		String creditMoney="后台返回数据错误";
		try {
			// Parsed as a double and truncated, so "5000.00" becomes "5000" and then selects dot
			// 2.
			creditMoney=(int)Double.parseDouble(entityFriendInfo.creditMoney)+"";
		} catch (NumberFormatException e) {}
		
		int n=0;
		
		// Amounts not in this list, such as "2000", also leave n at 0.
		if(creditMoney.equals("0")){
			n=0;
		}else if(creditMoney.equals("1000")){
			n=1;
		}else if(creditMoney.equals("5000")){
			n=2;
		}else if(creditMoney.equals("10000")){
			n=3;
		}else if(creditMoney.equals("30000")){
			n=4;
		}else if(creditMoney.equals("50000")){
			n=5;
		}else if(creditMoney.equals("后台返回数据错误")){
			n=0;
		}
		
		// Selected as a tap would, so the preselected amount is the one submitted until the user
		// taps another dot.
		dotSelect(n);
	}
	
	/**
	 * Highlights one dot and its number, and records the amount that dot stands for.
	 */
	private void dotSelect(int id){
		for (int i = 0; i < dots.size(); i++) {
			if(id==i){
				// Disabling the selected dot makes tapping it again do nothing.
				dots.get(i).setEnabled(false);
				numbers.get(i).setTextColor(Color.WHITE);
				// The background matches the row the number came from, even indexes being the
				// lower row.
				if(i%2==0){
					numbers.get(i).setBackgroundResource(R.drawable.bg_amont_number_down);
				}else{
					numbers.get(i).setBackgroundResource(R.drawable.bg_amont_number_up);
				}
				adjustMoney=adjustMoneies[i];
				// The shown amount is the number view's own text, while the amount sent comes from
				// adjustMoneies.
				Utils.setSeparate(textView_adjust_money, numbers.get(i).getText().toString(), "", false);
			}else{
				dots.get(i).setEnabled(true);
				numbers.get(i).setTextColor(0xff999999);
				// Resource 0 removes the highlight background.
				numbers.get(i).setBackgroundResource(0);
			}
		}
	}
	
	/**
	 * Real-name check comes first, then photo check, each redirecting with request code 1. The
	 * lend screen opens for this friend only when both pass.
	 */
	private void invite(){
		if (!Utils.isIdnoCheck(getActivity())){
			Bundle bundle = new Bundle();
			bundle.putBoolean("isFirst", false);
			startActivityForResult(ActivityCertification.class, bundle, 1);
			Toast.makeText(getActivity(), "请先实名认证", Toast.LENGTH_SHORT).show();
		}else if(!Utils.isRankCheck(getActivity())) {
			startActivityForResult(ActivityPicAuth.class, 1);
			Toast.makeText(getActivity(), "请先照片认证", Toast.LENGTH_SHORT).show();
		}else{
			Bundle bundle = new Bundle();
			bundle.putString("friendMobile", friendMobile);
			startActivity(ActivityLendInfo.class, bundle);
		}
	}
}
