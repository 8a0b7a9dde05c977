/*
 * Shows the user's consumption records in a paged grid that ConsumeRecordPresenter fills. A pull
 * from the top reloads from cursor 0, and a pull from the bottom asks for the next page when the
 * list is near its end. Both paths end in loadData, which lets only one request run at a time by
 * checking isLoading. The presenter replies through getCustomerSucc, which replaces or extends the
 * shared data list, stores the next cursor and hasMore, and refreshes the adapter, or through
 * getCustomerFailed.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.model.DeliveryRemind;
import qsbk.app.millionaire.model.RemindNotice;
import qsbk.app.millionaire.presenter.ConsumeRecordPresenter;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.toast.AppToast;
import qsbk.app.millionaire.view.customer.CustomerListener;
import qsbk.app.millionaire.view.widget.refresh.SwipeRefreshLayoutBoth;

public class ConsumeRecordActivity extends BaseSystemBarTintActivity implements CustomerListener {
    /**
     * Row list shared with mHomeAdapter; it is changed in place, and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Object> data = new ArrayList<>();
    private ImageView barBack;
    private ImageView barClose;
    private LinearLayout barLeft;
    private TextView barTitle;
    private RecyclerView mRecyclerView;

    protected MillionaireAdapter mHomeAdapter;

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;

    protected GridLayoutManager mGridLayoutManager;
    private ConsumeRecordPresenter presenter;
    /**
     * Paging cursor sent to the presenter; 0 asks for the first page, and each success stores the
     * cursor returned with that page.
     */
    private long cid = 0;
    protected boolean isLoading = false;
    /**
     * Set from each reply; once it is false, a bottom pull shows a toast instead of sending a
     * request.
     */
    protected boolean hasMore = true;

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    private void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barTitle.setText("消费明细（近三月）");
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ConsumeRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_record);
        initBar();
        presenter = new ConsumeRecordPresenter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mHomeAdapter = new MillionaireAdapter(data, this, MillionaireAdapter.TYPE_CONSUMERECORDACTIVITY);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.RefreshDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.RefreshDirection.TOP) {
                    ConsumeRecordActivity.this.onRefresh();
                } else if (direction == SwipeRefreshLayoutBoth.RefreshDirection.BOTTOM) {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }

            }
        });
        // Six spans per row, vertical, not reversed.
        mGridLayoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        // The first page is requested as soon as the screen is built.
        onRefresh();


    }

    private void onRefresh() {
        // A cid of 0 also makes getCustomerSucc clear the old rows when the reply arrives. While a
        // page is still loading the refresh is dropped and the cursor kept for that page's reply.
        if (!isLoading) {
            cid = 0;
        }
        loadData();
    }

    /**
     * Only entry point for requests; while one is outstanding the call is dropped, and the spinner
     * stops only when that request's callback runs.
     */
    private void loadData() {
        if (!isLoading) {
            isLoading = true;
            presenter.getCustomerInfo(cid);
        }
    }

    private void onLoadMore() {
        if (hasMore) {
            loadData();
        } else {
            ToastUtils.makeBottomCustomText(ConsumeRecordActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Loads more only when the visible part ends within six items of the list end. For example,
     * with first 20, 5 visible and 30 items, 25 >= 24 loads; with first 10, 15 < 24 and only the
     * spinner stops.
     */
    protected void doLoadMore() {
        int firstVisibleItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = mGridLayoutManager.getChildCount();
        int totalItemCount = mGridLayoutManager.getItemCount();
        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 6) {
            onLoadMore();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * cid is left unchanged, so the next pull asks for the same page again.
     */
    @Override
    public void getCustomerFailed(int code, String message) {
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        AppToast.Short(message);
    }

    @Override
    public void getCustomerSucc(long cid, boolean hasMore, ArrayList<BeanBill> beans) {
        mSwipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        // Checks the old cursor: 0 means this reply is a first page or a refresh, so the old rows
        // are dropped before the new ones are added.
        if (this.cid == 0) {
            data.clear();
        }
        this.cid = cid;
        this.hasMore = hasMore;
        // A first page with no rows and no further pages shows a single DeliveryRemind placeholder
        // instead of an empty list.
        if (cid == 0 && !hasMore && (beans == null || beans.size() == 0)) {
            data.add(new DeliveryRemind("没有更多记录了..."));
        } else {
            data.addAll(beans);
            // The last page gets a RemindNotice footer; with hasMore false no further page is
            // requested, so the footer stays last.
            if(!hasMore){
                data.add(new RemindNotice("没有更多记录了..."));
            }
        }
        mHomeAdapter.notifyDataSetChanged();

    }
}
