/*
 * Shows the user's bean balance above two tabs that share one grid: a list of charge products and
 * the user's bean bill history. A BetPresenter fetches each list and reports back through the
 * BetCustomerListener callbacks. Each tab is fetched on its first selection and afterwards redrawn
 * from the cached list, which a loaded flag marks. setData copies the active tab's list into the
 * single data list the MillionaireAdapter was given. The type field decides whether an arriving
 * result is drawn, so a result for the tab not on screen is stored but not shown.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.presenter.BetPresenter;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.stat.PageTracker;
import qsbk.app.millionaire.view.customer.BetCustomerListener;

public class GetBetActivity extends BaseActivity implements MillionaireAdapter.ItemListener,BetCustomerListener{

    private ImageView mClose;
    private TextView num;
    private LinearLayout remindLin;
    private RecyclerView mRecyclerView;
    protected GridLayoutManager mGridLayoutManager;
    protected MillionaireAdapter mHomeAdapter;
    private TextView getBetTv,chargeDetailsTv;
    private LinearLayout head_lin;
    public static final int TYPE_CHARGE = 1;
    public static final int TYPE_CUSTOMRE = 2;
    /**
     * The active tab starts as the charge list, which matches the fetch that onCreate starts
     * through setData(true).
     */
    private int type = TYPE_CHARGE;
    /**
     * Tabs swap content by clearing and refilling this same list and then notifying the adapter
     * that was built with it.
     */
    private ArrayList<Object> data = new ArrayList<Object>();
    private BetPresenter presenter;
    private ArrayList<ChargeProduct> chargeInfos = new ArrayList<ChargeProduct>();
    private ArrayList<BeanBill> chargeDetailses = new ArrayList<BeanBill>();
    /**
     * Set only by the success callbacks; tab clicks read these flags to choose between redrawing
     * the cached list and fetching again.
     */
    private boolean chargeLoaded = false;
    private boolean billsLoaded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet_charge);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        presenter = new BetPresenter(this);
        mClose = (ImageView)findViewById(R.id.head);
        head_lin = (LinearLayout)findViewById(R.id.head_lin);
        num = (TextView)findViewById(R.id.bet_num);
        remindLin = (LinearLayout)findViewById(R.id.remind_lin);
        // setBean writes into num, so it has to run after num is looked up.
        setBean();
        getBetTv = (TextView)findViewById(R.id.get_bet_tv);
        chargeDetailsTv = (TextView)findViewById(R.id.charge_details);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        getBetTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the tab that is already active does nothing, so no second request is
                // made.
                if(type != TYPE_CHARGE){
                    type = TYPE_CHARGE;
                    if(chargeLoaded)
                        setData(false);
                    else
                        presenter.getBetInfo();
                }
            }
        });

        chargeDetailsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type != TYPE_CUSTOMRE){
                    type = TYPE_CUSTOMRE;
                    if(billsLoaded)
                        setData(false);
                    else
                        presenter.getCustomerInfo(0);
                }
            }
        });
        mHomeAdapter = new MillionaireAdapter(data, this,MillionaireAdapter.TYPE_GETBETACTIVITY);
        mHomeAdapter.setListenner(this);
        // The grid has six columns and scrolls vertically.
        mGridLayoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        // The close icon and the header area both just close the screen.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        head_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts the charge-list request; nothing is drawn until getBetSucc calls setData(false).
        setData(true);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, GetBetActivity.class);
        context.startActivity(intent);
        // overridePendingTransition exists only on Activity, so a launch from any other Context
        // keeps the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    public static void launch(Activity context,int requestCode) {
        Intent intent = new Intent(context, GetBetActivity.class);
        context.startActivityForResult(intent,requestCode);
        if (context instanceof Activity) {
            context.overridePendingTransition(0, 0);
        }
    }

    private void setBean(){
        // The label 我的拼豆： is 5 characters, so span 0–5 covers the label and 5–end the number. For
        // example, with 1200 beans the text is 我的拼豆：1200 (length 9), and the number spans
        // characters 5–9.
        SpannableString string = new SpannableString("我的拼豆："+PPApplication.mUser.bean);

        //前景色
        string.setSpan(new ForegroundColorSpan(0x99C1CAE9),0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The number gets its own colour and bold style; the label keeps the dimmer colour set
        // above.
        string.setSpan(new ForegroundColorSpan(0xFFFFAA1E),5,string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new StyleSpan(Typeface.BOLD), 5, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        num.setText(string);
    }

    /**
     * fetch true fetches the charge list from the presenter. False renders whichever tab is
     * active from the lists already held and restyles both tab buttons to match.
     */
    public void setData(boolean fetch){
        if(fetch) {
            presenter.getBetInfo();
        }else{
            if( type == TYPE_CHARGE) {
                // The charge tab never shows the empty-list reminder, even when the product list
                // is empty.
                remindLin.setVisibility(View.GONE);
                if(chargeInfos.size() >=0 ){
                    data.clear();
                    data.addAll(chargeInfos);
                    mHomeAdapter.notifyDataSetChanged();
                    // Tab backgrounds and text colours are set together with the content, so the
                    // highlighted button always matches the list being shown.
                    getBetTv.setBackgroundResource(R.drawable.get_bet_tv_bg);
                    chargeDetailsTv.setBackgroundResource(R.drawable.charge_details_tv_bg);
                    getBetTv.setTextColor(0x998EA0CA);
                    chargeDetailsTv.setTextColor(0xFF8EA0CA);
                }else{
                    presenter.getBetInfo();
                }

            }else if( type == TYPE_CUSTOMRE){

                if(chargeDetailses.size() >=0) {
                    data.clear();
                    // An empty bill history shows the reminder view and leaves the grid empty.
                    if(chargeDetailses.size() ==0){
                        remindLin.setVisibility(View.VISIBLE);
                    }else {
                        remindLin.setVisibility(View.GONE);
                        data.addAll(chargeDetailses);
                    }
                    mHomeAdapter.notifyDataSetChanged();
                    getBetTv.setBackgroundResource(R.drawable.get_bet_tv_bg_2);
                    chargeDetailsTv.setBackgroundResource(R.drawable.charge_details_tv_bg_2);
                    getBetTv.setTextColor(0xFF8EA0CA);
                    chargeDetailsTv.setTextColor(0x998EA0CA);
                }else{
                    presenter.getCustomerInfo(0);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void getBetSucc(ArrayList<ChargeProduct> products) {
        // Replaces the cached list with the one delivered. It is drawn only if the charge tab is
        // still active, because the user may have switched tabs while the request was pending.
        chargeLoaded = true;
        chargeInfos.clear();
        chargeInfos = products;
        if(type == TYPE_CHARGE)
            setData(false);
        // Re-reads the balance from PPApplication.mUser each time a charge list arrives.
        setBean();
    }

    @Override
    public void getBetFailed(int code, String msg) {
        // A failure only shows the message; chargeLoaded stays false and the grid keeps its
        // contents.
        ToastUtils.makeBottomCustomText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getCustomerSucc(ArrayList<BeanBill> bills) {
        // Same pattern as getBetSucc: cache first, then draw only if the bills tab is still the
        // one showing.
        billsLoaded = true;
        chargeDetailses.clear();
        chargeDetailses = bills;
        if(type == TYPE_CUSTOMRE)
            setData(false);
    }

    @Override
    public void getCustomerFailed(int code, String msg) {
        ToastUtils.makeBottomCustomText(this, msg, Toast.LENGTH_SHORT).show();
        // The charge list is still shown, so the bills tab can be tapped again to retry.
        type = TYPE_CHARGE;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter was given this activity as its listener, so it is told when the activity
        // is destroyed.
        presenter.onDestroy();
    }

    /**
     * Lets the adapter or presenter side close the screen through the listener interface.
     */
    @Override
    public void close() {
        finish();
    }

    @Override
    public void onGoodsRefresh() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.activityPageOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.acticityPageOnPause(this);
    }
}
