/*
 * Shows one store item's details and lets the signed-in user buy it, either with the beans balance
 * or through a WeChat pay request. The page opens with a serialized Order or only a gid. Either
 * key is passed to StoreDetailsPresenter.getGoodsDetails, which answers through getStoreSucc or
 * getStoreError, and the answer replaces the single Order held in the adapter's list. A purchase
 * goes from the exchange button through the confirm dialog to presenter.buy, then to buySucc or
 * buyError. A bean payment ends in the congratulations dialog; a WeChat payment builds a PayReq
 * whose outcome returns as a broadcast to mWechatReceiver. ApiConfig.is_test switches the labels,
 * the bean line and which purchase call is made.
 */
package qsbk.app.millionaire.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.Goods;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.presenter.StoreDetailsPresenter;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.NumberUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.view.withdraw.AccountInfoListener;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.invite.StoreFragment;
import qsbk.app.millionaire.view.widget.ChargeDescDialog;
import qsbk.app.millionaire.view.store.StoreListener;

public class GoodsDetailsActivity extends BaseSystemBarTintActivity implements AccountInfoListener, StoreListener {
    /**
     * Six spans per row; the item layout that uses this span count is decided by
     * MillionaireAdapter.
     */
    protected GridLayoutManager mGridLayoutManager;
    protected MillionaireAdapter mHomeAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * The adapter is built over this same list, so it is changed in place and followed by
     * notifyDataSetChanged. After any refresh it holds at most one Order.
     */
    private ArrayList<Object> data = new ArrayList<>();
    private TextView betNum, exchangeTv;
    private LinearLayout betLin, barLeft;
    private ImageView betImage, barBack, barClose;
    /**
     * Comes from the launch intent or from the latest getStoreSucc. It stays null on a gid launch
     * until the first details response arrives.
     */
    public Order storeGoods;
    /**
     * The cid from the last buySucc. The WeChat receiver uses it in test mode instead of the cid
     * echoed in extData.
     */
    private long resultId;
    private StoreDetailsPresenter presenter;
    private TextView barTitle;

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
        barTitle.setText("详情");
        barLeft.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barBack.setVisibility(View.VISIBLE);

        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Opens the page with the order already known, so it is shown at once and then refreshed.
     * Order must be Serializable because onCreate reads it back with getSerializableExtra.
     */
    public static void launch(Context context, Order order) {
        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        intent.putExtra("storeGoods", order);
        context.startActivity(intent);

    }

    /**
     * Opens the page from a goods id only; nothing is listed until the details request returns.
     */
    public static void launch(Context context, int gid) {
        Intent intent = new Intent(context, GoodsDetailsActivity.class);
        intent.putExtra("gid", gid);
        context.startActivity(intent);
    }

    /**
     * Set to -1 when the extra is absent, so every gid branch checks gid >= 0 (buySucc checks gid
     * > 0).
     */
    private int gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        // Both extras are read. When both are present, every refresh branch prefers storeGoods.id
        // over gid.
        storeGoods = (Order) getIntent().getSerializableExtra("storeGoods");
        gid = getIntent().getIntExtra("gid", -1);
        if (storeGoods == null && gid < 0) {
            finish();
        }
        // Must stay paired with the unregisterReceiver call in onDestroy. The receiver then only
        // gets pay results while this page exists.
        registerReceiver(mWechatReceiver, new IntentFilter("_pay_weinxin_"));
        if (storeGoods != null) {
            // Tags the order with Order.TYPE_DETAILS before it reaches the adapter list. Orders
            // that arrive later through getStoreSucc are not tagged here.
            storeGoods.showType = Order.TYPE_DETAILS;
        }
        presenter = new StoreDetailsPresenter(this);
        initBar();
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        exchangeTv = (TextView) findViewById(R.id.exchange_tv);
        mHomeAdapter = new MillionaireAdapter(data, this);
        betNum = (TextView) findViewById(R.id.bet_num);
        betImage = (ImageView) findViewById(R.id.bet_image);
        betLin = (LinearLayout) findViewById(R.id.bet_lin);

        mGridLayoutManager = new GridLayoutManager(this, 6);
        mGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);

        mHomeAdapter.setListenner(new MillionaireAdapter.ItemListener() {
            @Override
            public void close() {

            }

            @Override
            public void onGoodsRefresh() {
                // The adapter's refresh request resolves the key the same way as pull-to-refresh
                // and the first load in onCreate.
                if (presenter != null) {
                    if (storeGoods != null) {
                        presenter.getGoodsDetails(storeGoods.id);
                    } else if (gid >= 0) {
                        presenter.getGoodsDetails(gid);
                    }
                }
            }
        });

        if (storeGoods != null) {
            data.add(storeGoods);
            mHomeAdapter.notifyDataSetChanged();
        }

        exchangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    // Opened by gid, the goods can be bought once their details have come.
                    if (storeGoods == null) {
                        return;
                    }
                    // Test mode buys straight away without the confirm dialog. Otherwise the price
                    // is confirmed first.
                    if (ApiConfig.is_test) {
                        presenter.buyTestGoods(storeGoods.id);
                    } else {
                        showConfirmDialog();
                    }
                } else {
                    // The result of the login screen comes back to onActivityResult, which
                    // refreshes the details and the bean line on RESULT_OK.
                    LoginActivity.launch(GoodsDetailsActivity.this, 123);
                }
            }
        });

        // Runs before any details have loaded. On a gid launch it only sets the bean line, and the
        // button state waits for getStoreSucc to call setBean again.
        setBean();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (storeGoods != null) {
                    presenter.getGoodsDetails(storeGoods.id);
                } else if (gid >= 0) {
                    presenter.getGoodsDetails(gid);
                }
            }
        });
        // The initial load also refreshes a passed-in Order, so stock and price shown from the
        // intent are replaced by server data.
        if (storeGoods != null){
            presenter.getGoodsDetails(storeGoods.id);
        } else if (gid >= 0) {
            presenter.getGoodsDetails(gid);
        }
    }

    /**
     * Redraws the bean line from PPApplication.mUser and the exchange button from storeGoods.
     * Purchase callbacks, onActivityResult and getStoreSucc call it again after either changes.
     */
    private void setBean() {

        if (PPApplication.mUser != null) {
            if (ApiConfig.is_test) {
                betLin.setVisibility(View.GONE);
            } else {
                betLin.setVisibility(View.VISIBLE);
                long bean = PPApplication.mUser.bean;
                // The label prefix is 5 characters, so range [0,5) is the label colour and
                // [5,length) is the bold amount. For bean 120, the text has length 8 and the
                // amount span covers [5,8).
                SpannableString spannableString = new SpannableString("我的拼豆：" + bean);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0x99C1CAE9);
                spannableString.setSpan(colorSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(0xFFFFAA1E);
                spannableString.setSpan(colorSpan2, 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                spannableString.setSpan(styleSpan, 5, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                betNum.setText(spannableString);
                betImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Logged out: the bar stays visible, showing a prompt instead of a balance. The icon
            // is made INVISIBLE rather than GONE, so the row layout keeps its space.
            betLin.setVisibility(View.VISIBLE);
            betNum.setText("您尚未登录");
            betImage.setVisibility(View.INVISIBLE);
            betNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.launch(GoodsDetailsActivity.this, 123);
                }
            });
        }
        if (storeGoods != null) {
            // A count of zero or less disables the button and switches it to the sold-out look.
            // The wording depends on test mode.
            if (storeGoods.count <= 0) {
                if (ApiConfig.is_test) {
                    exchangeTv.setText("已卖完");
                } else {
                    exchangeTv.setText("已抢光");
                }
                exchangeTv.setBackgroundResource(R.drawable.charge_sold_out_bet_bg);
                exchangeTv.setEnabled(false);
                exchangeTv.setTextColor(0x99ffffff);
            } else {
                if (ApiConfig.is_test) {
                    exchangeTv.setText("立即购买");
                } else {
                    exchangeTv.setText("立即抽奖");
                }
                exchangeTv.setBackgroundResource(R.drawable.goods_exchange_bg);
                exchangeTv.setEnabled(true);
                exchangeTv.setTextColor(0xffffffff);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 removes the close animation for every finish, including the bar back button
        // and the early finish in onCreate.
        overridePendingTransition(0, 0);
    }

    //确认兑换弹窗
    public void showConfirmDialog() {
        // The goods' bean cost goes through NumberUtils.divide with 10000 and is shown followed by
        // 万 (ten thousand).
        double price = NumberUtils.divide(storeGoods.goods.bean, 10000L);
        View v = View.inflate(GoodsDetailsActivity.this, R.layout.dialog_consume_bet, null);
        final ChargeDescDialog alertDialog = new ChargeDescDialog(GoodsDetailsActivity.this, 0, 0, v, R.style.consume_bg);
        TextView cancel = (TextView) v.findViewById(R.id.cancel);
        TextView confirm = (TextView) v.findViewById(R.id.confirm);
        TextView numTv = (TextView) v.findViewById(R.id.num);
        numTv.setText(price + "万");
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // The window background is cleared after show(), so only the inflated layout's own
        // background is visible.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request, so a failure shows only the toast from
                // buyError.
                alertDialog.dismiss();
                if (ApiConfig.is_test) {
                    presenter.buyTestGoods(storeGoods.id);
                } else {
                    presenter.buy(storeGoods.id);
                }
            }
        });
    }

    //展示祝贺中奖
    public void showCongratlationsDialog(final long cid) {
        // cid is the purchase id from buySucc and is forwarded to FillInfoActivity for the
        // delivery details. This reads storeGoods.goods and so needs a loaded order.
        View v = View.inflate(this, R.layout.dialog_congratulation, null);
        final ChargeDescDialog alertDialog = new ChargeDescDialog(this, 0, 0, v, R.style.consume_bg);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView complete = (TextView) v.findViewById(R.id.confirm);
        TextView remind = (TextView) v.findViewById(R.id.remind);
        ImageView iv_icon = (ImageView) v.findViewById(R.id.icon);
        // Test mode shows a different icon; the reminder text depends only on the goods type.
        if (ApiConfig.is_test) {
            iv_icon.setImageResource(R.mipmap.succ_test);
        } else {
            iv_icon.setImageResource(R.mipmap.congratulations);
        }
        // Phone and data top-ups ask for a number and delivered goods ask for an address. Card
        // rewards point to the prizes list. Any other type keeps the layout's default text, and
        // its button only dismisses.
        if (storeGoods.goods.type == Goods.TYPE_PHONE_CHARGE || storeGoods.goods.type == Goods.TYPE_FLOW_CHARGE) {
            remind.setText("请您尽快填写充值手机号，我们最快会在10分钟内为您充值。");
            complete.setText("填手机号");

        } else if (storeGoods.goods.type == Goods.TYPE_FILL_ADDRESS) {
            remind.setText("请您尽快填写信息，我们会在1-3个工作日内为您安排发货。");
            complete.setText("填写信息");

        } else if (storeGoods.goods.type == Goods.TYPE_CHARGE_CARD) {
            remind.setText("奖品已发放，您可到\"我的奖品\"查看并领取。");
            complete.setText("立即领取");
        }
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The button routes by the same type groups as the text above, so those two checks
                // must be changed together.
                if (storeGoods.goods.type == Goods.TYPE_FILL_ADDRESS || storeGoods.goods.type == Goods.TYPE_PHONE_CHARGE || storeGoods.goods.type == Goods.TYPE_FLOW_CHARGE) {
                    FillInfoActivity.launch(GoodsDetailsActivity.this, storeGoods, cid);
                } else if (storeGoods.goods.type == Goods.TYPE_CHARGE_CARD) {
                    MyPriceActivity.launch(v.getContext());
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    @Override
    public void getStoreError(int code, String message) {
        // The error code and message are ignored; only the refresh spinner is stopped.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void getStoreSucc(Order storeGoods) {
        mSwipeRefreshLayout.setRefreshing(false);
        // A null response leaves the current order and button state as they are.
        if (storeGoods != null) {
            this.storeGoods = storeGoods;
            setBean();
            // Both branches leave the list with exactly the new order. Clearing first stops a
            // second copy from appearing after repeated refreshes.
            if (data.size() > 0) {
                data.clear();
                data.add(storeGoods);
                mHomeAdapter.notifyDataSetChanged();
            } else {
                data.add(storeGoods);
                mHomeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void buyError(int code, String message) {
        // Every failure is toasted. Only code 705 also opens a screen: the first entry of
        // ActivityConfig.chargeInfoWindows if there is one, else GetBetActivity.
        ToastUtils.makeBottomCustomText(this, message, Toast.LENGTH_SHORT).show();
        if (code == 705) {
            if (ActivityConfig.chargeInfoWindows.size() > 0) {
                FirstChargeActivity.launch(GoodsDetailsActivity.this, ActivityConfig.chargeInfoWindows.get(0), FirstChargeActivity.CODE_FROM_GET_BET);
            } else {
                GetBetActivity.launch(this);
            }
        }
    }

    @Override
    public void buySucc(long cid, boolean isBean, String payInfo, int code) {
        resultId = cid;
        if (isBean) {  //用拼豆支付
            // Marks the three fragments for refresh because the balance and stock have changed.
            MyInfoFragment.shouldRefresh = true;
            HomeFragment.shouldRefresh = true;
            StoreFragment.shouldRefresh = true;
            setBean();
            if (storeGoods != null) {
                presenter.getGoodsDetails(storeGoods.id);
            } else if (gid > 0) {
                presenter.getGoodsDetails(gid);
            }
            showCongratlationsDialog(cid);
        } else {  //用微信支付
            getWeixinInfoSucc(payInfo);
        }
    }

    @Override
    public void buySucc(long cid) {
        MyInfoFragment.shouldRefresh = true;
        HomeFragment.shouldRefresh = true;
        StoreFragment.shouldRefresh = true;
        setBean();
        if (storeGoods != null) {
            presenter.getGoodsDetails(storeGoods.id);
        } else if (gid > 0) {
            presenter.getGoodsDetails(gid);
        }
        showCongratlationsDialog(cid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts here, so a successful login (123) and a return from
        // ChargeResultActivity (999) both reload the details and the bean line.
        if (resultCode == RESULT_OK) {
            if (storeGoods != null) {
                presenter.getGoodsDetails(storeGoods.id);
            } else if (gid >= 0) {
                presenter.getGoodsDetails(gid);
            }
            setBean();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration from onCreate. The three flags are then raised so those
        // fragments reload whatever changed on this page.
        unregisterReceiver(mWechatReceiver);
        MyInfoFragment.shouldRefresh = true;
        HomeFragment.shouldRefresh = true;
        StoreFragment.shouldRefresh = true;
    }

    /**
     * The Alipay callbacks of AccountInfoListener are left empty; this page only pays through
     * WeChat.
     */
    @Override
    public void getAliInfoSucc(String result) {

    }

    @Override
    public void getAliInfoFailed(int code, String message) {

    }

    @Override
    public void getWeixinInfoFailed(int code, String message) {
        ToastUtils.makeBottomCustomText(GoodsDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getWeixinInfoSucc(String result) {
        try {
            // A response without a data object does nothing, with no toast. Any missing required
            // key makes getString throw, and the catch below shows the retry toast.
            JSONObject data = new JSONObject(result).optJSONObject("data");
            if (data != null) {
                PayReq req = new PayReq();
                req.appId = data.getString("appid");
                req.partnerId = data.getString("partnerid");
                req.prepayId = data.getString("prepayid");
                req.nonceStr = data.getString("noncestr");
                req.timeStamp = data.getString("timestamp");
                req.packageValue = data.getString("package");
                req.sign = data.getString("sign");
                // attach is optional. When set, it rides along as extData and comes back in the
                // pay-result broadcast, where the receiver reads the cid from its "c" key.
                String attach = data.optString("attach");
                if (!TextUtils.isEmpty(attach)) {
                    req.extData = attach;
                }
                // The SDK is registered with the app id from the server response before sending.
                // mWechat stays null only if creation never ran.
                registerWechat(req.appId);
                if (mWechat != null) {
                    mWechat.sendReq(req);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.makeBottomCustomText(GoodsDetailsActivity.this, "生成订单号失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信回调
     */
    private boolean isRegisterWechat = false;
    private IWXAPI mWechat;
    private BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // errCode 0 means success. A missing extra defaults to -1 and is then treated like a
            // failure.
            int errorCode = intent.getIntExtra("errCode", -1);
            String reqExtData = intent.getStringExtra("extData");
            if (errorCode == 0) {
                HomeFragment.shouldRefresh = true;
                StoreFragment.shouldRefresh = true;
                MyInfoFragment.shouldRefresh = true;
                try {
                    // A pay request without attach comes back without extData.
                    JSONObject ext = new JSONObject(reqExtData != null ? reqExtData : "{}");
                    // optString returns an empty string when "c" is absent, so the result page may
                    // get an empty cid outside test mode.
                    String cid = ext.optString("c");
                    // In test mode, a cid kept from buySucc takes precedence over the echoed one.
                    // The result screen is started with request code 999, so its RESULT_OK
                    // triggers a refresh in onActivityResult.
                    if (ApiConfig.is_test && resultId > 0) {
                        ChargeResultActivity.launch(GoodsDetailsActivity.this, String.valueOf(resultId), storeGoods, 999);
                    } else {
                        ChargeResultActivity.launch(GoodsDetailsActivity.this, cid, storeGoods, 999);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (!NetworkHelper.getInstance().isNetworkAvailable()) {
                ToastUtils.makeBottomCustomText(GoodsDetailsActivity.this, "网络连接失败,请检查相关设置", Toast.LENGTH_SHORT).show();
            } else if (errorCode == -1) {
                ToastUtils.makeBottomCustomText(GoodsDetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (errorCode == -2) {
                ToastUtils.makeBottomCustomText(GoodsDetailsActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * It writes the app id into the shared ApiConfig.WECHAT_APP_ID. It sets the flag only once the
     * WeChat app is found installed, so after a failed check the next payment creates and
     * registers the API again.
     */
    private void registerWechat(String appId) {
        if (!isRegisterWechat) {
            ApiConfig.WECHAT_APP_ID = appId;
            mWechat = WXAPIFactory.createWXAPI(this, appId, true);
            mWechat.registerApp(appId);
            // On return here, mWechat is already created, so getWeixinInfoSucc still sends the
            // request after this toast.
            if (!mWechat.isWXAppInstalled()) {
                ToastUtils.makeBottomCustomText(GoodsDetailsActivity.this, "安装微信后才能购买哦", Toast.LENGTH_SHORT).show();
                return;
            }
            isRegisterWechat = true;
        }
    }
}
