/*
 * Shows the user's rebate summary (current, newly added and total amounts, plus rank) and a list
 * of rebate entries loaded through MyRebatePresenter, which answers through the RebateListener
 * callbacks. initWidget wires the views, shows the explanation dialog on the first visit, marks a
 * load as running and sends the first request. Pull-to-refresh repeats the same request.
 * getMyRebateSucc rebuilds the whole list on each reply, while getMyRebateFailed only stops the
 * spinner and shows the error. Buttons open MySpreadActivity and ExchangeRebateActivity, and a
 * successful result from the exchange screen closes this one.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.Rebate;
import qsbk.app.millionaire.model.RebateRemind;
import qsbk.app.millionaire.model.Reminder;
import qsbk.app.millionaire.presenter.MyRebatePresenter;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.rebate.RebateListener;
import qsbk.app.millionaire.view.widget.ChargeDescDialog;

public class MyRebateActivity extends BaseSystemBarTintActivity implements RebateListener {

    /**
     * Preference key that records that the explanation dialog has already been shown
     * automatically.
     */
    public static final String SHOW_REBATE_REMIND = "_show_rebate_remind_";
    /**
     * Request code passed to ExchangeRebateActivity; onActivityResult matches on it so it reacts
     * only to that screen's result.
     */
    public static final int EXCHAGE_REBATE_REQUEST = 111;
    private LinearLayout helpLin;
    private TextView addRebate;
    private TextView totalRebate;
    private TextView rebate, rank, goToEarn, goToExchange;

    private RecyclerView mRecyclerView;
    protected GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView barBack;

    private ArrayList<Object> data = new ArrayList<>();
    protected boolean isLoading = false;
    protected boolean hasMore = true;
    protected MillionaireAdapter mHomeAdapter;
    private MyRebatePresenter presenter;
    private long cid = 0l;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyRebateActivity.class));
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

        // On KitKat and later the status bar is made translucent so the layout can draw beneath
        // it; older versions keep the normal bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_my_rebate);
        initWidget();
    }


    private void initWidget() {
        helpLin = (LinearLayout) findViewById(R.id.help_lin);
        rebate = (TextView) findViewById(R.id.num);
        addRebate = (TextView) findViewById(R.id.add_num);
        totalRebate = (TextView) findViewById(R.id.total_num);
        rank = (TextView) findViewById(R.id.rank);
        goToEarn = (TextView) findViewById(R.id.go_to_earn);
        goToEarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySpreadActivity.launch(v.getContext());
            }
        });
        goToExchange = (TextView) findViewById(R.id.go_to_exchange);
        goToExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExchangeRebateActivity.launch(MyRebateActivity.this, EXCHAGE_REBATE_REQUEST);
            }
        });
        helpLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemindDialog();
            }
        });
        barBack = (ImageView) findViewById(R.id.bar_back);
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresher);
        // The adapter holds this same list instance, so the callbacks edit data in place and then
        // notify the adapter rather than replacing it.
        mHomeAdapter = new MillionaireAdapter(data, this);
        mGridLayoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        // The flag is stored before the dialog opens, so later launches skip the automatic dialog
        // even if this one is closed at once; the help row still opens it on demand.
        boolean remindShown = PrefsManager.instance().getBoolean(SHOW_REBATE_REMIND, false);
        if (!remindShown) {
            PrefsManager.instance().putBoolean(SHOW_REBATE_REMIND, true);
            showRemindDialog();
        }
        // isLoading is raised before the first request and cleared again in both getMyRebateSucc
        // and getMyRebateFailed.
        isLoading = true;
        presenter = new MyRebatePresenter(this);
        presenter.getMyRebate(cid, 0, 10);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh sends the same arguments as the first load, since cid is only ever set
                // to 0 here, so it fetches the list afresh rather than a further page.
                presenter.getMyRebate(cid, 0, 10);
            }
        });

    }

    /**
     * Inflates a new dialog layout on every call, so each call shows a fresh dialog; the close
     * icon and the go button both dismiss it, and the go button first opens MySpreadActivity.
     */
    public void showRemindDialog() {
        View view = View.inflate(this, R.layout.dialog_rebate_remind, null);
        final ChargeDescDialog dialog = new ChargeDescDialog(this, 0, 0, view, R.style.rebate_bg);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The window background is made transparent so only the inflated layout's own background
        // is visible around the content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView head1 = (TextView) view.findViewById(R.id.head_des_1);
        // The text embeds the two commission percentages from AppConfigManager: the first for a
        // friend's own spending, the second for spending by the friends that friend invited.
        head1.setText("分享专属链接邀请好友下载拼百万，好友每次消费拼豆，你都能获得" + AppConfigManager.member_1_percent + "佣金奖励。" +
                "好友邀请的好友进行消费，你也可以的" + AppConfigManager.member_2_percent + "分成哦~");
        ImageView close = (ImageView) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView go = (TextView) view.findViewById(R.id.go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySpreadActivity.launch(v.getContext());
                dialog.dismiss();
            }
        });
    }


    @Override
    public void getMyRebateSucc(ArrayList<Rebate> rebates, double addRebateValue, String addRebateDes, double rebateValue, String rebateDes, double totalValue, String totalRebateDes, int rankValue, boolean more, long clientCid) {
        cid = 0l;
        hasMore = false;
        rebate.setText(rebateDes);
        addRebate.setText(addRebateDes);
        totalRebate.setText(totalRebateDes);
        // A negative rank means the user is not ranked, and a fixed label replaces the number;
        // zero and above are shown as digits, e.g. 5 becomes "5".
        if (rankValue < 0) {
            rank.setText("未上榜");
        } else {
            rank.setText(rankValue + "");
        }
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        // The list is rebuilt from scratch on every success, so a refresh never duplicates
        // entries.
        data.clear();
        // A non-empty result is followed by one Reminder footer row; a null or empty result
        // becomes a single RebateRemind of type 0, so the list shows an empty-state row instead of
        // nothing.
        if (null != rebates && rebates.size() > 0) {
            data.addAll(rebates);
            Reminder reminder = new Reminder("");
            data.add(reminder);
            mHomeAdapter.notifyDataSetChanged();
        } else {
            RebateRemind remind = new RebateRemind("");
            remind.type = 0;
            data.add(remind);
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getMyRebateFailed(int errorNo, String errorDes) {
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        ToastUtils.makeBottomCustomText(this, errorDes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void exchangeRebateSucc() {

    }

    @Override
    public void exchangeRebateFailed(int errorNo, String errorDes) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed exchange closes this screen and asks MyInfoFragment to reload; a
        // cancelled exchange leaves the user here.
        if (requestCode == EXCHAGE_REBATE_REQUEST && resultCode == Activity.RESULT_OK) {
            MyInfoFragment.shouldRefresh = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh flag is also set on every destroy, so leaving this screen by any route makes
        // MyInfoFragment reload.
        MyInfoFragment.shouldRefresh = true;
    }
}
