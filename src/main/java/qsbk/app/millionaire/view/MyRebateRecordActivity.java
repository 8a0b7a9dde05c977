/*
 * Shows the detailed rebate record as a paged list driven by a cursor. cid holds the cursor
 * returned with the last successful page, and 0 means start over. onRefresh resets it, loadData
 * sends it through MyRebatePresenter with isLoading blocking overlapping requests, and
 * getMyRebateSucc stores the next cursor and hasMore. More pages are requested by pulling up at
 * the bottom of SwipeRefreshLayoutBoth or by scrolling down near the end, and both paths go
 * through doLoadMore and onLoadMore. An empty first result hides the header and shows an
 * empty-state row, while the last page ends with a no-more notice.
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
import qsbk.app.millionaire.model.RemindNotice;
import qsbk.app.millionaire.model.Rebate;
import qsbk.app.millionaire.model.RebateRemind;
import qsbk.app.millionaire.presenter.MyRebatePresenter;
import qsbk.app.millionaire.utils.LogUtil;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.rebate.RebateListener;
import qsbk.app.millionaire.view.widget.refresh.SwipeRefreshLayoutBoth;

public class MyRebateRecordActivity extends BaseSystemBarTintActivity implements RebateListener {

    private LinearLayout barLeft;
    private ImageView barBack;
    private TextView barTitle;
    private ImageView barClose;
    private LinearLayout headLin;

    private RecyclerView mRecyclerView;
    protected GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;

    /**
     * Mixed item list shared with the adapter: Rebate rows plus the status rows that
     * getMyRebateSucc appends.
     */
    private ArrayList<Object> data = new ArrayList<>();
    protected boolean isLoading = false;
    protected boolean hasMore = true;
    protected MillionaireAdapter mHomeAdapter;
    private MyRebatePresenter presenter;
    /**
     * Paging cursor: 0 requests the first page and makes the next success clear the list;
     * otherwise it holds the clientCid from the last reply.
     */
    private long cid = 0l;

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
        barTitle.setText("佣金明细");
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public static void launch(Context context) {
        context.startActivity(new Intent(context, MyRebateRecordActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rebate_record);
        initBar();
        headLin = (LinearLayout) findViewById(R.id.head_lin);
        presenter = new MyRebatePresenter(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mHomeAdapter = new MillionaireAdapter(data, this, 2);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) findViewById(R.id.refresher);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.RefreshDirection direction) {
                // A top pull restarts from the first page. A bottom pull loads more only when no
                // request is running; otherwise the spinner is left for the running request's
                // callback to stop.
                if (direction == SwipeRefreshLayoutBoth.RefreshDirection.TOP) {
                    MyRebateRecordActivity.this.onRefresh();
                } else if (direction == SwipeRefreshLayoutBoth.RefreshDirection.BOTTOM) {
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });
        mGridLayoutManager = new GridLayoutManager(this, 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0), with more pages available and nothing in flight,
                // can trigger a page load.
                if (!isLoading && hasMore && dy > 0) {
                    doLoadMore();
                }
            }
        });

        // The first page is requested as soon as the views and listeners are in place.
        onRefresh();
    }

    /**
     * Resetting cid makes the next successful response clear the list instead of appending to it.
     * While a page is still loading the refresh is dropped and the cursor kept for that page's reply.
     */
    private void onRefresh() {
        if (!isLoading) {
            cid = 0l;
        }
        loadData();
    }

    /**
     * Single entry point for requests; returning early while isLoading is true keeps at most one
     * request in flight, so a second trigger cannot fetch the same cursor twice.
     */
    private void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        presenter.getMyRebate(cid, 1, 20);
    }

    private void onLoadMore() {
        if (hasMore) {
            loadData();
        } else {
            // With no pages left the bottom pull is ended here, since no reply will arrive to stop
            // the spinner.
            ToastUtils.makeBottomCustomText(this, "没有更多数据了", Toast.LENGTH_SHORT).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Loads more only when the last visible item is within six of the end: with 40 items, 8
     * visible children and the first visible at 27, 27 + 8 = 35 >= 34 and it loads; with the first
     * visible at 20, 28 < 34 and only the spinner is stopped.
     */
    protected void doLoadMore() {
        int childs = mGridLayoutManager.getChildCount();
        int itemNum = mGridLayoutManager.getItemCount();
        int firstPosition = mGridLayoutManager.findFirstVisibleItemPosition();

        if (childs + firstPosition >= itemNum - 6) {
            LogUtil.e("load more");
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

    @Override
    public void getMyRebateSucc(ArrayList<Rebate> rebates, double addRebateValue, String addRebateDes, double rebateValue, String rebateDes, double totalValue, String totalRebateDes, int rank, boolean more, long clientCid) {
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        // cid is still 0 only for the reply to a first-page request, so only that reply replaces
        // the list; later pages are appended.
        if (cid == 0) {
            data.clear();
        }
        cid = clientCid;
        hasMore = more;
        // The empty state needs a zero cursor, no more pages and no rows all at once; any other
        // reply shows the header and appends rows, and a final page (more false) ends with a
        // no-more notice.
        if (clientCid == 0 && !more && (null == rebates || rebates.size() == 0)) {
            headLin.setVisibility(View.GONE);
            RebateRemind remind = new RebateRemind("还没有佣金记录...");
            remind.type = 1;
            data.add(remind);
        } else {
            headLin.setVisibility(View.VISIBLE);
            data.addAll(rebates);
            if (!more) {
                RemindNotice notice = new RemindNotice("没有更多了...");
                notice.type = 1;
                data.add(notice);
            }
        }
        mHomeAdapter.notifyDataSetChanged();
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


}
