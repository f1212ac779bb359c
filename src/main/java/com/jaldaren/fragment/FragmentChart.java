/*
 * Shows the user's credit summary: how many friends granted credit, the sum of the credited
 * amounts, a rank and a chart. initView sizes the chart to a third of the screen height and calls
 * loadData. loadData fetches the details from the server behind a progress dialog and passes a
 * non-null result to setData. When the count is "0", setData shows the share panel instead of the
 * figures. Tapping the rank asks the hosting ActivityMain to jump to the rank view, and the share
 * button opens ActivityShare.
 */
package com.jaldaren.fragment;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.activity.ActivityMain;
import com.jaldaren.activity.ActivityShare;
import com.jaldaren.custom.JChart;
import com.jaldaren.entity.EntityFriendInfo;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

public class FragmentChart extends FragmentBase {

	private TextView textView_count;
	private TextView textView_money;
	private TextView textView_rank;
	private JChart jChart;
	
	private LinearLayout linearLayout_share;
	
	@Override
	public void initView() {
		setContentView(R.layout.fragment_chart);
		
		textView_count=(TextView) contentView.findViewById(R.id.textview_chart_credit_count);
		textView_money=(TextView) contentView.findViewById(R.id.textview_chart_credit_money);
		textView_rank=(TextView) contentView.findViewById(R.id.textview_chart_credit_rank);
		linearLayout_share=(LinearLayout) contentView.findViewById(R.id.linearlayout_chart);
		jChart=(JChart) contentView.findViewById(R.id.jchart);
		((Button)contentView.findViewById(R.id.button_chart)).setOnClickListener(this);
		
		// 图表高度取屏幕高度的三分之一
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1920 px tall screen gives 640 px, which goes to both the layout params
		// and setViewHeight so the chart draws at the height it is laid out with.
		final int viewHeight=dm.heightPixels/3;
		ViewGroup.LayoutParams lp=jChart.getLayoutParams();
		lp.height=viewHeight;
		jChart.setLayoutParams(lp);
		jChart.setViewHeight(viewHeight);
		
		loadData();
		
		textView_rank.setOnClickListener(this);
	}
	
	private void loadData(){
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).MyDetails(token, getTAG(), new OnResponse<EntityFriendInfo>() {

			@Override
			public void responseOk(EntityFriendInfo temp, int total) {
				// A null result only dismisses the dialog and leaves the views as laid out.
				if(temp!=null)
				{
					setData(temp);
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
	
	private void setData(EntityFriendInfo entityFriendInfo){
		// The check is a string comparison: only exactly "0" shows the share panel, and any other
		// value, null included, fills the figures.
		if(!"0".equals(entityFriendInfo.credieNum)){
			textView_count.setText("已被"+entityFriendInfo.getCredieNum()+"位好友授信");
			double creditSum=0;
			for(int i=0;i<entityFriendInfo.creditMoneyList.size();i++)
			{
				// Each entry is parsed as a double, so a non-numeric entry throws
				// NumberFormatException. For example, ["100", "250.5"] sums to 350.5 and is passed
				// on as "350.5".
				creditSum+=Double.parseDouble(entityFriendInfo.creditMoneyList.get(i));
			}
			Utils.setSeparate(textView_money, creditSum+"", "",false);
			textView_rank.setText("排名 "+entityFriendInfo.getFirendOrder()+" >");
			jChart.setData(entityFriendInfo);
		}
		else
		{
			linearLayout_share.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_chart_credit_rank:
			((ActivityMain)getActivity()).jump2Rank();
			break;
		case R.id.button_chart:
			startActivity(ActivityShare.class);
			break;
		default:
			break;
		}
	}
}
