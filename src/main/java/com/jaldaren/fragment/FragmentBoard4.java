/*
 * Builds the "更多" settings screen, showing the signed-in user's phone number, avatar, the size of
 * the JVolley cache folder and the app version, and turning taps on its rows into update checks,
 * feedback, cache clearing, FAQ, share, about and logout. initView finds the views, gives the row
 * buttons their index ids, sets isCreate and then calls onRefresh, which fills the views through
 * setData only once isCreate is true. onClick matches those index ids and the logout button's
 * resource id. Logout asks the server first, and only a success clears the stored user and the
 * "showchart" preferences and opens the login screen.
 */
package com.jaldaren.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.JVolley;
import com.jaldaren.R;
import com.jaldaren.activity.ActivityAbout;
import com.jaldaren.activity.ActivityFAQ;
import com.jaldaren.activity.ActivityFeedback;
import com.jaldaren.activity.ActivityLogin;
import com.jaldaren.activity.ActivityShare;
import com.jaldaren.custom.CircularImage;
import com.jaldaren.custom.TitleView;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.io.File;
import java.io.IOException;

public class FragmentBoard4 extends FragmentBase {
	
	private CircularImage imageView_header;
	private TextView textView_cache;
	private TextView textView_phone;
	private TextView textView_version;
	
	private String versionName="";
	
	private boolean isCreate=false;
	
	private SharedPreferences sp;
	private SharedPreferences.Editor se;
	
	@Override
	public void initView() {
		setContentView(R.layout.fragment_board4);
		titleView = new TitleView(contentView, this);
		titleView.setTitle("更多");
		// On NameNotFoundException versionName keeps its initial value, and the version label
		// shows that.
		try {
			versionName = "v "+getVersionName();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		
		imageView_header=(CircularImage) contentView.findViewById(R.id.imageview_board4_header);
		textView_cache=(TextView) contentView.findViewById(R.id.textview_board4_cache);
		textView_phone=(TextView) contentView.findViewById(R.id.textview_board4_phone);
		textView_version=(TextView) contentView.findViewById(R.id.textview_board4_version);
		
		((Button)contentView.findViewById(R.id.button_board4_logout)).setOnClickListener(this);
		
		// 偶数位的子视图为按钮，以其下标作为 id
		LinearLayout linearLayout=(LinearLayout) contentView.findViewById(R.id.linearlayout_board4_btns);
		for(int i=0;i<linearLayout.getChildCount();i++)
		{
			if(i%2==0)
			{
				LinearLayout btn=(LinearLayout) linearLayout.getChildAt(i);
				// onClick's case labels 0, 2, 4, 6, 8 and 10 match these index ids, so reordering
				// the layout's children changes which action each row starts.
				btn.setId(i);
				btn.setClickable(true);
				btn.setOnClickListener(this);
			}
		}
		
		// Must be set before onRefresh runs, or the first call would skip setData and leave the
		// labels unfilled.
		isCreate=true;
		
		onRefresh();
	}
	
	
	@Override
	public void onRefresh() {
		// Before initView runs the view fields are still null, so this guard makes an early
		// refresh do nothing.
		if(isCreate)
		{
			setData();
		}
	}
	
	private void setData()
	{
		textView_phone.setText(Utils.getEntityUserInfo(getActivity()).mobile);
		try {
			// Any exception from measuring the folder, of whatever kind, falls back to showing 0M.
			textView_cache.setText("已使用"+Utils.getFolderSize(getCacheFile())+"M");
		} catch (Exception e) {
			e.printStackTrace();
			textView_cache.setText("已使用0M");
		}
		textView_version.setText(versionName);
		String imageUrl=Utils.getEntityUserInfo(getActivity()).avatar;
		// The same default drawable serves as both placeholder and error image, so a missing or
		// failing avatar URL shows the default header.
		JVolley.getInstance(getActivity()).LoadImage(imageUrl, imageView_header, R.drawable.pic_header_default1, R.drawable.pic_header_default1);
	}
	
	private File cacheFile;
	private File getCacheFile(){
		// Built lazily once and reused for measuring and clearing. It only wraps the path and does
		// not create the directory.
		if(cacheFile==null){
			String path=getActivity().getCacheDir()+"/JVolley/";
			cacheFile=new File(path);
		}
		return cacheFile;
	}
	
	private String getVersionName() throws NameNotFoundException 
	{   
			// 获取packagemanager的实例 
	     PackageManager packageManager = getActivity().getPackageManager();  
	     PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0); 
	     return packInfo.versionName; 
	 }
	
	private void Logout() 
	{
		// Opened here and kept in fields so the success callback can wipe the "showchart"
		// preferences.
		sp = context.getSharedPreferences("showchart", Context.MODE_PRIVATE); 
		se = sp.edit();
		showProgressDialog();
		String token = Utils.getEntityUserInfo(getActivity()).token;
		JApi.getInstance(getActivity()).Logout(token, getTAG(), new OnResponse<String>() {

			@Override
			public void responseOk(String temp, int total) {
				Toast.makeText(getActivity(), "注销成功", Toast.LENGTH_SHORT).show();
				//关闭解锁界面
				Utils.closeLock(getActivity());
				Utils.delEntityUserInfo(getActivity());
				// commit writes synchronously, so the preferences are empty before the login
				// activity starts.
				se.clear();
				se.commit();
				startActivity(ActivityLogin.class);
				// Finishing the host removes it from the back stack, so Back from the login screen
				// does not return here.
				getActivity().finish();
			}

			@Override
			public void responseFail(String msg) {
				showErrorMsg(msg);
				// A failure leaves the stored user and preferences untouched, so the user stays
				// signed in.
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:
			try {
				String token = Utils.getEntityUserInfo(getActivity()).token;
				// CheckForUpdates declares NameNotFoundException, which lands in the catch below
				// as a toast.
				Utils.CheckForUpdates(getActivity(), token, getTAG());
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
				Toast.makeText(getActivity(), "版本号获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
			startActivity(ActivityFeedback.class);
			break;
		case 4:
			new AlertDialog.Builder(getActivity()).setTitle("确认清除缓存数据").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					boolean flag=true;
					try {
						// Keeps the folder itself: Volley's disk cache writes into it and never
						// makes it again while the app runs.
						Utils.deleteFolderFile(getCacheFile(), false);
					} catch (IOException e) {
						flag=false;
						e.printStackTrace();
						Toast.makeText(getActivity(), "清除失败，请重试", Toast.LENGTH_SHORT).show();
					}
					if(flag)
					{
						// Re-running setData re-measures the folder, so the size label updates
						// after clearing.
						setData();
						Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
					}
				}
			}).setNegativeButton("取消", null).show();
			break;
		case 6:
			startActivity(ActivityFAQ.class);
			break;
		case 8:
			startActivity(ActivityShare.class);
			break;
		case 10:
			startActivity(ActivityAbout.class);
			break;
		case R.id.button_board4_logout:
			new AlertDialog.Builder(getActivity()).setMessage("确认退出登录？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout runs only after the user confirms the dialog.
					Logout();
				}
			}).setNegativeButton("返回", null).show();
			break;
		default:
			break;
		}
	}
}
