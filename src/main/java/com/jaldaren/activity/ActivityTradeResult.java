/*
 * Shows the outcome of a trade named by the "project" extra, using it as the title and inside a
 * success or failure message. The caller must supply extras with "isOk" and "project", since
 * initView reads them without a null check.
 */
package com.jaldaren.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;

/**
 * Description：交易结果，成功or失败
 */
public class ActivityTradeResult extends ActivityBase{

    private TextView textView;

    private ImageView imageView;

    @Override
    public void initView() {
        setContentView(R.layout.activity_trade_result);
        Bundle bundle = getIntent().getExtras();
        boolean isOk = bundle.getBoolean("isOk");
        String project = bundle.getString("project");
        titleView = new TitleView(getActivity(), this);
        titleView.setTitle(project);
        titleView.isBack(true);
        textView = (TextView) findViewById(R.id.textview_trade_result);
        imageView = (ImageView) findViewById(R.id.imageview_trade_result);
        ((Button)findViewById(R.id.button_trade_result)).setOnClickListener(this);
        setData(isOk, project);
    }

    private void setData(boolean isOk, String project) {
        if(isOk){
            imageView.setImageResource(R.drawable.pic_trade_result_ok);
            textView.setText("恭喜您，"+project+"成功！");
        }else{
            // Only on failure does the text become clickable, so its "retry" part responds to taps
            // through onClick.
            textView.setClickable(true);
            textView.setOnClickListener(this);
            imageView.setImageResource(R.drawable.pic_trade_result_fail);
            // Html.fromHtml renders the line break and the blue, underlined styling of the "retry"
            // word.
            String msg = "抱歉，您"+project+"失败了！<br>" +
                    "请<font color=\"#18B3EC\"><u>重试</u></font>";
            textView.setText(Html.fromHtml(msg));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry text, the button and the back arrow all close the screen through keyBack,
            // so retrying means returning to the previous screen.
            case R.id.textview_trade_result:
            case R.id.button_trade_result:
            case R.id.linearlayout_title_back:
                keyBack();
                break;
        }
    }
}
