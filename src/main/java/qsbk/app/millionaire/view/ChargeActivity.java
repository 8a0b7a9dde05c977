/*
 * Runs a recharge screen for one ChargeProduct taken from the intent, letting the user pick Alipay
 * or WeChat Pay and pay that product's price. Tapping pay asks ChargeInfoPresenter for order data
 * by product id. An Alipay reply is paid through PayTask on a worker thread, and its result
 * returns to mHandler on the main thread; a WeChat reply is sent as a PayReq, and its result
 * arrives as a PAY_WEIXIN broadcast caught by mWechatReceiver. Both success paths set refresh
 * flags on three fragments, clear ActivityConfig.chargeInfoWindows and open ChargeResultActivity
 * with REQUEST_RESULT. When that returns RESULT_OK, this screen passes RESULT_OK back, sends a
 * local CLOSE_REQUEST broadcast and finishes.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.presenter.ChargeInfoPresenter;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.utils.web.plugin.impl.PayResult;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.invite.StoreFragment;
import qsbk.app.millionaire.view.widget.ChargeDescDialog;
import qsbk.app.millionaire.view.widget.formatmoney.AutoFormatEditText;
import qsbk.app.millionaire.view.withdraw.AccountInfoListener;

public class ChargeActivity extends BaseSystemBarTintActivity implements AccountInfoListener {

    /**
     * Product read from the "chargeInfo" extra in onCreate. Its id goes with each order request,
     * and its bean and money fill the amount field and pay button, so it must be present when the
     * screen starts.
     */
    private ChargeProduct chargeInfo;
    private ChargeInfoPresenter presenter;
    /**
     * Broadcast action the receiver is registered for in onCreate. Whatever delivers the WeChat
     * pay result must use this action and put errCode and extData extras.
     */
    public static final String PAY_WEIXIN = "_pay_weinxin_";

    /**
     * Value of message.what that marks an Alipay result handed from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    public static final int REQUEST_CHARGE = 998;
    /**
     * Request code for ChargeResultActivity; onActivityResult acts only on this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_RESULT = 999;

    public static final int TYPE_ALI = 0;
    public static final int TYPE_WEIXIN = 1;

    /**
     * Selected payment channel, TYPE_ALI or TYPE_WEIXIN, read by the pay button to choose which
     * order request to make. initWidget moves it to TYPE_WEIXIN only when WeChat Pay alone is
     * enabled.
     */
    private int type = TYPE_ALI;

    private LinearLayout barLeft;
    private ImageView barBack;

    private ImageView barClose;

    private TextView barTitle;

    private AutoFormatEditText betNum;

    private ImageView helpIcon;

    private RelativeLayout aliRel;

    private ImageView aliChecked;

    private RelativeLayout weixinRel;

    private ImageView weixinChecked;

    private ImageView ali;

    private ImageView weixin;

    private CheckBox checkBox;

    private TextView remind;

    private TextView remindDeal;

    private TextView pay;

    private LinearLayout helpLin;

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * Alipay worker thread are handled on the main thread, where toasts and activity launches are
     * allowed. Only SDK_PAY_FLAG is handled, and the status string picks the toast: for example
     * "6001" shows the cancel text, and an unknown code falls to the generic failure toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Both values come from the Bundle the pay thread attaches only when
                    // out_trade_no and body were both parsed.
                    String out_trade_no = msg.getData().getString("out_trade_no");
                    String body = msg.getData().getString("body");
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.makeBottomCustomText(ChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Static flags read by the three fragments, set on every successful
                        // payment before the result screen opens.
                        HomeFragment.shouldRefresh = true;
                        StoreFragment.shouldRefresh = true;
                        MyInfoFragment.shouldRefresh = true;
                        try {
                            // body is the order JSON cut out of the pay string. Its "c" field, or
                            // an empty string if absent, goes to ChargeResultActivity along with
                            // from.
                            JSONObject jsonObject = new JSONObject(body);
                            String chargeResultJson = jsonObject.optString("c");
                            ChargeResultActivity.launch(ChargeActivity.this, chargeResultJson, REQUEST_RESULT, from);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Shared static list, emptied after each successful payment.
                        ActivityConfig.chargeInfoWindows.clear();

                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.makeBottomCustomText(ChargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                                ToastUtils.makeBottomCustomText(ChargeActivity.this, "没有网络，请检查相关设置", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(resultStatus, "5000")) {
                                ToastUtils.makeBottomCustomText(ChargeActivity.this, "重复请求订单", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                ToastUtils.makeBottomCustomText(ChargeActivity.this, "您取消了支付", Toast.LENGTH_SHORT).show();
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                ToastUtils.makeBottomCustomText(ChargeActivity.this, "网络连接出错", Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeBottomCustomText(ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private TextView ali_tv;
    private TextView weixinTv;

    /**
     * Becomes true only once a WeChat client is found installed. Until then each WeChat order
     * creates and registers mWechat again.
     */
    private boolean isRegisterWechat = false;

    private IWXAPI mWechat;
    /**
     * Starts the screen for a result without a "from" extra, so from reads as 0 in onCreate.
     */
    public static void launch(Activity activity, ChargeProduct chargeProduct, int requestCode) {
        Intent intent = new Intent(activity, ChargeActivity.class);
        intent.putExtra("chargeInfo", chargeProduct);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Origin code from the "from" extra, 0 when absent. It is only passed on to
     * ChargeResultActivity.
     */
    public int from;
    /**
     * Same as the other launch, but also records the caller's origin code, such as
     * FROM_FIRST_CHARGE.
     */
    public static void launch(Activity activity, ChargeProduct chargeProduct, int requestCode,int from) {
        Intent intent = new Intent(activity, ChargeActivity.class);
        intent.putExtra("from",from);
        intent.putExtra("chargeInfo", chargeProduct);
        activity.startActivityForResult(intent, requestCode);
    }
    public static final int FROM_FIRST_CHARGE = 100;
    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    public void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barTitle.setText("充值");
        barLeft.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barBack.setVisibility(View.VISIBLE);
        // The back arrow ends the screen through finish(), which may also open SignActivity.
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        presenter = new ChargeInfoPresenter(this);

        // Must be read before initWidget, which dereferences chargeInfo to fill the amount and
        // price text.
        chargeInfo = (ChargeProduct) getIntent().getSerializableExtra("chargeInfo");
        from = getIntent().getIntExtra("from",0);
        // Paired with unregisterReceiver in onDestroy. The two must stay balanced, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(mWechatReceiver, new IntentFilter(PAY_WEIXIN));
        initBar();
        initWidget();
    }

    private void initWidget() {
        betNum = (AutoFormatEditText) findViewById(R.id.bet_num);
        helpIcon = (ImageView) findViewById(R.id.help_icon);
        aliRel = (RelativeLayout) findViewById(R.id.ali_rel);
        aliChecked = (ImageView) findViewById(R.id.ali_checked);
        ali = (ImageView) findViewById(R.id.alipay);
        ali_tv = (TextView) findViewById(R.id.alipay_tv);
        weixinRel = (RelativeLayout) findViewById(R.id.weixin_rel);
        weixinChecked = (ImageView) findViewById(R.id.weixin_checked);
        weixin = (ImageView) findViewById(R.id.weixin);
        weixinTv = (TextView) findViewById(R.id.weixin_tv);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        remind = (TextView) findViewById(R.id.remind);
        remindDeal = (TextView) findViewById(R.id.remind_deal);
        remindDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWebActivity.launch(v.getContext(), ApiConfig.SERVICE_URL);
            }
        });
        pay = (TextView) findViewById(R.id.pay);
        pay.setEnabled(true);

        // The two channel flags from AppConfigManager decide how each row looks. A disabled row
        // stays clickable, but a tap on it only shows a toast.
        if (!AppConfigManager.wechat_pay)
        {
            weixin.setImageResource(R.mipmap.weixin_unused);
            weixinTv.setTextColor(0X59A9AFC2);
        }
        else
        {
            weixin.setImageResource(R.mipmap.weixin);
            weixinTv.setTextColor(0XFF17BD0B);
        }

        if (!AppConfigManager.ali_pay)
        {
            // A disabled Alipay row also gets a flat background and loses its check mark.
            aliRel.setBackgroundColor(0XFF292D36);
            ali.setImageResource(R.mipmap.ali_unused);
            ali_tv.setTextColor(0X59A9AFC2);
            aliChecked.setVisibility(View.GONE);
        }
        else
        {
            ali.setImageResource(R.mipmap.alipay);
            ali_tv.setTextColor(0XFF00A0E9);
        }

        // Picks the starting state. With neither channel enabled the button is disabled; with only
        // WeChat Pay, that channel is selected; otherwise Alipay stays selected. Because type
        // already starts at TYPE_ALI, the two setChargeType(TYPE_ALI) calls change no views.
        if (!AppConfigManager.wechat_pay && !AppConfigManager.ali_pay)
        {
            pay.setEnabled(false);
            pay.setBackgroundResource(R.drawable.pay_unclick_bg);
            pay.setTextColor(0X80FFFFFF);
        }
        else if (AppConfigManager.wechat_pay && !AppConfigManager.ali_pay)
        {
            setChargeType(TYPE_WEIXIN);
        }
        else if (!AppConfigManager.wechat_pay && AppConfigManager.ali_pay)
        {
            setChargeType(TYPE_ALI);
        }
        else
        {
            setChargeType(TYPE_ALI);
        }

        // The agreement checkbox gates the pay button only while at least one channel is enabled;
        // with both off, the button stays disabled whatever the box shows. The listener runs only
        // when the box changes, so the button's first state comes from the code above.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (AppConfigManager.ali_pay || AppConfigManager.wechat_pay) {
                        pay.setEnabled(true);
                        pay.setBackgroundResource(R.drawable.pay_click_bg);
                        pay.setTextColor(0XFFFFFFFF);
                    }
                } else {
                    if (AppConfigManager.ali_pay || AppConfigManager.wechat_pay) {
                        pay.setEnabled(false);
                        pay.setBackgroundResource(R.drawable.pay_unclick_bg);
                        pay.setTextColor(0X80FFFFFF);
                    }
                }
            }
        });

        aliRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfigManager.ali_pay) {
                    ToastUtils.makeBottomCustomText(v.getContext(), "当前支付暂不可用", Toast.LENGTH_SHORT).show();
                } else {
                    setChargeType(TYPE_ALI);
                }
            }
        });

        weixinRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppConfigManager.wechat_pay) {
                    ToastUtils.makeBottomCustomText(v.getContext(), "当前支付暂不可用", Toast.LENGTH_SHORT).show();
                } else {
                    setChargeType(TYPE_WEIXIN);
                }
            }
        });

        helpLin = (LinearLayout) findViewById(R.id.help_lin);
        helpLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new order request for the chosen channel; nothing here blocks
                // a second tap while one is in flight.
                if (type == TYPE_ALI) {
                    presenter.getAliInfo(chargeInfo.id);
                } else if (type == TYPE_WEIXIN) {
                    presenter.getWeixinInfo(chargeInfo.id);
                }
            }
        });

        // bean is shown as the amount and money in the button text; a money of 6, for example,
        // reads "立即支付 6 元".
        betNum.setText("" + chargeInfo.bean);
        pay.setText("立即支付 " + chargeInfo.money + " 元");
    }

    /**
     * Shows the charge description layout in a ChargeDescDialog. The transparent window background
     * is set after show(), and either the close image or a touch outside dismisses the dialog.
     */
    public void showConfirmDialog() {
        View view = View.inflate(this,R.layout.dialog_charge_des,null);
        final ChargeDescDialog dialog = new ChargeDescDialog(this, 0,0, view, R.style.consume_bg);
        ImageView close = (ImageView)view.findViewById(R.id.close);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when the requested type is already selected. Otherwise it highlights the chosen
     * row, shows its check mark, and flattens the other row and hides its mark.
     */
    public void setChargeType(int type) {
        if (this.type != type) {
            this.type = type;
            if (this.type == TYPE_ALI) {
                aliRel.setBackgroundResource(R.drawable.checked_bg);
                weixinRel.setBackgroundColor(0XFF292D36);
                aliChecked.setVisibility(View.VISIBLE);
                weixinChecked.setVisibility(View.GONE);
            } else if (this.type == TYPE_WEIXIN) {
                weixinRel.setBackgroundResource(R.drawable.weixin_checked_bg);
                aliRel.setBackgroundColor(0XFF292D36);
                weixinChecked.setVisibility(View.VISIBLE);
                aliChecked.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void getAliInfoSucc(String alipayInfo) {
        try {
            JSONObject jsonObject = new JSONObject(alipayInfo);
            final String data = jsonObject.optString("data");
            if (!TextUtils.isEmpty(data)) {
                final String nTradeNo = decodePayInfo(data, "out_trade_no");
                final String body = decodePayInfo(data, "body");
                if (!TextUtils.isEmpty(nTradeNo)) {
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask.pay is run on this worker thread, as the code's own comment
                            // requires, and its raw result string goes to mHandler as msg.obj.
                            PayTask alipay = new PayTask(ChargeActivity.this);
                            try {
                                String result = alipay.pay(data, false);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                if (nTradeNo != null && body != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("out_trade_no", nTradeNo);
                                    bundle.putString("body", body);
                                    msg.setData(bundle);
                                }
                                mHandler.sendMessage(msg);
                            } catch (Exception e) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.makeBottomCustomText(ChargeActivity.this, "支付过程中出现了问题，请重新支付", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };

                    // 在子线程中发起支付
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void getAliInfoFailed(int code, String error) {
        ToastUtils.makeBottomCustomText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getWeixinInfoFailed(int code, String error) {
        ToastUtils.makeBottomCustomText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getWeixinInfoSucc(String weixinInfo) {
        try {
            JSONObject jsonObject = new JSONObject(weixinInfo);
            // optJSONObject gives null for a missing or non-object data field; then nothing is
            // sent and no toast appears. A missing required field makes getString throw, which
            // shows the order-failed toast.
            JSONObject dataJsonObj = jsonObject.optJSONObject("data");
            if (null != dataJsonObj) {
                PayReq request = new PayReq();
                request.appId = dataJsonObj.getString("appid");
                request.partnerId = dataJsonObj.getString("partnerid");
                request.prepayId = dataJsonObj.getString("prepayid");
                request.nonceStr = dataJsonObj.getString("noncestr");
                request.timeStamp = dataJsonObj.getString("timestamp");
                request.packageValue = dataJsonObj.getString("package");
                request.sign = dataJsonObj.getString("sign");
                // attach becomes extData, which mWechatReceiver later parses for the "c" result
                // JSON.
                String attach = dataJsonObj.optString("attach");
                if (!TextUtils.isEmpty(attach)) {
                    request.extData = attach;
                }
                // Registration uses the appid from this reply and also stores it in the static
                // ApiConfig.WECHAT_APP_ID.
                registerWechat(request.appId);
                if (mWechat != null) {
                    mWechat.sendReq(request);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.makeBottomCustomText(this, "生成订单号失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When no WeChat client is installed, this shows a toast and leaves isRegisterWechat false,
     * but mWechat has been assigned either way.
     */
    private void registerWechat(String appId) {
        if (!isRegisterWechat) {
            ApiConfig.WECHAT_APP_ID = appId;
            mWechat = WXAPIFactory.createWXAPI(this, appId, true); //此处为微信的ID
            mWechat.registerApp(appId);//此处为微信的ID;
            //判断是否安装微信客户端
            if (!mWechat.isWXAppInstalled()) {
                ToastUtils.makeBottomCustomText(this, "您还没有安装微信客户端", Toast.LENGTH_SHORT).show();
            } else {
                isRegisterWechat = true;
            }
        }
    }

    /**
     * Reads one value from an Alipay order string made of &-separated key="value" parts. It drops
     * the key, the '=' and the opening quote, plus the last character. For example, key
     * out_trade_no and the part out_trade_no="A1" give substring(14, 16), which is A1. The first
     * part starting with key wins, and the result is null for null info or when no part matches.
     */
    private String decodePayInfo(String info, String key) {
        String out_trade_no = null;
        if (null != info) {
            String[] ss = info.split("&");
            for (int i = 0; i < ss.length; i++) {
                if (ss[i] != null && ss[i].startsWith(key)) {
                    out_trade_no = ss[i].substring(key.length() + 2, ss[i].length() - 1);
                    break;
                }
            }
        }
        return out_trade_no;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(mWechatReceiver);
    }

    /**
     * Handles the WeChat result broadcast. errCode defaults to -1 when absent, so a broadcast
     * without it counts as a failure. On 0 it follows the Alipay success path, reading the result
     * JSON from extData instead of body.
     */
    private BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errCode = intent.getIntExtra("errCode", -1);
            String extData = intent.getStringExtra("extData");
            if (errCode == 0) {
                //微信支付结果返回
                HomeFragment.shouldRefresh = true;
                StoreFragment.shouldRefresh = true;
                MyInfoFragment.shouldRefresh = true;
                try {
                    // A pay request without attach comes back without extData.
                    JSONObject jsonObject = new JSONObject(extData != null ? extData : "{}");
                    String chargeResultJson = jsonObject.optString("c");
                    ChargeResultActivity.launch(ChargeActivity.this, chargeResultJson, REQUEST_RESULT, from);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ActivityConfig.chargeInfoWindows.clear();

            } else {
                if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                    ToastUtils.makeBottomCustomText(ChargeActivity.this, "网络连接失败,请检查相关设置", Toast.LENGTH_SHORT).show();
                } else {
                    // Only -1 and -2 have toasts; any other code on a working network shows
                    // nothing.
                    if (errCode == -1) {
                        ToastUtils.makeBottomCustomText(ChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    } else if (errCode == -2) {
                        ToastUtils.makeBottomCustomText(ChargeActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from ChargeResultActivity closes this screen. It passes
        // RESULT_OK to the caller and sends CLOSE_REQUEST through LocalBroadcastManager, so it
        // reaches receivers inside this app only.
        if (requestCode ==  REQUEST_RESULT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            Intent intent = new Intent(BaseWebActivity.CLOSE_REQUEST);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if(ActivityConfig.needShowSign){
            SignActivity.launch(this);
        }
    }
}
