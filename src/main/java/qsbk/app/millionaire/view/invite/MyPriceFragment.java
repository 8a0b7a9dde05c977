/*
 * Shows a paged grid of the user's exchange orders for one category, loaded through a presenter
 * that replies via getPriceSucc or getPriceError. onCreateView builds the view or reuses it, then
 * calls onRefresh, which resets the cursor cid to 0 and asks the presenter for a page. A pull at
 * the bottom goes through doLoadMore and onLoadMore to fetch the next page from the stored cursor.
 * The isLoading flag allows one request at a time, and a cursor of 0 marks the next reply as a
 * first page that replaces the list.
 */
package qsbk.app.millionaire.view.invite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.DeliveryRemind;
import qsbk.app.millionaire.model.ExchangeOrder;
import qsbk.app.millionaire.model.RemindNotice;
import qsbk.app.millionaire.presenter.MyPricePresenter;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.ElapsedTimer;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.view.exchange.PriceListener;
import qsbk.app.millionaire.view.widget.refresh.SwipeRefreshLayoutBoth;

public class MyPriceFragment extends BaseFragment implements PriceListener {

    private MyPricePresenter presenter;

    protected View view;
    protected GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    protected MillionaireAdapter mHomeAdapter;
    /**
     * The adapter holds this same list object, so the callbacks change it in place and then call
     * notifyDataSetChanged.
     */
    private ArrayList<Object> data = new ArrayList<>();
    /**
     * Set in loadData and cleared only in the two presenter callbacks, so if neither callback
     * runs, every later load is blocked.
     */
    protected boolean isLoading = false;
    protected boolean hasMore = true;
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private LinearLayout loadLin;
    private LinearLayout errorLin;
    private TextView refresh;
    private ImageView loadingIcon;
    private RotateAnimation animation;
    /**
     * Paging cursor sent with each request; 0 means the first page, and each successful reply
     * replaces it with the reply's cursor.
     */
    private long cid;
    private static final long MIN_DELTA = 5 * 1000L;
    private ElapsedTimer timeDelta;
    /**
     * Static, so one flag is shared by every instance; onResume clears it, so only the first
     * instance to resume after it is set refreshes.
     */
    public static boolean shouldRefresh = false;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_PHONE_CHARGE = 2;
    public static final int TYPE_CHARGE_CARD = 3;

    private int type;
    private String categray;

    /**
     * Turns the numeric type into the category string sent to the presenter, e.g.
     * TYPE_PHONE_CHARGE (2) gives "charge"; any other value leaves the previous string, null at
     * first.
     */
    public void setCategray() {
        if (type == TYPE_ALL) {
            categray = "all";
        } else if (type == TYPE_GOODS) {
            categray = "real";
        } else if (type == TYPE_PHONE_CHARGE) {
            categray = "charge";
        } else if (type == TYPE_CHARGE_CARD) {
            categray = "card";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached across calls, so a reused view is first detached from its old parent;
        // a view can have only one parent, and adding it to the new container would otherwise
        // throw.
        if (view == null) {
            initView(inflater, container);
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        // With no data yet, the loading spinner is shown over the empty grid before refreshing;
        // offline, only the error panel is shown and nothing is requested.
        if (NetworkHelper.getInstance().isNetworkAvailable()) {
            if (data.size() == 0) {
                loadLin.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(animation);
                errorLin.setVisibility(View.GONE);
                onRefresh();
            } else {
                onRefresh();
            }
        } else {
            errorLin.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        presenter = new MyPricePresenter(this);
        // The arguments bundle must exist; a missing "type" key reads as 0, which is TYPE_ALL.
        type = getArguments().getInt("type");
        setCategray();
        view = inflater.inflate(R.layout.layout_my_price_fragment, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mHomeAdapter = new MillionaireAdapter(data, getActivity());
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) view.findViewById(R.id.refresher);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.RefreshDirection direction) {
                // A top pull always refreshes; a bottom pull is ignored while a request is in
                // flight.
                if (direction == SwipeRefreshLayoutBoth.RefreshDirection.TOP) {
                    MyPriceFragment.this.onRefresh();
                } else if (direction == SwipeRefreshLayoutBoth.RefreshDirection.BOTTOM && !isLoading) {
                    doLoadMore();
                }
            }
        });
        // The grid has 6 spans, and 6 is also the item distance used by doLoadMore to decide when
        // the end is near.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        loadLin = (LinearLayout) view.findViewById(R.id.loading_lin);
        errorLin = (LinearLayout) view.findViewById(R.id.error_lin);
        refresh = (TextView) view.findViewById(R.id.refresh);
        loadingIcon = (ImageView) view.findViewById(R.id.loading_icon);
        timeDelta = new ElapsedTimer();
        initAnim();
        loadingIcon.setAnimation(animation);
        // The retry button on the error panel shows the spinner again and restarts from the first
        // page.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorLin.setVisibility(View.GONE);
                loadLin.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(animation);
                loadConfig();
            }
        });

    }

    private void initAnim() {
        // One full turn around the icon's centre every 3 seconds, repeated until a callback calls
        // clearAnimation.
        animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
    }

    private void loadConfig() {
        onRefresh();
    }

    private void onRefresh() {
        // While a page is still loading the refresh is dropped, and the cursor is kept so that
        // page's reply is not taken for the first one.
        if (!isLoading) {
            cid = 0;
        }
        loadData();
    }


    /**
     * Asks for 20 items from the current cursor; this is a no-op while a request is already
     * pending.
     */
    private void loadData() {
        if (!isLoading) {
            isLoading = true;
            presenter.getMyPrice(cid, 20, categray);
        }
    }

    /**
     * hasMore comes from the last reply; when it is false, no request is made and the pull spinner
     * is stopped here instead.
     */
    private void onLoadMore() {
        //加载更多
        if (hasMore) {
            loadData();
        } else {
            ToastUtils.makeBottomCustomText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void doLoadMore() {
        final int visibleItemCount = mGridLayoutManager.getChildCount();
        final int totalItemCount = mGridLayoutManager.getItemCount();
        final int firstVisibleItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();

        // Loads only when the last visible item is within 6 of the end, e.g. 6 visible from
        // position 28 of 40 gives 34 >= 34, so it loads; otherwise the spinner is simply stopped.
        if (visibleItemCount + firstVisibleItemPosition >= totalItemCount - 6) {
            onLoadMore();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only shows the pull spinner and enables the layout; no data is requested here.
     */
    protected void forceRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading) {
                        mSwipeRefreshLayout.setRefreshing(true);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRefresh) {
            shouldRefresh = false;
            onRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void getPriceError(int errorCode, String error) {
        // The list is kept on failure; the error panel replaces the spinner only when nothing has
        // loaded yet.
        mSwipeRefreshLayout.setRefreshing(false);
        isLoading = false;
        ToastUtils.makeBottomCustomText(getActivity(), error, Toast.LENGTH_SHORT).show();
        if (data.size() <= 0) {
            errorLin.setVisibility(View.VISIBLE);
            loadLin.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        } else if (data.size() > 0) {
            errorLin.setVisibility(View.GONE);
            loadLin.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        }
    }

    @Override
    public void getPriceSucc(long reqCid, boolean reqHasMore, ArrayList<ExchangeOrder> reqData) {
        errorLin.setVisibility(View.GONE);
        loadLin.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        mSwipeRefreshLayout.setRefreshing(false);
        isLoading = false;


        // Must be checked before cid is overwritten: a cursor still at 0 means this reply answers
        // a refresh, so the old items are dropped.
        if (cid == 0) {
            data.clear();
        }
        cid = reqCid;
        hasMore = reqHasMore;
        // A first page that is empty with nothing more shows a single placeholder row, and
        // ApiConfig.is_test picks its text.
        if (reqCid == 0 && !reqHasMore && (reqData == null || reqData.size() == 0)) {
            if (ApiConfig.is_test) {
                data.add(new DeliveryRemind("还没有购买记录..."));
            } else {
                data.add(new DeliveryRemind("还没有抽到奖品..."));
            }
        } else {
            data.addAll(reqData);
            // On the last page, an end-of-list marker row is appended after the items.
            if (!reqHasMore) {
                data.add(new RemindNotice("没有更多商品了..."));
            }
        }
        mHomeAdapter.notifyDataSetChanged();
    }

}
