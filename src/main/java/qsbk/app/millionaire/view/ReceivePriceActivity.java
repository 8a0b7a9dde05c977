/*
 * Shows the details of one prize order, laid out by a numeric type passed in the launch intent (0
 * to 3, per the class comment). onCreate reads cid, type and the ExchangeOrder extra, builds the
 * rows that type needs, then asks ReceivePricePresenter for the order; the presenter answers
 * through the CardPriceListener methods. Types 0 to 2 fill phone, receiver, address, courier and
 * status text. Type 3 lists one PswItem per card and, on a card tap, requests the card list and
 * rebuilds the items from it. isLoading is shared by both requests, so card taps start nothing
 * while a request is pending.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.ChargeCard;
import qsbk.app.millionaire.model.ExchangeOrder;
import qsbk.app.millionaire.presenter.ReceivePricePresenter;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.invite.MyPriceFragment;
import qsbk.app.millionaire.view.exchange.CardPriceListener;
import qsbk.app.millionaire.view.widget.PswItem;

/**
 * type:
 * 0  实物
 * 1  话费
 * 2  q币
 * 3  卡券
 */


public class ReceivePriceActivity extends BaseSystemBarTintActivity implements CardPriceListener {
    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    private LinearLayout barLeft;
    private ImageView barBack, barClose;
    private TextView barTitle;

    private void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        // The title depends on the global ApiConfig.is_test flag, not on type.
        if (ApiConfig.is_test)
            barTitle.setText("购买记录");
        else
            barTitle.setText("领取奖品");
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * This overload passes no extras, so cid and type fall back to -1 and onCreate finishes the
     * screen at once.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ReceivePriceActivity.class);
        context.startActivity(intent);
    }

    private ReceivePricePresenter presenter;
    private long cid;
    private int type;
    private ExchangeOrder price;

    public static void launch(Context context, long cid, int type, ExchangeOrder price) {
        Intent intent = new Intent(context, ReceivePriceActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("cid", cid);
        intent.putExtra("price", price);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_price);
        presenter = new ReceivePricePresenter(this);
        // The -1 defaults mark a missing extra; price stays null if no order was passed.
        cid = getIntent().getLongExtra("cid", -1);
        type = getIntent().getIntExtra("type", -1);
        price = (ExchangeOrder) getIntent().getSerializableExtra("price");
        // Bail out before any view lookup or request when cid or type is missing or negative;
        // presenter is already created but never used.
        if (cid < 0 || type < 0) {
            finish();
            return;
        }
        initBar();
        initWidget();
        // Set before the first request; getPriceSucc or getPriceError clears it.
        isLoading = true;
        presenter.getMyPrice(cid);
    }

    private LinearLayout contentLin, courseLin, pswLin;
    private RelativeLayout receiverRel, phoneRel, addressRel, companyRel, companyNumRel;
    private TextView receiverDesc, receiverInfo, phoneDesc, phoneInfo, addressDesc, addressInfo, companyDesc, companyInfo, companyNumDesc, companyNumInfo, confirm, remind, getCardRemind;

    private void initWidget() {
        contentLin = (LinearLayout) findViewById(R.id.content_lin);
        receiverRel = (RelativeLayout) findViewById(R.id.receiver);
        receiverDesc = (TextView) receiverRel.findViewById(R.id.desc);
        receiverInfo = (TextView) receiverRel.findViewById(R.id.info);
        phoneRel = (RelativeLayout) findViewById(R.id.phone);
        phoneDesc = (TextView) phoneRel.findViewById(R.id.desc);
        phoneInfo = (TextView) phoneRel.findViewById(R.id.info);
        addressRel = (RelativeLayout) findViewById(R.id.address);
        addressDesc = (TextView) addressRel.findViewById(R.id.desc);
        addressInfo = (TextView) addressRel.findViewById(R.id.info);
        courseLin = (LinearLayout) findViewById(R.id.course_lin);
        companyRel = (RelativeLayout) findViewById(R.id.company);
        companyDesc = (TextView) companyRel.findViewById(R.id.desc);
        companyInfo = (TextView) companyRel.findViewById(R.id.info);
        companyNumRel = (RelativeLayout) findViewById(R.id.num);
        companyNumDesc = (TextView) companyNumRel.findViewById(R.id.desc);
        companyNumInfo = (TextView) companyNumRel.findViewById(R.id.info);
        confirm = (TextView) findViewById(R.id.confirm);

        remind = (TextView) findViewById(R.id.remind);
        pswLin = (LinearLayout) findViewById(R.id.psw_lin);
        getCardRemind = (TextView) findViewById(R.id.get_card_remind);

        // Types 1 and 2 show only the phone row and the status button. Type 0 adds the receiver,
        // address and courier rows. Type 3 shows the reminder and card list instead. Any other
        // non-negative type keeps the layout's defaults.
        if (type == 1 || type == 2) {
            contentLin.setVisibility(View.VISIBLE);
            receiverRel.setVisibility(View.GONE);
            phoneRel.setVisibility(View.VISIBLE);
            addressRel.setVisibility(View.GONE);
            confirm.setVisibility(View.VISIBLE);
            getCardRemind.setVisibility(View.GONE);

            phoneDesc.setText("充值电话");
        } else if (type == 0) {
            contentLin.setVisibility(View.VISIBLE);
            receiverRel.setVisibility(View.VISIBLE);
            phoneRel.setVisibility(View.VISIBLE);
            addressRel.setVisibility(View.VISIBLE);
            confirm.setVisibility(View.VISIBLE);
            getCardRemind.setVisibility(View.GONE);

            phoneDesc.setText("充值电话");
            receiverDesc.setText("收货人");
            addressDesc.setText("收货地址");

            // courseLin starts hidden; getPriceSucc shows it only when the order has a courier
            // company.
            courseLin.setVisibility(View.GONE);
            companyRel.setVisibility(View.VISIBLE);
            companyDesc.setText("快递公司");
            companyNumRel.setVisibility(View.VISIBLE);
            companyNumDesc.setText("快递单号");
        } else if (type == 3) {
            remind.setVisibility(View.VISIBLE);
            pswLin.setVisibility(View.VISIBLE);
            getCardRemind.setVisibility(View.VISIBLE);
            SpannableString spannableString = new SpannableString("您已成功领取卡密。请勿将卡密泄露给任何人，并尽快使用。长按即可复制卡号、密码 查看使用说明");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF42597C);
            // Colours the last 6 characters, the tail of the reminder. The click listener below
            // covers the whole text view, not just those characters.
            spannableString.setSpan(foregroundColorSpan, spannableString.length() - 6, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            remind.setText(spannableString);
            remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the price field from the launch intent, not the order returned by the
                    // presenter; nothing opens when use_desc_url is empty.
                    if (!TextUtils.isEmpty(price.goods.use_desc_url))
                        BaseWebActivity.launch(v.getContext(), price.goods.use_desc_url);
                }
            });
        }
    }

    private boolean isLoading = false;

    @Override
    public void getPriceError(int errorCode, String message) {
        isLoading = false;
        ToastUtils.makeBottomCustomText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getPriceSucc(ExchangeOrder price) {
        // Set on every successful load, before any type check.
        MyPriceFragment.shouldRefresh = true;
        isLoading = false;
        // The parameter price shadows the field here, so the views are filled from the presenter's
        // order while the field keeps the intent's copy.
        if (type == 1 || type == 2) {
            // Concatenating with a string turns tel into text, whatever its field type.
            phoneInfo.setText("" + price.tel);
            confirm.setText(price.status_desc);
        } else if (type == 0) {
            phoneInfo.setText("" + price.tel);
            receiverInfo.setText(price.receiver);
            addressInfo.setText(price.address);
            if (TextUtils.isEmpty(price.company)) {
                courseLin.setVisibility(View.GONE);
            } else {
                courseLin.setVisibility(View.VISIBLE);
                companyInfo.setText(price.company);
                companyNumInfo.setText(price.express_num);
            }
            confirm.setText(price.status_desc);
        } else if (type == 3) {
            ArrayList<ChargeCard> cards = price.cards;
            // Items are appended without clearing pswLin, and each gets its list index as its view
            // id, so the ids run from 0 to size - 1.
            for (int i = 0; i < cards.size(); i++) {
                PswItem item = new PswItem(this);
                item.setId(i);
                item.set(cards.get(i), new PswItem.OnPswClickListener() {
                    @Override
                    public void onClick() {
                        // isLoading drops taps while a request is in flight; getCardListSucc or
                        // getCardListError clears it.
                        if (!isLoading) {
                            isLoading = true;
                            presenter.getCardList(cid);
                        }
                    }
                });
                pswLin.addView(item);
            }
        }
    }

    @Override
    public void getCardListError(int errorCode, String message) {
        isLoading = false;
        ToastUtils.makeBottomCustomText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getCardListSucc(ArrayList<ChargeCard> list) {
        isLoading = false;
        // A null or empty answer keeps the current items. Otherwise they are replaced, and the new
        // items' tap listener does nothing, so no further reload can start from them.
        if (list != null && list.size() != 0) {
            pswLin.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                PswItem item = new PswItem(this);
                item.setId(i);
                item.set(list.get(i), new PswItem.OnPswClickListener() {
                    @Override
                    public void onClick() {

                    }
                });
                pswLin.addView(item);
            }
        }
    }
}
