/*
 * Lets the user turn available commission into a whole-number exchange request. onCreate builds
 * the bar and views, then asks MyInfoPresenter for the current user's info. getUserInfoSucc stores
 * the truncated commission in realNum and fills the prompt, and it is the only place the upper
 * bound is set. A TextWatcher checks each edit against realNum and enables confirm only for a
 * value from 1 to realNum; confirm hands the amount to MyRebatePresenter and closes the screen.
 * Until the user info arrives realNum is 0, so every positive entry counts as over the limit.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.Rebate;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.MyInfoPresenter;
import qsbk.app.millionaire.presenter.MyRebatePresenter;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.rebate.RebateListener;
import qsbk.app.millionaire.view.user.UserInfoListener;

public class ExchangeRebateActivity extends BaseSystemBarTintActivity implements RebateListener,UserInfoListener{
    private LinearLayout barLeft;
    private ImageView barBack;
    private ImageView barClose;
    private TextView barTitle;
    protected InputMethodManager inputMethodManager;
    private TextView exchangeAll;
    private TextView confirm;
    private EditText betNumEt;
    private MyRebatePresenter rebatePresenter;
    /**
     * Replaces the prompt, in red, while the entered amount is larger than realNum.
     */
    private String overLimitText="输入金额超出可用佣金数额";
    /**
     * Commission as a double; it is only read to derive realNum.
     */
    private double num;
    private String numStr;
    /**
     * Prompt text built in getUserInfoSucc. It is null before that, so the watcher's resets clear
     * the prompt until user info has loaded.
     */
    private SpannableString spannableString;
    /**
     * Upper bound for input: num cast to long, which truncates toward zero, so 12.9 gives 12.
     * Stays 0 until getUserInfoSucc runs.
     */
    private long realNum;

    /**
     * Started for a result: confirm sets RESULT_OK, which the caller receives under requestCode
     * once the screen closes.
     */
    public static void launch(Activity activity, int requestCode) {
        Intent in = new Intent(activity, ExchangeRebateActivity.class);
        activity.startActivityForResult(in, requestCode);
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_rebate);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initBar();
        initView();
    }

    private void initBar() {
        barLeft = (LinearLayout) this.findViewById(R.id.bar_left);
        barBack = (ImageView) this.findViewById(R.id.bar_back);
        barClose = (ImageView) this.findViewById(R.id.bar_close);
        barTitle = (TextView) this.findViewById(R.id.bar_title);
        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barTitle.setText("兑换拼豆");
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView(){
        betNumEt= (EditText) findViewById(R.id.num);
        confirm= (TextView) findViewById(R.id.confirm);
        exchangeAll= (TextView) findViewById(R.id.remind);
        betNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    confirm.setEnabled(false);
                    confirm.setTextColor(0x80ffffff);
                    exchangeAll.setText(spannableString);
                    exchangeAll.setEnabled(true);
                } else if(s.length()>0){
                    try {
                        // Non-digit text, or a value beyond the long range, throws here. The catch
                        // disables confirm and leaves the prompt as it was.
                        long bet = Long.parseLong(s.toString());
                        // Zero, or a signed negative that parseLong accepts, keeps confirm off and
                        // restores the normal prompt.
                        if(bet<=0){
                            confirm.setEnabled(false);
                            confirm.setTextColor(0x80ffffff);
                            exchangeAll.setText(spannableString);
                            exchangeAll.setEnabled(true);

                        }else if(bet>realNum){
                            confirm.setEnabled(false);
                            confirm.setTextColor(0x80ffffff);
                            exchangeAll.setText(overLimitText);
                            exchangeAll.setTextColor(0xffee503e);
                            exchangeAll.setEnabled(false);
                        }else{
                            confirm.setEnabled(true);
                            confirm.setTextColor(0xffffffff);
                            exchangeAll.setText(spannableString);
                            exchangeAll.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        confirm.setEnabled(false);
                        confirm.setTextColor(0x80ffffff);
                    }
                }
            }
        });
        // Both presenters report back through this activity's listener methods. The user info
        // request's success is what sets realNum and the prompt.
        rebatePresenter=new MyRebatePresenter(this);
        presenter=new MyInfoPresenter(this);
        presenter.getUserInfo(PPApplication.mUser.user_id);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast and RESULT_OK come before the request is sent. The screen closes 2
                // seconds later whether or not either exchange callback has arrived; confirm stays
                // disabled until then, so the request goes once.
                confirm.setEnabled(false);
                ToastUtils.makeBottomCustomText(ExchangeRebateActivity.this, "兑换申请已提交", Toast.LENGTH_SHORT).show();
                ExchangeRebateActivity.this.setResult(Activity.RESULT_OK);
                long bet=Long.parseLong(betNumEt.getText().toString());
                rebatePresenter.exchangeRebate(bet);
                confirm.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },2000);
            }
        });
    }

    private MyInfoPresenter presenter;

    @Override
    protected void onResume() {
        super.onResume();
        betNumEt.setFocusable(true);
    }

    @Override
    public void logoutError(int error_code, String msg) {

    }

    @Override
    public void logoutSucc() {

    }

    /**
     * Builds the prompt from employee_fee_str: a fixed lead-in, the fee string, a comma and a
     * four-character fill-all text. The last four characters get the orange span and everything
     * before them gets the muted one.
     */
    @Override
    public void getUserInfoSucc(User user) {
        num=user.employee_fee;
        realNum= (long) num;
        numStr= user.employee_fee_str;
        spannableString=new SpannableString("当前可用佣金"+numStr+"，全部兑换");
        spannableString.setSpan(new ForegroundColorSpan(0xb3c1cae9),0,spannableString.length()-4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xffffaa1e),spannableString.length()-4,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        exchangeAll.setText(spannableString);
        exchangeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing realNum into the field runs the TextWatcher, so fill-all enables confirm
                // when realNum is positive. The cursor then moves to the end of the text.
                betNumEt.setText(""+realNum);
                betNumEt.setSelection(betNumEt.getText().toString().length());
            }
        });
    }

    @Override
    public void getUserInfoFailed(int error_code, String msg) {
        // realNum stays 0 after this failure, so no positive amount can be confirmed until the
        // screen is opened again.
        ToastUtils.makeBottomCustomText(this, "获取信息失败，请重新进入", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getMyRebateSucc(ArrayList<Rebate> rebates, double newFee, String newFeeText, double fee, String feeText, double totalFee, String totalFeeText, int rank, boolean hasMore, long cid) {

    }

    @Override
    public void getMyRebateFailed(int error_code, String msg) {

    }

    /**
     * Nothing is done here, because the toast, the result and the delayed close were already
     * issued when confirm was clicked.
     */
    @Override
    public void exchangeRebateSucc() {

    }

    @Override
    public void exchangeRebateFailed(int error_code, String msg) {
        // Shows the server's message. The screen still closes on the 2-second timer started by
        // confirm, if it has not closed already.
        ToastUtils.makeBottomCustomText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
