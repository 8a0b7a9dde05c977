/*
 * Screen for changing the user's nickname. Save is enabled whenever the field is non-empty. On
 * click, the trimmed text must still be non-blank and at least two characters long before
 * UpdateUserInfoPresenter.updateUserInfoName is called. The presenter answers through the
 * UpdateListener methods: errors are shown as a toast, while success flags MyInfoFragment for
 * refresh, sets RESULT_OK and closes. Focus and keyboard toggling run on every resume.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.UpdateUserInfoPresenter;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.toast.AppToast;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.user.UpdateListener;

public class ChangeNickActivity extends BaseSystemBarTintActivity implements UpdateListener {


    private LinearLayout barLeft;
    private TextView barTitle;
    private ImageView barBack;
    private ImageView barClose;
    private TextView mSave;
    private EditText mNick;
    private ImageView mClear;
    private UpdateUserInfoPresenter presenter;
    protected InputMethodManager inputMethodManager;


    public static void launch(Context context, String nick) {
        Intent intent = new Intent(context, ChangeNickActivity.class);
        intent.putExtra("nick", nick);
        context.startActivity(intent);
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
        setContentView(R.layout.activity_change_nick);
        // The activity is passed as the listener, so the update result comes back to updateError
        // or updateSucc.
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
        barTitle.setText("修改昵称");

        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mNick = (EditText) findViewById(R.id.user_nick);
        mSave = (TextView) findViewById(R.id.user_nick_save);

        mNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the raw length is checked here, so whitespace-only text still enables Save;
                // the click handler rejects it after trimming.
                if (s.length() == 0) {
                    mSave.setEnabled(false);
                    mSave.setBackgroundResource(R.drawable.pay_unclick_bg);
                } else {
                    mSave.setEnabled(true);
                    mSave.setBackgroundResource(R.drawable.pay_click_bg);
                }
            }
        });
        // Disabled at start because the field is empty and the watcher has not fired yet.
        mSave.setEnabled(false);
        mSave.setBackgroundResource(R.drawable.pay_unclick_bg);
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks use trimmed text: "  " fails the empty test, and "a " trims to one
                // character and fails the two-character minimum.
                if (TextUtils.isEmpty(mNick.getText().toString().trim())) {
                    AppToast.Short("昵称不能为空");
                } else if (mNick.getText().toString().trim().length() < 2) {
                    AppToast.Short("昵称不能少于两个字符");
                } else {
                    saveNick();
                }
            }
        });
    }

    private void saveNick() {
        // Sends the trimmed nick, so leading and trailing spaces are never saved.
        presenter.updateUserInfoName(mNick.getText().toString().trim());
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
        mNick.setFocusable(true);
        mNick.requestFocus();
        // toggleSoftInput flips the keyboard state instead of forcing it open, so an already
        // visible keyboard may be hidden by this call.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void updateError(int code, String error) {
        // Shows the presenter's error text and leaves the field unchanged so the user can edit and
        // retry.
        ToastUtils.makeBottomCustomText(this, error,
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateSucc(User user) {
        // Tells the info screen to reload the user's data the next time it checks this flag.
        MyInfoFragment.shouldRefresh = true;
        ToastUtils.makeBottomCustomText(this, "修改昵称成功",
                Toast.LENGTH_SHORT).show();
        // RESULT_OK informs a caller that used startActivityForResult; launch itself uses plain
        // startActivity.
        setResult(RESULT_OK);
        finish();
    }
}
