/*
 * Runs a withdrawal. It checks that a bank card is bound and loads the balance, withdrawable
 * amount and fee. It then formats the typed amount to two decimals, asks for the payment password
 * in a dialog and submits the request. While the user types, the TextWatcher keeps the input to at
 * most two decimals and removes leading zeros, and change() pads it to two decimals on Done or on
 * the button. The fee entity doubles as a readiness flag: until loadData succeeds, the button only
 * asks the user to wait.
 */
package com.jaldaren.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldaren.R;
import com.jaldaren.custom.TitleView;
import com.jaldaren.entity.EntityBankCard;
import com.jaldaren.entity.EntityFee;
import com.jaldaren.net.JApi;
import com.jaldaren.net.OnResponse;
import com.jaldaren.utile.Utils;

import java.util.ArrayList;

/**
 * Description：我的P-提现.
 */
public class ActivityWithdraw extends ActivityBase implements TextWatcher{

    private TextView textView_surplus_money;

    private TextView fee;

    private EditText editText_money;

    private Button btn;

    /**
     * Stays null until the fee request succeeds; onClick refuses to continue while it is null.
     */
    private EntityFee entityFee;

    /**
     * Broadcast action sent after a successful withdrawal, for other screens to listen for.
     */
    public static final String ACTION_WITHDRAW_SUCCESS = "action_recharg_success";

    /**
     * Formatted amount saved on each button click; the password dialog reads it when confirmed, so
     * it holds the amount from the most recent click.
     */
    private String money;

    private String cashMoney;

    @Override
    public void initView() {
        setContentView(R.layout.activity_withdraw);
        titleView = new TitleView(getActivity(), this);
        titleView.setTitle("提现");
        titleView.isBack(true);
        textView_surplus_money = (TextView) findViewById(R.id.textview_withdraw_surplus_money);
        fee = (TextView) findViewById(R.id.textview_withdraw_fee);
        editText_money = (EditText) findViewById(R.id.edittext_withdraw_money);
        btn = (Button) findViewById(R.id.button_withdraw);
        btn.setOnClickListener(this);
        editText_money.addTextChangedListener(this);
        editText_money.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; returning false lets the keyboard's default
                // handling go on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //补全为两位小数并将光标移到末尾
                    editText_money.setText(change(editText_money.getText().toString()));
                    CharSequence text = editText_money.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        // Moves the cursor to the end, because setText does not keep it there.
                        Selection.setSelection(spanText, text.length());
                    }
                }
                return false;
            }
        });
        // Fee data is requested here and again after the card check passes, so the screen fills
        // whichever request answers first.
        loadCardList();
        loadData();
        showProgressDialog();
    }

    private void loadCardList() {
        String token = Utils.getEntityUserInfo(getActivity()).token;
        JApi.getInstance(getActivity()).MyBankCard(token,getTAG(),new OnResponse<ArrayList<EntityBankCard>>() {
            @Override
            public void responseOk(ArrayList<EntityBankCard> temp, int total) {
                // Only the first card in the list decides: a null or empty bank code means no card
                // is bound.
                if(temp.get(0).getBank_code() == null || "".equals(temp.get(0).getBank_code())){
                    new AlertDialog.Builder(getActivity())
                            .setMessage("请先绑定银行卡")
                            .setPositiveButton("去绑定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens the binding screen and closes this one, so the
                                            // user starts the withdrawal again afterwards.
                                            startActivityForResult(ActivityIncharge.class,1);
                                            finish();
                                        }
                                    }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();

                }else {
                    loadData();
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

    private void loadData() {
        showProgressDialog();
        String token = Utils.getEntityUserInfo(getActivity()).token;
        JApi.getInstance(getActivity()).CarryMoneyFee(token,getTAG(),new OnResponse<EntityFee>() {
            @Override
            public void responseOk(EntityFee temp, int total) {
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

    private void setData(EntityFee entityFee) {
        // Storing the entity here is what unlocks the withdraw button in onClick.
        this.entityFee = entityFee;
        textView_surplus_money.setText(entityFee.user_money);
        cashMoney = entityFee.cash_money;
        // The withdrawable amount is shown as the input hint, while user_money is shown as the
        // balance.
        editText_money.setHint("当前可提现金额"+cashMoney);
        fee.setText(entityFee.fee);
    }

    private void withdraw(String money,String pwd) {
        showProgressDialog();
        String token = Utils.getEntityUserInfo(getActivity()).token;
        JApi.getInstance(getActivity()).WAPWithDraw(token,money,pwd,getTAG(),new OnResponse<String>() {
            @Override
            public void responseOk(String temp, int total) {
                Toast.makeText(getActivity(),"提现申请成功",Toast.LENGTH_SHORT).show();
                // The broadcast goes out before finish so listeners can refresh; the screen closes
                // only on success, so a failure leaves the form open for another try.
                sendBroadcast(new Intent(ACTION_WITHDRAW_SUCCESS));
                finish();
            }

            @Override
            public void responseFail(String msg) {
                showErrorMsg(msg);
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        loadCardList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_withdraw:
                // Normalises the amount first, so empty input becomes "0.00" and is caught by the
                // zero check rather than the empty check.
                editText_money.setText(change(editText_money.getText().toString()));
                CharSequence text = editText_money.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                money = editText_money.getText().toString();
                // Parsing happens before the checks, and change() returns text that fits none of
                // its patterns unchanged, so the field must hold only digits and a dot.
                float amount = Float.parseFloat(money);
                if(entityFee == null){
                    Toast.makeText(getActivity(), "请等待数据获取完成", Toast.LENGTH_SHORT).show();
                }
                else if ("".equals(money)) {
                    Toast.makeText(getActivity(), "提现金额不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (amount == 0) {
                    Toast.makeText(getActivity(), "提现金额不符合规范", Toast.LENGTH_SHORT).show();
                }
                else if (money.startsWith("0") && amount == 0) {
                    Toast.makeText(getActivity(), "提现金额不能以零开头", Toast.LENGTH_SHORT).show();
                }
                else {
                   // The first showDialog(100) calls onCreateDialog; after that the Activity
                   // reuses the same managed dialog, so the password field keeps the text from an
                   // earlier attempt.
                   showDialog(100);
                }
                break;
            case R.id.linearlayout_title_back:
                keyBack();
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 100:
                LayoutInflater inflater = (LayoutInflater)this
                        .getSystemService(LAYOUT_INFLATER_SERVICE);
                View v=inflater.inflate(R.layout.extra, null);
                final EditText input = (EditText) v.findViewById(R.id.editText1);
                dialog = new AlertDialog.Builder(this).setTitle("请输入支付密码")
                        .setView(v)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            // Reads the password when the user confirms and submits it with the
                            // amount saved in money; cancel just closes the dialog.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = input.getText().toString();
                                withdraw(money,value);
                            }
                        })
                        .setNegativeButton("取消",null)
                        .create();
                break;
        }
        return dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Caps the decimals at two: for "12.345" the dot is at index 2 and 6 - 1 - 2 = 3 > 2, so
        // the text becomes "12.34". setText runs this watcher again, but the shortened text passes
        // every check, so it stops there.
        if(s.toString().contains(".")){
            if(s.length() - 1 - s.toString().indexOf(".") > 2){
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".")+3);
                editText_money.setText(s);
                editText_money.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." with the cursor after the dot.
        if(s.toString().trim().equals(".")){
            s = "0"+s;
            editText_money.setText(s);
            editText_money.setSelection(2);
        }

        // A leading zero followed by anything but a dot is cut to "0", so "05" becomes "0" while
        // "0.5" is kept.
        if(s.toString().startsWith("0")
                &&s.toString().trim().length()>1){
            if(!s.toString().substring(1, 2).equals(".")){
                editText_money.setText(s.subSequence(0,1));
                editText_money.setSelection(1);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 将金额变换为两位小数格式
     */
    public  String change(String src) {
        // Pads the amount to two decimals: "5" and "5." both become "5.00", "5.1" becomes "5.10"
        // and "5.123" becomes "5.12", while null or blank gives "0.00". matches() tests the whole
        // string, and text that fits no pattern is returned unchanged.
        String rst = src;
        if (src == null || src.trim().equals("")) {
            rst = "0.00";
        } else if (src.matches("^\\d+$")) {// 匹配整数
            rst = src + ".00";
        } else if (src.matches("^\\d+.")) {// 匹配s.前整数
            rst = src + "00";
        } else if (src.matches("^\\d+.\\d{1}$")) {// 匹配一位小数
            rst = src + "0";
        } else if (src.matches("^\\d+.\\d{2}$")) {// 匹配两位小数
            rst = src;
        } else if (src.matches("^\\d+.\\d{3,}$")) {// 匹配三位及以上小数
            rst = src.substring(0, src.lastIndexOf(".") + 3);
        }

        return rst;
    }
}
