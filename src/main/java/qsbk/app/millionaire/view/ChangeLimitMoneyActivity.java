/*
 * Screen for editing the user's charge limit in yuan. While typing, the input is clamped to
 * AppConfigManager.charge_limit, and Save is enabled only for a positive whole number. On Save, a
 * value not above the user's current limit goes straight to UpdateUserInfoPresenter, while a
 * higher value must first be confirmed in a dialog. The presenter reports back through the
 * UpdateListener methods. On success the activity flags MyInfoFragment for refresh, sets RESULT_OK
 * and closes, and focus plus keyboard toggling run on every resume.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.UpdateUserInfoPresenter;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.user.UpdateListener;
import qsbk.app.millionaire.view.widget.ChargeDescDialog;

/**
 * Screen for changing the user's charge limit.
 */
public class ChangeLimitMoneyActivity extends BaseSystemBarTintActivity implements UpdateListener {


    private LinearLayout barLeft;
    private TextView barTitle;
    private ImageView barBack;
    private ImageView barClose;
    private TextView mSave;
    private EditText mLimit;
    private ImageView mClear;
    private UpdateUserInfoPresenter presenter;
    protected InputMethodManager inputMethodManager;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ChangeLimitMoneyActivity.class));
    }


    //设置沉浸式状态栏
    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    //状态栏的颜色
    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_limit_money);
        // The activity is passed as the listener, so the presenter's results arrive in updateError
        // and updateSucc.
        presenter = new UpdateUserInfoPresenter(this);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initBar();
        initView();
    }

    private void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);

        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barTitle.setText("更改限额");

        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mLimit = (EditText) findViewById(R.id.user_nick);
        // The current limit is shown only as a hint, so the field starts empty and Save starts
        // disabled.
        mLimit.setHint(PPApplication.mUser.charge_limit + "元");
        mSave = (TextView) findViewById(R.id.user_nick_save);

        mLimit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mSave.setEnabled(false);
                    mSave.setBackgroundResource(R.drawable.pay_unclick_bg);
                } else if (s.length() > 0) {
                    try {
                        // Non-numeric text, or digits beyond the range of a long, throws here and
                        // is swallowed, leaving Save in whatever state it had before.
                        long mLimitNum = Long.parseLong(s.toString());
                        if (mLimitNum <= 0) {
                            mSave.setEnabled(false);
                            mSave.setBackgroundResource(R.drawable.pay_unclick_bg);
                        } else if (mLimitNum > AppConfigManager.charge_limit) {
                            mLimit.setText(AppConfigManager.charge_limit + "");
                            mSave.setEnabled(true);
                            mSave.setBackgroundResource(R.drawable.pay_click_bg);
                            // Puts the cursor after the last digit of the replaced text so further
                            // typing appends.
                            mLimit.setSelection(mLimit.getText().toString().length());
                        } else {
                            mSave.setEnabled(true);
                            mSave.setBackgroundResource(R.drawable.pay_click_bg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Disabled at start because the field is empty and afterTextChanged has not yet run.
        mSave.setEnabled(false);
        mSave.setBackgroundResource(R.drawable.pay_unclick_bg);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    long mLimitNum = Long.parseLong(mLimit.getText().toString().trim());
                    // Keeping or lowering the limit is saved at once; raising it above the user's
                    // current limit, e.g. from 500 to 1000, goes through showConfirmDialog first.
                    if (mLimitNum <= PPApplication.mUser.charge_limit) {
                        presenter.updateUserLimit(mLimitNum);
                    } else {
                        showConfirmDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog from dialog_my_limit; confirm re-reads the field and saves
     * it, while cancel or a touch outside just closes it.
     */
    public void showConfirmDialog() {
        View contentView = View.inflate(this, R.layout.dialog_my_limit, null);
        final ChargeDescDialog dialog = new ChargeDescDialog(this, 0, 0, contentView, R.style.consume_bg);
        TextView mCancel = (TextView) contentView.findViewById(R.id.cancel);
        TextView mConfirm = (TextView) contentView.findViewById(R.id.confirm);

        //显示Dialog
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Makes the window background transparent so only the inflated layout's own shape is
        // visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Parsed again at confirm time, so the value saved is what the field holds
                    // then; non-positive or unparsable values are dropped without a message.
                    long mLimitNum = Long.parseLong(mLimit.getText().toString().trim());
                    if (mLimitNum > 0) {
                        presenter.updateUserLimit(mLimitNum);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 当activity onresume()时调用这个方法，相当于每次动态输入框获得焦点，所以这里自定义下方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        setFocus();
    }

    //输入框获取焦点并切换软键盘
    private void setFocus() {
        mLimit.setFocusable(true);
        mLimit.requestFocus();
        // toggleSoftInput flips the keyboard state rather than forcing it open, so if the keyboard
        // is already showing this call can hide it.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void updateError(int code, String error) {
        // Shows the presenter's error text; the field keeps its value so the user can retry.
        ToastUtils.makeBottomCustomText(this, error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateSucc(User user) {
        // Tells the info screen to reload the user's data the next time it checks this flag.
        MyInfoFragment.shouldRefresh = true;
        ToastUtils.makeBottomCustomText(this, "修改限额成功",
                Toast.LENGTH_SHORT).show();
        // RESULT_OK informs a caller that used startActivityForResult; launch itself starts the
        // screen without requesting a result.
        setResult(RESULT_OK);
        finish();
    }
}
