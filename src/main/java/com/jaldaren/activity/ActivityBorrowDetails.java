/*
 * Shows one loan deal, fetched by the "id" extra, and lets the user lend to it. initView binds the
 * views, seeds the amount box with 100 and starts loadData, whose reply goes to setData. setData
 * fills the views and keeps title and url for the share page. A text watcher keeps etsum in step
 * with the amount box, and the plus and minus buttons step it by 100. Submit checks the amount
 * against the shown balance, asks for a password in a dialog, and confirm then sends the request;
 * on success it broadcasts "TZEDSUCESS" and returns to ActivityMain.
 */
package com.jaldaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityBorrowInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

public class ActivityBorrowDetails extends ActivityBase {

	private TextView textView_title;
	private EditText editText_money;
	private TextView textView_balance, textView_refund, textView_overdue,
			textView_age, textView_use, textView_toast, textView_sex,
			textView_time, textView_percent, textView_friendnum,
			textView_surplus, textView_money, textView_toast_status,amountMoney;
	private ImageView imageView_auth_card, imageView_auth_phone,
			imageView_auth_pic, imageView_expression;
	private String id = "", isMe, title, url, deal_id;
	/**
	 * Indexed by the deal's status parsed as an int, so setData needs a status from "0" to "7";
	 * any other value throws there.
	 */
	private String[] status = { "筹款中", "进行中", "满标", "流标", "还款中", "已还清", "预发布",
			"待处理" };
	/**
	 * kyje is the available balance, read from the balance text on each submit. etsum mirrors the
	 * amount box and starts at 100 to match the box's first text.
	 */
	private int kyje,etsum=100;
	private boolean flagye=false;

	@Override
	public void initView() {

		this.setContentView(R.layout.activity_borrow_details);

		// The starting intent must carry extras, since both id and isMe are read from them without
		// a null check.
		id = getIntent().getExtras().getString("id");
		isMe = getIntent().getExtras().getString("isMe");
		titleView = new TitleView(getActivity(), this);
		titleView.setTitle("借款详情");
		titleView.isBack(true);
		// Only "1" adds the right title text, whose click opens the share page in onClick.
		if ("1".equals(isMe)) {
			titleView.setTextRight("分享", "2");
		}
		editText_money = (EditText) this
				.findViewById(R.id.edittext_borrow_details_money);
		imageView_auth_card = (ImageView) this
				.findViewById(R.id.imageview_borrow_details_auth_card);
		imageView_auth_phone = (ImageView) this
				.findViewById(R.id.imageview_borrow_details_auth_phone);
		imageView_auth_pic = (ImageView) this
				.findViewById(R.id.imageview_borrow_details_auth_pic);
		imageView_expression=(ImageView) this
				.findViewById(R.id.imageview_borrow_details_expression);
		textView_age = (TextView) this
				.findViewById(R.id.textview_borrow_details_age);
		textView_balance = (TextView) this
				.findViewById(R.id.textview_borrow_details_balance);
		textView_friendnum = (TextView) this
				.findViewById(R.id.textview_borrow_details_friendnum);
		textView_money = (TextView) this
				.findViewById(R.id.textview_borrow_details_money);
		textView_overdue = (TextView) this
				.findViewById(R.id.textview_borrow_details_overdue);
		textView_percent = (TextView) this
				.findViewById(R.id.textview_borrow_details_percent);
		textView_refund = (TextView) this
				.findViewById(R.id.textview_borrow_details_refund);
		textView_sex = (TextView) this
				.findViewById(R.id.textview_borrow_details_sex);
		textView_surplus = (TextView) this
				.findViewById(R.id.textview_borrow_details_surplus);
		textView_time = (TextView) this
				.findViewById(R.id.textview_borrow_details_time);
		textView_title = (TextView) this
				.findViewById(R.id.textview_borrow_details_title);
		textView_toast = (TextView) this
				.findViewById(R.id.textview_borrow_details_toast);
		textView_toast_status = (TextView) this
				.findViewById(R.id.textview_borrow_details_toast_status);
		textView_use = (TextView) this
				.findViewById(R.id.textview_borrow_details_use);
		amountMoney=(TextView) this
				.findViewById(R.id.textview_borrow_details_amountMoney);
		// This runs before etLimit adds the watcher, so the starting 100 raises no toast and etsum
		// already agrees with it.
		editText_money.setText(etsum+"");
		((Button) this.findViewById(R.id.button_borrow_details_submit))
				.setOnClickListener(this);
		((ImageButton) this.findViewById(R.id.imagebutton_borrow_details_minus))
				.setOnClickListener(this);
		((ImageButton) this.findViewById(R.id.imagebutton_borrow_details_plus))
				.setOnClickListener(this);
		// The request is asynchronous, so title, url and the filled views stay unset until its
		// reply reaches setData.
		loadData();
		etLimit();
	}
	/**
	 * 限制金额
	 */
	private void etLimit(){
		editText_money.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This also runs when code sets the text, from calculate or from the balance cap
				// in onClick, so etsum is recomputed after every change to the box.
				isEtsum();
			}
		});
	}
	/**
	 * 限制金额
	 */
	private void isEtsum(){
		// Empty text gives 0 with a toast; 0 passes the multiple-of-100 test below, so only one
		// toast shows.
		if(editText_money.getText().toString().equals("")){
			etsum=0;
			Toast.makeText(this, "输入金额不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			try {
				// Text that is not a number or too big for an int, such as "99999999999", also
				// falls to 0 and shows the greater-than-0 toast.
				etsum=Integer.parseInt(editText_money.getText().toString());
			} catch (NumberFormatException e) {
				etsum=0;
			}
			if(etsum==0){
				Toast.makeText(this, "金额必须大于0元", Toast.LENGTH_SHORT).show();
			}
		}
		// Example: 250 leaves 50, so the multiple-of-100 toast shows; 300 and 0 show none here.
		if(etsum%100!=0){
			Toast.makeText(this, "金额必须是100的整数倍！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取详情数据
	 */
	private void loadData() {
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).getDealinfo(token, id, getTAG(),
				new OnResponse<EntityBorrowInfo>() {
					@Override
					public void responseOk(EntityBorrowInfo temp, int total) {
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

	/**
	 * 发送借款
	 */
	private void confirm(String money, String password) {
		this.showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		// The amount is sent as the typed string, not as etsum.
		JApi.getInstance(getActivity()).confirm(token, id, money, password,
				getTAG(), new OnResponse<String>() {
					@Override
					public void responseOk(String temp, int total) {
						Toast.makeText(getActivity(), "信息提交成功",
								Toast.LENGTH_SHORT).show();
						// The back button in onClick sends the same broadcast action.
						getActivity().sendBroadcast(
								new Intent("TZEDSUCESS"));
						startActivity(ActivityMain.class);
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
	 * 设置数据
	 */
	private void setData(EntityBorrowInfo temp) {
		// The phone and card checks count "0" as passed, while the photo check below counts "1" as
		// passed.
		imageView_auth_phone
				.setImageResource("0".equals(temp.mobilepassed) ? R.drawable.icon_borrow_detail1
						: R.drawable.icon_unauth);
		imageView_auth_card
				.setImageResource("0".equals(temp.checkidno) ? R.drawable.icon_borrow_detail2
						: R.drawable.icon_unauth);
		imageView_auth_pic
				.setImageResource("1".equals(temp.is_rank_check) ? R.drawable.icon_borrow_detail3
						: R.drawable.icon_unauth);
		// onClick parses this text back as a number for the balance check. The text written here
		// must therefore stay parseable; otherwise kyje becomes 0 and every positive amount is
		// capped.
		Utils.setSeparate1(textView_balance, temp.money, "", true);
		Utils.setSeparate(textView_refund, temp.dealpayoff, "元", false);
		Utils.setSeparate(amountMoney, temp.amountMoney, "元", false);
		textView_overdue.setText(temp.overdue + "次");
		textView_age.setText(temp.age);
		if ("".equals(temp.purpose))
			textView_use.setVisibility(View.GONE);
		else
			textView_use.setText(temp.purpose);
		textView_toast_status.setText(status[Integer.parseInt(temp.status)]);
		textView_toast.setText("朋友们帮帮忙,还剩" + temp.endtime + "小时");
		Utils.setSeparate(textView_surplus, temp.difference, "", false);
		textView_friendnum.setText("(" + temp.mutfri + "个共同好友)");
		// A repay time of "0.5" shows the word for half; other values show as given.
		if("0.5".equals(temp.repay_time)){
			textView_time.setText("半");
		}else{
			textView_time.setText(temp.repay_time);
		}
		
		Utils.setSeparate(textView_percent, temp.rate, "", false);
		String expressionStr = temp.expression;
		// Example: "hi&expression3" gives index 2, which is pic_expression3; text before the
		// marker is left out. Only suffixes 1 to 10 fit the array.
		if(expressionStr.indexOf("&expression") != -1){
			int index = Integer.parseInt(expressionStr.substring(expressionStr.indexOf("&expression")).replace("&expression", "")) - 1;
			int imgRes = expression[index];
			imageView_expression.setImageResource(imgRes);
			imageView_expression.setVisibility(View.VISIBLE);
		}
		textView_title.setText(temp.name);
		Utils.setSeparate(textView_money, temp.borrow_amount, "", false);
		textView_sex.setText("1".equals(temp.sex) ? "男" : "女");
		title=temp.title;
		url=temp.url;
		deal_id=temp.deal_id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_borrow_details_submit:
			String money = editText_money.getText().toString();
			try {
				// Decimals are cut off: "350.75" gives 350. Text that is not a number gives 0.
				kyje= (int)Double.parseDouble(textView_balance.getText().toString());
			} catch (NumberFormatException e) {
				kyje=0;
			}
			// This test reads the raw text, while the tests below read etsum.
			if ("".equals(money)) {
				Toast.makeText(getActivity(), "借出金额不能为空", Toast.LENGTH_SHORT)
						.show();
			} else if (etsum <= 0 || etsum % 100 != 0) {
				// Not a positive multiple of 100: the watcher's warning shows again and nothing is
				// sent.
				isEtsum();
			} else if (etsum > kyje){
				// Example: etsum 500 with kyje 350 sets the box to "350". The watcher then makes
				// etsum 350 and also shows its multiple-of-100 toast.
				editText_money.setText(kyje+"");
				Toast.makeText(this, "投资额度超过了可用余额！", Toast.LENGTH_SHORT).show();
			} else {
				// The typed text, already checked through etsum, goes on to the password dialog.
				passwordDialog(money);
			}
			break;
		case R.id.linearlayout_title_back:
			// The broadcast and ActivityMain start before keyBack closes this page.
			context.sendBroadcast(new Intent("TZEDSUCESS"));
			startActivity(ActivityMain.class);
			keyBack();
			break;
		case R.id.textview_title_right:
			// url and title come from setData, so they are still null if the deal has not loaded.
			Intent intent = new Intent(this, ActivitySharePush.class);
			intent.putExtra("isBack", "isBack");
			intent.putExtra("isBack_url", url);
			intent.putExtra("isBack_title", title);
			startActivity(intent);
			break;
		case R.id.imagebutton_borrow_details_minus:
			calculate(false);
			break;
		case R.id.imagebutton_borrow_details_plus:
			calculate(true);
			break;
		}
	}

	/**
	 * 密码对话框
	 * 
	 * @param money
	 *            金额
	 */
	private void passwordDialog(final String money) {
		final Dialog dialog = new Dialog(getActivity(), R.style.WhiteDialog);
		dialog.setContentView(R.layout.dialog_input_password);
		
		final EditText editText = (EditText)dialog.findViewById(R.id.edittext_input_password);
		
		((Button) dialog.findViewById(R.id.button_input_password_sure))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String pwd = editText.getText().toString();
						if ("".equals(pwd))
							Toast.makeText(getActivity(), "密码不能为空",
									Toast.LENGTH_SHORT).show();
						else {
							// The dialog closes as soon as the request starts. If the request
							// fails, the user must submit again and re-enter the password.
							confirm(money, pwd);
							dialog.dismiss();
						}
					}
				});
		((Button) dialog.findViewById(R.id.button_input_password_cancle))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 计算投标金额
	 * 
	 */
	private void calculate(boolean isAdd) {
		// etsum already holds the box's amount, 0 for empty text or text that is not a number or
		// too long for an int. Steps do not snap: 250 minus gives 150, and 50 minus gives 0.
		int num=etsum;
		if (isAdd) {
			// Example: 100 plus gives 200. The setText below runs the watcher, which sets etsum to
			// 200.
			num +=100;
		} else {
			num -= 100;
			if(num < 0)
				num = 0;
		}
		
		editText_money.setText(num + "");
	}

	/**
	 * Position i holds expression picture i+1, matching the index derived in setData.
	 */
	private int[] expression = new int[] { R.drawable.pic_expression1,
			R.drawable.pic_expression2, R.drawable.pic_expression3,
			R.drawable.pic_expression4, R.drawable.pic_expression5,
			R.drawable.pic_expression6, R.drawable.pic_expression7,
			R.drawable.pic_expression8, R.drawable.pic_expression9,
			R.drawable.pic_expression10 };
}
