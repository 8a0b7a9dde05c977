/*
 * Shows the result of a charge for a given order number. It polls ChargeResultPresenter until a
 * final status arrives or about a minute passes. onCreate parses the number from the intent and
 * sends the first handler message. Each message 0 checks the network and the elapsed time, then
 * asks the presenter, which answers through getChargeInfoSucc or getChargeInfoFailed. An
 * in-progress status or a failed request sends message 0 again at once, while success, failure and
 * a lost connection clear the queue and show a final screen. When ApiConfig.is_test is set,
 * payment wording replaces charge wording and success leads on to FillInfoActivity.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.presenter.ChargeResultPresenter;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.ElapsedTimer;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.view.widget.ChargeDescDialog;
import qsbk.app.millionaire.view.widget.dottextview.DotTextView;
import qsbk.app.millionaire.view.withdraw.ChargeInfoListener;

public class ChargeResultActivity extends BaseSystemBarTintActivity implements ChargeInfoListener {
    private ImageView barBack;
    private ImageView barClose;
    private TextView barTitle;
    private LinearLayout barLeft;

    /**
     * Status codes the presenter passes to getChargeInfoSucc; any value other than 0, 1 or 2
     * changes no view and schedules no further poll, so polling simply stops.
     */
    public static final int STATUS_CHARGEING = 0;
    public static final int STATUS_CHARGE_SUCC = 1;
    public static final int STATUS_CHARGE_FAILED = 2;

    private String outTradeNo;
    private long outNo;
    private boolean isLoading = false;
    private Handler mHandler;
    /**
     * Polling limit compared with mTimeDelta.getDelta(); 60 * 1000 = 60000, and a reading above
     * that ends polling on the failed screen.
     */
    private static final long MIN_DELTA = 60 * 1000L;
    private ElapsedTimer mTimeDelta;
    private ChargeResultPresenter presenter;
    private TextView desc;
    private TextView reback;
    private DotTextView jumpingBeans;
    private TextView remind;
    private ImageView icon;

    /**
     * Read from the "from" extra; it reads as 0 when the caller used the Order overload of launch.
     */
    public int from;

    /**
     * Starts the screen for a result with the order number and a caller tag, without an Order
     * under "store".
     */
    public static void launch(Activity active, String outTradeNo, int requestCode, int from) {
        Intent intent = new Intent(active, ChargeResultActivity.class);
        intent.putExtra("outTradeNo", outTradeNo);
        intent.putExtra("from", from);
        active.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    /**
     * Attaches the Order under "store", which the test-mode success button passes on to
     * FillInfoActivity; "from" is left unset here.
     */
    public static void launch(Activity active, String outTradeNo, Order order, int requestCode) {
        Intent intent = new Intent(active, ChargeResultActivity.class);
        intent.putExtra("outTradeNo", outTradeNo);
        intent.putExtra("store", order);
        active.startActivityForResult(intent, requestCode);
    }

    public void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);
        if (ApiConfig.is_test) {
            barTitle.setText("支付结果");
        } else {
            barTitle.setText("充值结果");
        }
        barLeft.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barBack.setVisibility(View.VISIBLE);
        // Back only closes the screen without setResult, so the caller gets the default cancelled
        // result.
        barBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_result);

        outTradeNo = getIntent().getStringExtra("outTradeNo");
        if (TextUtils.isEmpty(outTradeNo)) {
            finish();
        }
        // With an empty or non-numeric number outNo stays 0, and the outNo > 0 check in message 0
        // then skips every request.
        try {
            outNo = Long.valueOf(outTradeNo);
        } catch (NumberFormatException e) {
            finish();
            e.printStackTrace();
        }
        from = getIntent().getIntExtra("from", 0);

        presenter = new ChargeResultPresenter(this);
        initBar();
        // Message 0 polls the charge result until it resolves or MIN_DELTA has passed
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // isLoading drops a message that arrives while a request is outstanding,
                        // such as a refresh tap during a request.
                        if (!isLoading && outNo > 0) {
                            // When offline, every queued poll is removed and reback becomes a
                            // refresh that sends message 0 again; mTimeDelta keeps counting, so a
                            // refresh after the limit goes straight to the failed screen.
                            if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                                remind.setText("网络连接异常");
                                desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                desc.setOnClickListener(null);
                                desc.setText("请检查设置后再重试");
                                mHandler.removeCallbacksAndMessages(null);
                                reback.setVisibility(View.VISIBLE);
                                icon.setImageResource(R.mipmap.network_error);
                                reback.setText("刷新");
                                reback.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mHandler.sendEmptyMessageDelayed(0, 0);
                                    }
                                });
                                return;
                            }
                            // For example, a reading of 60001 exceeds 60000 and shows failure
                            // without sending another request.
                            long delta = mTimeDelta.getDelta();
                            if (delta > MIN_DELTA) {
                                getChargeInfoSucc(STATUS_CHARGE_FAILED);
                                return;
                            }
                            // Set before the request so that no second message 0 can start another
                            // one; both callbacks clear it.
                            isLoading = true;
                            if (ApiConfig.is_test) {
                                presenter.getTestChargeResult(outNo);
                            } else {
                                presenter.getChargeResult(outNo);
                            }

                        }
                        break;
                    case 1:
                        // Message 1 empties the queue without touching any view.
                        mHandler.removeCallbacksAndMessages(null);
                        break;
                    default:
                        break;
                }
            }
        };
        // initWidget must run before the first message because the offline branch writes to
        // remind, desc, reback and icon; mTimeDelta is created just before the first send because
        // message 0 reads it.
        initWidget();
        mTimeDelta = new ElapsedTimer();
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Finds the result views and sets the in-progress look: remind gets animated dots through
     * DotTextView, and test mode hides icon and desc.
     */
    private void initWidget() {
        icon = (ImageView) findViewById(R.id.icon);
        remind = (TextView) findViewById(R.id.remind);
        desc = (TextView) findViewById(R.id.desc);
        reback = (TextView) findViewById(R.id.reback);
        if (ApiConfig.is_test) {
            remind.setText("正在支付");
        } else {
            remind.setText("正在充值");
        }
        jumpingBeans = DotTextView.with(remind).appendJumpingDots().build();
        if (ApiConfig.is_test) {
            icon.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void getChargeInfoSucc(int status) {
        // Cleared first so that the message 0 sent below is not skipped by its isLoading check.
        isLoading = false;
        if (status == STATUS_CHARGEING) {
            if (ApiConfig.is_test) {
                remind.setText("正在支付");
                desc.setText("");
            } else {
                remind.setText("正在充值");
                desc.setText("系统正为您充值，请稍候");
            }
            // The dots are attached again after remind's text is replaced.
            jumpingBeans = DotTextView.with(remind).appendJumpingDots().build();
            icon.setImageResource(R.mipmap.charge_doing);
            desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            desc.setOnClickListener(null);
            reback.setVisibility(View.GONE);
            // A delay of 0 polls again at once; the only limit on repeats is the MIN_DELTA check
            // in message 0.
            mHandler.sendEmptyMessageDelayed(0, 0);
        } else if (status == STATUS_CHARGE_SUCC) {
            icon.setImageResource(R.mipmap.charge_succ);
            reback.setVisibility(View.VISIBLE);
            if (jumpingBeans != null) {
                jumpingBeans.stopJumping();
            }
            if (ApiConfig.is_test) {
                remind.setText("支付成功");
                reback.setText("填写信息");
            } else {
                remind.setText("充值成功");
                desc.setText("赠送的拼豆已充入您的账户");
            }
            desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            desc.setOnClickListener(null);
            // The queue is cleared so that a queued poll cannot replace the success screen with a
            // failure or start a new request.
            mHandler.removeCallbacksAndMessages(null);
            // Reports RESULT_OK to the caller; in test mode it first opens FillInfoActivity with
            // the Order from "store" and outNo.
            reback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ApiConfig.is_test) {
                        FillInfoActivity.launch(ChargeResultActivity.this, (Order) getIntent().getSerializableExtra("store"), outNo);
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if (status == STATUS_CHARGE_FAILED) {
            icon.setImageResource(R.mipmap.charge_failed);
            reback.setVisibility(View.VISIBLE);
            if (jumpingBeans != null) {
                jumpingBeans.stopJumping();
            }
            if (ApiConfig.is_test) {
                desc.setText("系统延迟，请稍后");
                remind.setText("支付失败");
                reback.setText("返回商城");
            } else {
                desc.setText("系统延迟，拼豆将稍后充入账户");
                remind.setText("充值失败");
            }
            // A help icon is drawn to the right of desc, and tapping desc opens the explanation
            // dialog set up below.
            desc.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.help, 0);
            mHandler.removeCallbacksAndMessages(null);
            // The failure button also returns RESULT_OK, so the caller gets the same code for
            // success and failure.
            reback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            desc.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog();
                }
            });
        }
    }

    @Override
    public void getChargeInfoFailed(int code, String message) {
        isLoading = false;
        mHandler.sendEmptyMessageDelayed(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued polls, and drops a reply still on its way, so none run against this
        // activity after it is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        presenter.onDestroy();
    }

    /**
     * Builds a ChargeDescDialog around an inflated layout and fills in its title and text; the
     * close icon or a touch outside dismisses it.
     */
    public void showConfirmDialog() {
        View dialogLayout = View.inflate(this, R.layout.dialog_charge_des, null);
        final ChargeDescDialog callDialog = new ChargeDescDialog(this, 0, 0, dialogLayout, R.style.consume_bg);
        TextView title = (TextView) dialogLayout.findViewById(R.id.title);
        title.setText("充值异常说明");
        // This local desc is the dialog's remind view and hides the activity's desc field within
        // this method.
        TextView desc = (TextView) dialogLayout.findViewById(R.id.remind);
        desc.setText("因第三方支付处理不及时，你有极低概率会遇到已经完成支付，但充值未能按时到账的情况。请勿担心，系统会在确认到账后第一时间为你完成充值。如果超过24小时任未到账，你可咨询在线客服。");
        ImageView close = (ImageView) dialogLayout.findViewById(R.id.close);
        callDialog.setCanceledOnTouchOutside(true);
        callDialog.show();
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        callDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });

    }

}
