/*
 * Runs a login screen that signs in with a phone number and an SMS code, handing network work to a
 * LoginPresenter that reports back through the LoginListener callbacks. Typing exactly 11
 * characters enables the get-code button, which asks the presenter for an SMS code. On success the
 * get-code button is swapped for a code input and a resend button, and a 60-second countdown gates
 * the resend button. When the code input reports a ready code, the presenter logs in with it. A
 * global layout listener on the root layout infers soft keyboard visibility from window heights
 * and slides the header up or down by 40dp on each change.
 */
package qsbk.app.millionaire.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.presenter.LoginPresenter;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.ScreenUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.user.LoginListener;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.invite.StoreFragment;
import qsbk.app.millionaire.view.widget.codeinput.CodeInput;

public class LoginActivity extends BaseSystemBarTintActivity implements LoginListener {

    private LoginPresenter presenter;
    private ImageView close, loginIcon;
    private EditText phone;
    private View view;
    private TextView code, repeatGetCode;
    private CodeInput codeInput;
    private String verification;
    private RelativeLayout headRel;
    protected InputMethodManager inputMethodManager;

    /**
     * Counts down 60 seconds in 1-second ticks and drives the resend button's enabled state and
     * label. It is started when an SMS code is sent and again on each resend tap, and is cancelled
     * and nulled in onDestroy.
     */
    private CountDownTimer mTimer;

    /**
     * Captured when the activity object is constructed; the keyboard listener subtracts both bar
     * heights from the root height so that the bars are not mistaken for a keyboard.
     */
    private int navigationBarHeight = ScreenUtils.getNavigationBarHeight();
    private int statusBarHeight = ScreenUtils.getStatusBarHeight();
    private ViewGroup rootLayout;
    /**
     * Last inferred keyboard state, so the header animates once per show or hide transition
     * instead of on every layout pass.
     */
    private boolean keybordShow = false;

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        presenter = new LoginPresenter(this);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        close = (ImageView) findViewById(R.id.close);
        phone = (EditText) findViewById(R.id.phone);
        view = findViewById(R.id.view);
        code = (TextView) findViewById(R.id.get_code);
        codeInput = (CodeInput) findViewById(R.id.code_input);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        headRel = (RelativeLayout) findViewById(R.id.head_rel);
        // The callbacks use repeatGetCode, which is assigned further down; this works because the
        // timer is only started after onCreate. Example: with 45,500 ms left, integer division
        // gives 45 in the label.
        mTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                repeatGetCode.setEnabled(false);
                repeatGetCode.setText("重新获取（" + millisUntilFinished / 1000 + "）");
                repeatGetCode.setTextColor(0x80FFFFFF);
            }

            @Override
            public void onFinish() {
                repeatGetCode.setEnabled(true);
                repeatGetCode.setText("重新获取");
                repeatGetCode.setTextColor(Color.WHITE);
            }
        };
        // The get-code button starts disabled until the phone field reaches 11 characters.
        setCodeUseable(false);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.finish();
            }
        });
        repeatGetCode = (TextView) findViewById(R.id.repeat_get_code);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the length is checked, so any 11 characters enable the button, and going to
                // 10 or 12 disables it again.
                if (editable.length() == 11) {
                    setCodeUseable(true);
                } else {
                    setCodeUseable(false);
                }
            }
        });

        codeInput.setCodeReadyListener(new CodeInput.OnCodeReadyListener() {
            @Override
            public void onCodeReady(Character[] characters) {
                // Resetting first stops a second ready event from appending to the previous code.
                verification = "";
                for (Character character : characters) {
                    verification = verification + character.toString();
                }
                // Sends whatever the phone field holds now, which may have been edited after the
                // SMS was requested.
                presenter.login(phone.getText().toString(), verification);
            }
        });

        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.getSmsCode(phone.getText().toString(), null);
            }
        });

        repeatGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the old entry and restarts the countdown, which disables this button
                // again until onFinish.
                codeInput.clear();
                mTimer.start();
                presenter.getSmsCode(phone.getText().toString(), null);
            }
        });

        loginIcon = (ImageView) findViewById(R.id.login_icon);
        // Must run after setContentView, since it looks up the root layout that the layout
        // listener reads.
        attachKeyboardListeners();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the exit transition for every finish path, including the close button and a
        // successful login.
        overridePendingTransition(0, 0);
    }

    /**
     * Disabled state pairs with half-transparent white text, and enabled state with solid white.
     */
    public void setCodeUseable(boolean useable) {
        if (useable) {
            code.setEnabled(true);
            code.setTextColor(Color.WHITE);
        } else {
            code.setEnabled(false);
            code.setTextColor(0x80FFFFFF);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Animates from the current offset to 40dp higher over 500 ms. Example: with density 3, the
     * header moves up by 120 px.
     */
    protected void onShowKeyboard(int keyHeight) {
        float content = headRel.getTranslationY();
        final ObjectAnimator phoneAnimator = ObjectAnimator.ofFloat(headRel, "translationY",
                content, content - 40 * ScreenUtils.getDensity());
        phoneAnimator.setDuration(500);
        phoneAnimator.start();
        phoneAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Adds the same 40dp back, so a completed show followed by a completed hide restores the
     * starting offset.
     */
    protected void onHideKeyboard() {
        float content = headRel.getTranslationY();
        final ObjectAnimator phoneAnimator = ObjectAnimator.ofFloat(headRel, "translationY",
                content, content + 40 * ScreenUtils.getDensity());
        phoneAnimator.setDuration(500);
        phoneAnimator.start();
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Infers keyboard height as root height minus the visible frame height and both bar
            // heights. Example: root 1920, bars 72 + 144, visible 1704 gives 0 (hidden); with
            // visible 904 it gives 800 (shown).
            Rect r = new Rect();
            LoginActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int height = rootLayout.getRootView().getHeight();
            int extraHeight = statusBarHeight + navigationBarHeight;
            int keyHeight = height - (r.height() + extraHeight);
            // Zero or negative values count as hidden.
            if (keyHeight <= 0) { // 隐藏键盘
                if (keybordShow) {
                    onHideKeyboard();
                    keybordShow = false;
                }
            } else { // 显示键盘
                if (!keybordShow) {
                    onShowKeyboard(keyHeight);
                    keybordShow = true;
                }
            }
        }
    };

    private boolean keyboardListenersAttached = false;

    protected void attachKeyboardListeners() {
        // Guards against registering the same listener twice.
        if (keyboardListenersAttached) {
            return;
        }
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching the views after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Removes the listener only if it was added, since rootLayout is only set in that case.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }

    @Override
    public void showError(int code, final String message) {
        // The error code is not used; only the message is shown as a bottom toast. Both failure
        // callbacks route here.
        ToastUtils.makeBottomCustomText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getSmsCodeFailed(int code, String message) {
        showError(code, message);
    }

    @Override
    public void getSmsCodeSucc() {
        ToastUtils.makeBottomCustomText(this, "已发送，请注意查收", Toast.LENGTH_SHORT).show();
        // Switches to the code-entry state: the phone field shrinks and loses focus, the get-code
        // controls are hidden, and the code input plus resend button appear.
        phone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phone.clearFocus();
        view.setVisibility(View.GONE);
        code.setVisibility(View.GONE);
        codeInput.setVisibility(View.VISIBLE);
        repeatGetCode.setVisibility(View.VISIBLE);
        codeInput.startAnimation();
        codeInput.requestFocus();
        // Posted to the UI thread's queue, so initViewOptions runs after this callback returns and
        // the code input has been made visible.
        phone.post(new Runnable() {
            @Override
            public void run() {
                codeInput.initViewOptions();
            }
        });
        // Starting the countdown here keeps the resend button disabled for the first 60 seconds.
        mTimer.start();
    }

    @Override
    public void loginSucc() {
        ToastUtils.makeBottomCustomText(this, "登录成功！", Toast.LENGTH_SHORT).show();
        // Stores a preference flag, then sets static flags that tell the three fragments to
        // refresh.
        PrefsManager.instance().putBoolean("has_newer_bag", true);
        HomeFragment.shouldRefresh = true;
        StoreFragment.shouldRefresh = true;
        MyInfoFragment.shouldRefresh = true;
        // Set before finish so that callers using launch with a request code receive RESULT_OK.
        setResult(RESULT_OK);

        // Sends a local broadcast with a shouldShowWindow extra only when the API config is not
        // the test one.
        if (ApiConfig.is_test == false) {
            Intent intent = new Intent();
            intent.setAction("load_first_charge");
            intent.putExtra("shouldShowWindow", true);
            LocalBroadcastManager.getInstance(PPApplication.mContext).sendBroadcast(intent);
        }

        finish();
    }

    @Override
    public void loginFailed(int code, String message) {
        // Failure shows the message and leaves the screen in its current state for another
        // attempt.
        showError(code, message);
    }

}
