/*
 * Shows a paged grid of the user's members with pull to refresh, sorted by employee_fee or by time
 * depending on the selected filter tab. A pull from the top resets to page 1, and a pull from the
 * bottom asks for the next page when the list is near its end. Both go through loadData, which
 * sets isLoading and asks MyMemberPresenter for a page; getMyMemberSucc or getMyMemberFailed
 * clears isLoading again. The success callback rebuilds the shared data list that
 * MillionaireAdapter renders: on page 1 an optional stats header and a filter row, then members,
 * then an end notice or an empty notice. A host activity that implements BannerListener receives
 * page-1 banners and a flag when the member total differs from the last stored one.
 */
package qsbk.app.millionaire.view.invite;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.ExchangeRemind;
import qsbk.app.millionaire.model.Member;
import qsbk.app.millionaire.model.RemindNotice;
import qsbk.app.millionaire.model.SpreadFilter;
import qsbk.app.millionaire.model.SpreadStats;
import qsbk.app.millionaire.presenter.MyMemberPresenter;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.view.member.MemberListener;
import qsbk.app.millionaire.view.widget.refresh.SwipeRefreshLayoutBoth;

/**
 * Acts as the filter row's click listener, registered on the adapter, and as the presenter's
 * MemberListener.
 */
public class MemberListFragment extends BaseFragment implements SpreadFilter.OnItemClickListener, MemberListener{

    /**
     * Preferences key under which the member total from the last page-1 load is kept;
     * MyInfoFragment removes it on logout.
     */
    public static final String UPDATE_TIME_STR = "update_time_str";
    public static final int TYPE_TOTAL = 0;
    public static final int TYPE_NEWER = 1;
    /**
     * The selected tab; it is sent with each request and compared with the type passed back, so
     * responses for a tab that is no longer selected are dropped.
     */
    public int type = TYPE_TOTAL;

    private RecyclerView mRecyclerView;
    protected MillionaireAdapter mHomeAdapter;
    /**
     * Mixed rows for the adapter: SpreadStats, SpreadFilter, Member, RemindNotice and
     * ExchangeRemind objects. The adapter is built on this same list, so it is changed in place
     * and never replaced.
     */
    private ArrayList<Object> data = new ArrayList<>();

    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    protected GridLayoutManager mGridLayoutManager;

    public BannerListener listenner;

    protected View view;

    private MyMemberPresenter presenter;
    /**
     * Page size sent with every request.
     */
    public static int count = 20;
    /**
     * Set by loadData and cleared by either presenter callback or a tab switch; while true,
     * loadData and bottom pulls start nothing.
     */
    protected boolean isLoading = false;
    protected boolean hasMore = true;
    /**
     * Page number, starting at 1; the success callback overwrites it with the page the presenter
     * reports.
     */
    private int page = 1;
    private String orderby;
    private ArrayList<Object> newData = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the fragment's view is recreated. A reused view is first
        // detached from its old parent, because Android will not add a view that already has a
        // parent.
        if (view == null) {
            initView(inflater, container);
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        return view;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.layout_my_member, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mHomeAdapter = new MillionaireAdapter(data, getActivity());
        mHomeAdapter.setMySpreadTtileClickListenner(this);
        mSwipeRefreshLayout = (SwipeRefreshLayoutBoth) view.findViewById(R.id.refresher);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.RefreshDirection direction) {
                if (direction == SwipeRefreshLayoutBoth.RefreshDirection.TOP) {
                    MemberListFragment.this.onRefresh();
                } else if (direction == SwipeRefreshLayoutBoth.RefreshDirection.BOTTOM){
                    // A bottom pull that arrives during a load starts no request.
                    if (!isLoading) {
                        doLoadMore();
                    }
                }
            }
        });
        mGridLayoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        presenter = new MyMemberPresenter(this);
        // The first page is requested as soon as the views exist.
        onRefresh();
    }

    private void onRefresh() {
        page = 1;
        loadData();

    }

    private void loadData() {
        if (!isLoading) {
            isLoading = true;
            // TYPE_TOTAL sorts by employee_fee and TYPE_NEWER by time; any other type reuses the
            // previous orderby.
            if (type == TYPE_TOTAL) {
                orderby = "employee_fee";
            } else if (type == TYPE_NEWER) {
                orderby = "time";
            }
            presenter.getMyMember(page, orderby, count, type);
        }
    }
    private void onLoadMore() {
        // The page is advanced before the request, and getMyMemberFailed steps it back if the
        // request fails. With no further pages, the bottom pull only shows a message and stops the
        // spinner.
        if (hasMore) {
            page++;
            loadData();
        } else {
            ToastUtils.makeBottomCustomText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void doLoadMore() {
        // Example: with 10 children laid out, the first visible item at position 25 and 40 items
        // in all, 35 >= 34, so the next page is requested. With the first visible item at 10, 20 <
        // 34, so only the spinner is stopped.
        int visibleItemCount = mGridLayoutManager.getChildCount();
        int totalItemCount = mGridLayoutManager.getItemCount();
        int pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();
        // only load the next page when the list is scrolled near its end
        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 6)) {
            onLoadMore();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Banner and new-member callbacks go only to an activity that implements BannerListener;
        // otherwise listenner stays null and the calls are skipped.
        if (activity instanceof BannerListener) {
            listenner = (BannerListener) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(int type) {
        // Only a switch to the other tab acts; tapping the current tab does nothing. isLoading is
        // cleared so that a request still in flight does not block the new tab's request, and the
        // type check in the callbacks then drops the old answer.
        if (type == TYPE_TOTAL && this.type == TYPE_NEWER) {
            if (isLoading) {
                isLoading = false;
            }
            mSwipeRefreshLayout.setRefreshing(false);
            this.type = type;
            onRefresh();
        } else if (type == TYPE_NEWER && this.type == TYPE_TOTAL) {
            if (isLoading) {
                isLoading = false;
            }
            mSwipeRefreshLayout.setRefreshing(false);
            this.type = type;
            onRefresh();
        }
    }

    @Override
    public void getMyMemberSucc(int type, int page, boolean hasMore, SpreadStats spreadStats, BannerList bannerList, ArrayList<Member> newData) {
        // Responses for a tab that is no longer selected are ignored.
        if (this.type == type) {
            mSwipeRefreshLayout.setRefreshing(false);
            this.hasMore = hasMore;
            this.page = page;
            isLoading = false;
            // Page 1 rebuilds the list from scratch: the optional stats header, then the filter
            // row, then the members below them.
            if (page == 1) {
                data.clear();
                if (spreadStats != null) {
                    data.add(spreadStats);
                }
                data.add(new SpreadFilter());
                if (bannerList != null && bannerList.banners != null && bannerList.banners.size() > 0 && listenner != null) {
                    listenner.banner(bannerList);
                }
            }

            if (newData != null && newData.size() > 0) {
                data.addAll(newData);
                // The end notice follows the last page's members, so it stays at the bottom of the
                // list.
                if (!hasMore) {
                    data.add(new RemindNotice("没有更多了..."));
                }
                if (page == 1) {
                    // mark new members when the total differs from the last stored one
                    int storedTotal = PrefsManager.instance().getInt(UPDATE_TIME_STR, 0);
                    int total = spreadStats.total;
                    if (total != storedTotal) {
                        if (listenner != null) {
                            listenner.hasNewCircle(true);
                        }
                    }
                    // The total is stored after the comparison, so the same total does not raise
                    // hasNewCircle again on later page-1 loads.
                    PrefsManager.instance().putInt(UPDATE_TIME_STR, total);
                }
            } else {
                // Page 1 with no members shows a message for the current tab under the filter row;
                // an empty later page adds nothing.
                if (page == 1 && (newData == null || newData.size() == 0)) {
                    if (type == TYPE_TOTAL) {
                        data.add(new ExchangeRemind("还没有会员消费记录..."));
                    } else if (type == TYPE_NEWER) {
                        data.add(new ExchangeRemind("还没有会员加入进来..."));
                    }
                }
            }
            // The whole list is redrawn because rows may have been cleared and added again.
            mHomeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getMyMemberFailed(int type, int errorCode, String message) {
        if (this.type == type) {
            isLoading = false;
            // A failed next page is asked for again on the next pull.
            if (page > 1) {
                // Page 1 is never stepped below 1, so a failed refresh retries page 1.
                page--;
            }
            ToastUtils.makeBottomCustomText(getActivity(), message, Toast.LENGTH_SHORT).show();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Implemented by the host activity. banner receives the list from a page-1 response that has
     * banners, and hasNewCircle(true) is sent when the member total differs from the stored one.
     */
    public interface BannerListener {
        void banner(BannerList model);
        void hasNewCircle(boolean newCircle);
    }
}
