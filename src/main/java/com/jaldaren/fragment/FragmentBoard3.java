/*
 * Builds the user-center screen: asset totals, a message badge, avatar, name and two verification
 * badges, plus a grid of tiles that lead to other screens. initView binds the views and gives each
 * tile a sequential id. It then reads the cached user info and starts a network fetch; setData
 * writes the result into the views and into idnoCheck and rankCheck. Several tap handlers branch
 * on those two strings, so taps made before the first successful fetch see null. The broadcast
 * receiver and onActivityResult both reload through onRefresh, and the avatar flow uploads the
 * picked image through an ImageAcquire callback.
 */
package com.jaldaren.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.JVolley;
import com.jaldaren.R;
import com.jaldaren.activity.ActivityCertification;
import com.jaldaren.activity.ActivityIncharge;
import com.jaldaren.activity.ActivityInviteHistory;
import com.jaldaren.activity.ActivityMyAward;
import com.jaldaren.activity.ActivityMyCredit;
import com.jaldaren.activity.ActivityPicAuth;
import com.jaldaren.activity.ActivityRefundHistory;
import com.jaldaren.activity.ActivitySetting;
import com.jaldaren.activity.ActivityTradeRecord;
import com.jaldaren.activity.ActivityUserMsg;
import com.jaldaren.activity.ActivityWithdraw;
import com.jaldaren.custom.CircularImage;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityBankCard;
import com.jaldaren.entity.EntityUserCenter;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.ImageAcquire;
import com.jaldaren.utile.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * 版面三
 * 
 */
public class FragmentBoard3 extends FragmentBase {

	private ImageView imageView_card, imageView_pic;
	private TextView textView_uname, textView_row1, textView_row2, textView_row3_1, textView_row3_2, textView_row3_3,
			textView_row3_4, textView_row3_payfor, textView_row3_payback;
	private CircularImage imageView_header;
	private LinearLayout linearLayout_btns, linearLayout_row1, linearLayout_row2, linearLayout_row3, linearLayout_btn1,
			linearLayout_btn2, linearLayout_btn3;
	private EntityUserInfo entityUserInfo;
	/**
	 * Status strings from the server. The code reads "1" as verified and "2" as under review, and
	 * for rankCheck "0" as not yet submitted; any other value, including null, matches no branch
	 * in most handlers.
	 */
	private String idnoCheck, // 身份证
			rankCheck;// 个人认证
	private ImageAcquire imageAcquire;// 头像采集器
	/**
	 * onRefresh loads only when isCreate is true and isOnload is false. isCreate is set once
	 * initView has bound the views. isOnload is true from the start of loadData until either of
	 * its callbacks runs.
	 */
	private boolean isCreate = false, // 是否创建
			isOnload = false;// 是否加载中


	/**
	 * Created on the first onCreateView and kept for the fragment's lifetime, so a recreated view
	 * does not register a second receiver; onDestroy unregisters it.
	 */
	private RechargReceiver rechargReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The receiver is registered on the host context the first time the view is created, and
		// it is removed in onDestroy.
		if (rechargReceiver == null) {
			rechargReceiver = new RechargReceiver(context);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_recharg_success");
			intentFilter.addAction("com.pengyou.activitycertification");
			intentFilter.addAction("com.pengyou.acititipicqnth");
			context.registerReceiver(rechargReceiver, intentFilter);
		}


		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (rechargReceiver != null) {
			context.unregisterReceiver(rechargReceiver);
		}

	}


	@Override
	public void initView() {
		setContentView(R.layout.fragment_board3);
		// The title's left and right buttons are handled in onClick through
		// R.id.imagebutton_title_left and R.id.imagebutton_title_right.
		titleView = new TitleView(contentView, this);
		titleView.isGreenBackground(true);
		titleView.isSetting(true);
		titleView.isMsg(true);
		imageView_card = (ImageView) contentView.findViewById(R.id.imageview_board3_card);
		imageView_pic = (ImageView) contentView.findViewById(R.id.imageview_board3_pic);
		imageView_header = (CircularImage) contentView.findViewById(R.id.imageview_board3_header);
		textView_uname = (TextView) contentView.findViewById(R.id.textview_board3_username);
		textView_row1 = (TextView) contentView.findViewById(R.id.textview_board3_row1);// 昨日收益
		textView_row2 = (TextView) contentView.findViewById(R.id.textview_board3_row2);// 总资产
		textView_row3_1 = (TextView) contentView.findViewById(R.id.textview_board3_row3_1);// 总收益
		textView_row3_2 = (TextView) contentView.findViewById(R.id.textview_board3_row3_2);// 可用资金
		textView_row3_3 = (TextView) contentView.findViewById(R.id.textview_board3_row3_3);// 待还
		textView_row3_4 = (TextView) contentView.findViewById(R.id.textview_board3_row3_4);// 待收
		textView_row3_payfor = (TextView) contentView.findViewById(R.id.textview_board3_row3_payfor);
		textView_row3_payback = (TextView) contentView.findViewById(R.id.textview_board3_row3_payback);
		linearLayout_btns = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_btns);
		linearLayout_row1 = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_row1);
		linearLayout_row2 = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_row2);
		linearLayout_row3 = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_row3);
		// onActivityResult forwards every request code other than 1 to this object, so camera and
		// gallery results reach it.
		imageAcquire = new ImageAcquire();
		imageView_header.setClickable(true);
		imageView_header.setOnClickListener(this);

		TextView textView = new TextView(getActivity());
		textView.setTextSize(13);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.WHITE);


		textView.setBackgroundResource(R.drawable.icon_msg_count);
		// Each tile's id is replaced by its index plus a row offset: 0 for this row, 3, 6 and 9
		// for the next three. This only lines up with onClick when each row has three tiles; for
		// example, the second tile of linearLayout_btn2 gets 1 + 6 = 7, which starts the
		// withdrawal check. Every child must be a LinearLayout, or the cast throws.
		for (int i = 0; i < linearLayout_btns.getChildCount(); i++) {
			LinearLayout btn = (LinearLayout) linearLayout_btns.getChildAt(i);
			btn.setId(i);
			btn.setOnClickListener(this);
		}
		linearLayout_btn1 = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_btns1);
		for (int i = 0; i < linearLayout_btn1.getChildCount(); i++) {
			LinearLayout btn = (LinearLayout) linearLayout_btn1.getChildAt(i);
			btn.setId(i + 3);
			btn.setOnClickListener(this);
		}
		linearLayout_btn2 = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_btns2);
		for (int i = 0; i < linearLayout_btn2.getChildCount(); i++) {
			LinearLayout btn = (LinearLayout) linearLayout_btn2.getChildAt(i);
			btn.setId(i + 6);
			btn.setOnClickListener(this);
		}

		linearLayout_btn3 = (LinearLayout) contentView.findViewById(R.id.linearlayout_board3_btns3);
		for (int i = 0; i < linearLayout_btn3.getChildCount(); i++) {
			LinearLayout btn = (LinearLayout) linearLayout_btn3.getChildAt(i);
			btn.setId(i + 9);
			btn.setOnClickListener(this);
		}

		Button button_board3_credit = (Button) contentView.findViewById(R.id.button_board3_credit);
		button_board3_credit.setOnClickListener(this);


		// isCreate must be true before onRefresh, otherwise onRefresh does nothing. setAuthState
		// runs while both status strings are still null, so both badges start as unverified until
		// the fetch returns.
		entityUserInfo = Utils.getEntityUserInfo(getActivity());
		isCreate = true;
		onRefresh();
		loadData();
		loadUserInfo();
		setAuthState();

	}

	@Override
	public void onResume() {
		super.onResume();
		// 查看消息后描述消息数量归零
		boolean msgReaded = Utils.getSharedPreferences(getActivity()).getBoolean("MSG_READED", false);
		if (msgGet && msgReaded)
			titleView.showMsgCount("0");
	}

	@Override
	public void onRefresh() {
		if (!isOnload && isCreate) loadData();
	}

	/**
	 * Set to true at the end of setData; until then onResume leaves the badge untouched.
	 */
	boolean msgGet = false;

	/**
	 * 加载用户头像
	 */
	private void loadUserInfo() {
		entityUserInfo = Utils.getEntityUserInfo(getActivity());
		// The avatar URL and the real name come from the cached user info, not from the server
		// fetch. The same default drawable is passed for both image arguments.
		String imageUrl = entityUserInfo.avatar;
		JVolley.getInstance(getActivity()).LoadImage(imageUrl, imageView_header, R.drawable.pic_header_default1,
				R.drawable.pic_header_default1);
		String uname = entityUserInfo.real_name;
		textView_uname.setText(uname);
	}

	/**
	 * The ID-card image follows idnoCheck and the photo image rankCheck. Before the first setData
	 * both are null, so both show the unauthenticated icon.
	 */
	private void setAuthState() {
		entityUserInfo = Utils.getEntityUserInfo(getActivity());
		if ("1".equals(idnoCheck)) {
			imageView_card.setImageResource(R.drawable.icon_ucenter1);
		} else {
			imageView_card.setImageResource(R.drawable.icon_unauth);
		}
		if ("1".equals(rankCheck)) {
			imageView_pic.setImageResource(R.drawable.icon_ucenter2);
		} else {
			imageView_pic.setImageResource(R.drawable.icon_unauth);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The request is tagged with getTAG(). isOnload stays true until a callback clears it,
		// which blocks repeat loads from onRefresh or the receiver.
		isOnload = true;
		JApi.getInstance(getActivity()).ucenterFirstPage(Utils.getEntityUserInfo(getActivity()).token, getTAG(),
				new OnResponse<EntityUserCenter>() {

					@Override
					public void responseOk(EntityUserCenter temp, int total) {
						// setData runs before isOnload is cleared, so a refresh triggered during
						// setData is skipped.
						setData(temp);
						isOnload = false;
					}

					@Override
					public void responseFail(String msg) {
						isOnload = false;
						showErrorMsg(msg);
					}
				});
	}

	/**
	 * 设置界面数据
	 */
	private void setData(EntityUserCenter entityUserCenter) {
		// 三个布局都没有记录的就隐藏
		if ("0.00".equals(entityUserCenter.totalMoney) && "0.00".equals(entityUserCenter.yesterdayMoney)
				&& "0.00".equals(entityUserCenter.totalInterest) && "0.00".equals(entityUserCenter.getMoney)
				&& "0.00".equals(entityUserCenter.repayMoney) && "0.00".equals(entityUserCenter.borrowMoney)) {
			// The rows are hidden only when all six amount strings equal "0.00" exactly. A value
			// such as "0" or "0.0" counts as non-zero and keeps all three rows visible.
			linearLayout_row2.setVisibility(View.GONE);
			linearLayout_row1.setVisibility(View.GONE);
			linearLayout_row3.setVisibility(View.GONE);
		} else {
			linearLayout_row1.setVisibility(View.VISIBLE);
			Utils.setSeparate(textView_row1, entityUserCenter.yesterdayMoney, "", true);// 昨日收益
			linearLayout_row2.setVisibility(View.VISIBLE);
			Utils.setSeparate(textView_row2, entityUserCenter.totalMoney, "", true);// 总资产
			linearLayout_row3.setVisibility(View.VISIBLE);
			Utils.setSeparate(textView_row3_1, entityUserCenter.totalInterest, "", true);// 总收益
			Utils.setSeparate(textView_row3_2, entityUserCenter.money, "", true);// 可用资金
			Utils.setSeparate(textView_row3_3, entityUserCenter.repayMoney, "", true);// 待还
			// The count is placed inside fixed text; for example, repayNum "3" gives "应还3个朋友".
			textView_row3_payfor.setText("应还" + entityUserCenter.repayNum + "个朋友");// 应还
			Utils.setSeparate(textView_row3_4, entityUserCenter.borrowMoney, "", true);// 待收
			textView_row3_payback.setText(entityUserCenter.borrowNum + "个朋友应还你");
		}
		String msgNum = entityUserCenter.msgNum;
		// msgNum must be a decimal integer string, or parseInt throws NumberFormatException. For
		// example, "120" becomes "99+", while "99" is shown as is.
		if (Integer.parseInt(msgNum) > 99) msgNum = "99+";
		titleView.showMsgCount(msgNum);
		// Any shown count other than "0", including "99+", clears MSG_READED so that onResume will
		// not zero the badge.
		if (!"0".equals(msgNum)) {
			Utils.getSharedPreferences(getActivity()).edit().putBoolean("MSG_READED", false).commit();
		}
		msgGet = true;

		// Only is_rank_check is written back into the cached user info. The cached idno field,
		// which onClick tests for emptiness, is left unchanged.
		idnoCheck = entityUserCenter.idno;
		rankCheck = entityUserCenter.is_rank_check;
		setAuthState();
		EntityUserInfo userInfo = Utils.getEntityUserInfo(getActivity());
		userInfo.is_rank_check = rankCheck;
		Utils.updataEntityUserInfo(getActivity(), userInfo);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used for the certification, photo-auth and bind-card screens, so
		// returning from any of them redraws the badges and reloads the data.
		if (1 == requestCode) {
			setAuthState();
			onRefresh();
		} else {
			imageAcquire.ActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Cases 0 to 8 are the tile ids assigned in initView. In case 0, an empty cached idno
		// opens certification for a result; otherwise a toast is shown for "2" or "1", and any
		// other idnoCheck does nothing.
		switch (v.getId()) {
			case 0:
				setAuthState();
				if ("".equals(Utils.getEntityUserInfo(getActivity()).idno)) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFirst", false);
					startActivityForResult(ActivityCertification.class, bundle, 1);
				} else {
					if ("2".equals(idnoCheck)) {
						Toast.makeText(getActivity(), "审核中，不可点！", Toast.LENGTH_SHORT).show();
					} else if ("1".equals(idnoCheck)) {
						Toast.makeText(getActivity(), "已认证，不可点！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 1:
				setAuthState();
				// Photo verification needs a non-empty cached idno. Only rankCheck "0" opens the
				// photo screen; a null rankCheck shows nothing.
				if ("".equals(Utils.getEntityUserInfo(getActivity()).idno)) {
					Toast.makeText(getActivity(), "请先认证身份证！", Toast.LENGTH_SHORT).show();
				} else {
					if ("0".equals(rankCheck)) {
						startActivityForResult(ActivityPicAuth.class, 1);
					} else if ("2".equals(rankCheck)) {
						Toast.makeText(getActivity(), "审核中，不可点！", Toast.LENGTH_SHORT).show();
					} else if ("1".equals(rankCheck)) {
						Toast.makeText(getActivity(), "已认证，不可点！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:
				Toast.makeText(getActivity(), "已认证，不可点！", Toast.LENGTH_SHORT).show();
				break;

			case 3:
				// 交易记录
				startActivity(ActivityTradeRecord.class);
				break;

			case 4:
				// 还款记录
				startActivity(ActivityRefundHistory.class);
				break;

			case 5:
				// 邀请记录
				startActivity(ActivityInviteHistory.class);
				break;
			case 6:
				// Recharge opens only when rankCheck is "1"; while rankCheck is still null, no
				// branch matches and the tap is silent.
				if ("1".equals(rankCheck)) {
					startActivity(ActivityIncharge.class);
				} else if ("0".equals(rankCheck)) {
					Toast.makeText(getActivity(), "请先进行实名认证！", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(rankCheck)) {
					Toast.makeText(getActivity(), "实名认证信息审核中！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 7:
				// Unlike case 6, the final else covers every value other than "1" and "0",
				// including null before the first load, so those show the under-review toast.
				if ("1".equals(rankCheck)) {
					loadCardList();
				} else if ("0".equals(rankCheck)) {
					Toast.makeText(getActivity(), "请先进行实名认证！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "实名认证信息审核中！", Toast.LENGTH_SHORT).show();
				}

				break;
			case 8:
				startActivity(ActivityMyAward.class);
				break;

			case R.id.imageview_board3_header:
				// Both dialog buttons pass a new loadUserHeader. The chosen image comes back to it
				// through onActivityResult and imageAcquire.
				new AlertDialog.Builder(getActivity()).setMessage("请选择照片获取方式")
						.setNegativeButton("照相机", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								imageAcquire.getPicByCamera(getActivity(), FragmentBoard3.this, new loadUserHeader());
							}
						}).setPositiveButton("媒体库", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						imageAcquire.getPicByMedia(getActivity(), FragmentBoard3.this, new loadUserHeader());
					}
				}).show();
				break;
			case R.id.button_board3_credit:
				startActivity(ActivityMyCredit.class);
				break;
			case R.id.imagebutton_title_left:// 设置
				// The current status strings are passed on as they stand, and they may be null if
				// no fetch has succeeded yet.
				Bundle bundle = new Bundle();
				bundle.putString("rankCheck", rankCheck);
				bundle.putString("idnoCheck", idnoCheck);
				startActivity(ActivitySetting.class, bundle);
				break;
			case R.id.imagebutton_title_right:// 消息界面
				startActivity(ActivityUserMsg.class);
				break;
			default:
				break;
		}
	}

	private void loadCardList() {

		// The card list is fetched fresh on each withdrawal tap. Both callbacks end with
		// dismissProgressDialog.
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).MyBankCard(token, getTAG(), new OnResponse<ArrayList<EntityBankCard>>() {


			@Override
			public void responseOk(ArrayList<EntityBankCard> temp, int total) {
				// Only the first card returned decides the flow. A non-empty bank_code opens
				// withdrawal; otherwise, or with no card at all, the user is asked to bind one.
				if (temp.size() > 0 && temp.get(0).getBank_code() != null && !"".equals(temp.get(0).getBank_code())) {
					startActivity(ActivityWithdraw.class);
				} else {
					new AlertDialog.Builder(getActivity()).setMessage("请先绑定银行卡")
							.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Binding opens the recharge screen with request code 1, so
									// coming back reloads the data through onActivityResult.
									startActivityForResult(ActivityIncharge.class, 1);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					}).show();
				}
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
	 * 充值或认证成功后重新加载数据
	 * 
	 */
	class RechargReceiver extends BroadcastReceiver {

		private Context context;
		private boolean trigger = false;

		public RechargReceiver(Context context) {
			this.context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Matching uses endsWith, so an action counts when it ends with one of these strings.
			// onRefresh then reloads unless a load is already running or the view is not yet
			// built.
			String action = intent.getAction();

			// 过滤掉不必要的广播
			if (action.endsWith("action_recharg_success") || action.endsWith(ActivityWithdraw.ACTION_WITHDRAW_SUCCESS)
					|| action.endsWith("com.pengyou.activitycertification")
					|| action.endsWith("com.pengyou.acititipicqnth")) {
				onRefresh();
			}
		}
	}

	/**
	 * 更换头像
	 * 
	 */
	class loadUserHeader implements ImageAcquire.OnImageAcquire {

		@Override
		public void LoadOk(File file, Bitmap bitmap) {
			// The picked file is uploaded at once. On success the returned string is taken as the
			// new avatar URL, stored in entityUserInfo, saved to the cache and displayed.
			String token = Utils.getEntityUserInfo(getActivity()).token;
			Toast.makeText(getActivity(), "正在提交用户头像", Toast.LENGTH_SHORT).show();
			JApi.getInstance(getActivity()).ucenterAvatarModifi(token, file, getTAG(), new OnResponse<String>() {

				@Override
				public void responseOk(String temp, int total) {
					entityUserInfo.avatar = temp;
					// Saving the URL keeps it in the cache that loadUserInfo reads the next time
					// it runs.
					Utils.putEntityUserInfo(getActivity(), entityUserInfo);
					JVolley.getInstance(getActivity()).LoadImage(temp, imageView_header,
							R.drawable.pic_header_default, R.drawable.pic_header_default);
					Toast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void responseFail(String msg) {
					showErrorMsg(msg);
				}
			});
		}

		@Override
		public void LoadFail(String err) {
			// The error text is not shown; the user only gets a generic retry message.
			Toast.makeText(getActivity(), "图片获取失败，请重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void Cancle() {
		}

	}

}
