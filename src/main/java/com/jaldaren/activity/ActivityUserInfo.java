/*
 * Shows the user's identity verification state, photo verification state and masked phone number.
 * The data comes from the stored user info plus two check flags passed in the launch bundle. Rows
 * that still allow action stay clickable and open the matching verification screen for a result.
 * Any result simply re-runs setData to redraw from the stored user info, while the bundle flags
 * read once in initView are not refreshed.
 */
package com.jaldaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityUserInfo;
import com.jaldaren.utile.Utils;

/**
 * Description：我的P-个人信息
 */
public class ActivityUserInfo extends ActivityBase{

    private ImageView imageView_arrow_card;

    private ImageView imageView_arrow_pic;

    private TextView textView_card;

    private TextView textView_phone;

    private TextView textView_pic;

    private LinearLayout linearLayout_card;

    private LinearLayout linearLayout_pic;

    /**
     * "1" means the identity number has been approved; any other value with a non-empty idno shows
     * "under review".
     */
    private String idnoCheck;

    /**
     * "1" means the photo has been approved; it is consulted only when is_rank_check is not "0".
     */
    private String rankCheck;

    @Override
    public void initView() {
        setContentView(R.layout.activity_userinfo);
        titleView = new TitleView(getActivity(), this);
        titleView.setTitle("个人信息");
        titleView.isBack(true);
        imageView_arrow_card = (ImageView) findViewById(R.id.imageview_userinfo_card);
        imageView_arrow_pic = (ImageView) findViewById(R.id.imageview_userinfo_pic);
        textView_card = (TextView) findViewById(R.id.textview_userinfo_card);
        textView_phone = (TextView) findViewById(R.id.textview_userinfo_phone);
        textView_pic = (TextView) findViewById(R.id.textview_userinfo_pic);
        linearLayout_card = (LinearLayout) findViewById(R.id.linearlayout_userinfo_card);
        linearLayout_card.setOnClickListener(this);
        linearLayout_pic = (LinearLayout) findViewById(R.id.linearlayout_userinfo_pic);
        linearLayout_pic.setOnClickListener(this);
        Bundle bundle = getBundle();
        rankCheck = bundle.getString("rankCheck");
        idnoCheck = bundle.getString("idnoCheck");
        setData();
    }

    private void setData() {
        EntityUserInfo entityUserInfo = Utils.getEntityUserInfo(getActivity());
        //定制实名认证事件
        if("".equals(entityUserInfo.idno)){
            // An empty idno means identity verification has not been submitted, so the row stays
            // tappable and keeps its arrow.
            linearLayout_card.setClickable(true);
        }
        else if("1".equals(idnoCheck)){
            linearLayout_card.setClickable(false);
            imageView_arrow_card.setVisibility(View.GONE);
            String cardNum = entityUserInfo.idno;
            // Keeps the first length-14 characters and the last 4, with ten asterisks between
            // them: an 18-character number gives 4 + 10 + 4 = 18 characters. An idno shorter than
            // 14 characters would make substring throw.
            cardNum = cardNum.substring(0,cardNum.length() - 14) + "**********"
                    +cardNum.substring(cardNum.length() - 4);
            textView_card.setText(cardNum);
        }
        else {
            linearLayout_card.setClickable(false);
            imageView_arrow_card.setVisibility(View.GONE);
            textView_card.setText("审核中");
        }
        //定制P证件照认证事件
        if("0".equals(entityUserInfo.is_rank_check)){
            // Photo verification needs an identity number first, so with no idno the photo row is
            // not tappable even though no photo has been checked.
            if("".equals(entityUserInfo.idno)){
                linearLayout_pic.setClickable(false);
            }else {
                linearLayout_pic.setClickable(true);
            }
        }else{
            // Once a photo has been submitted the row is locked in both outcomes; only the label
            // differs.
            if("1".equals(rankCheck)){
                linearLayout_pic.setClickable(false);
                imageView_arrow_pic.setVisibility(View.GONE);
                textView_pic.setText("已认证");
            }else {
                linearLayout_pic.setClickable(false);
                imageView_arrow_pic.setVisibility(View.GONE);
                textView_pic.setText("审核中");
            }

        }
        //设置手机号
        String phoneNum = entityUserInfo.mobile;
        // For an 11-digit mobile number this keeps the first 3 and last 4 digits: 3 + 4 asterisks
        // + 4 = 11 characters. A value shorter than 8 characters would make substring throw.
        phoneNum = phoneNum.substring(0,phoneNum.length() - 8) + "****"
                +phoneNum.substring(phoneNum.length() - 4);
        textView_phone.setText(phoneNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws whatever the request or result code is, re-reading the user info through Utils.
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearlayout_userinfo_card:
                Bundle bundle = new Bundle();
                // Passes "isFirst" as false to the certification screen when it is opened from
                // here.
                bundle.putBoolean("isFirst", false);
                startActivityForResult(ActivityCertification.class, bundle, 1);
                break;
            case R.id.linearlayout_userinfo_pic:
                startActivityForResult(ActivityPicAuth.class, 1);
                break;
            case R.id.linearlayout_title_back:
                keyBack();
                break;
        }
    }


}
