/*
 * Shows a scrolling home screen whose sections (banner, winners, recommendations, missions and a
 * trailing help item) come from HomePresenter through the GoodsListener callbacks. onCreateView
 * builds the view once through initView, switches the top bar between its logged-in and logged-out
 * widgets from PPApplication.mUser, and starts presenter.load(page) when a network is available.
 * getGoodsSucc and getGoodsFailed then rebuild or keep the shared data list that
 * MillionaireAdapter draws, and hide the loader, error panel and swipe spinner. isLoading marks a
 * request in flight, while the static shouldRefresh flag lets other code ask for a reload on the
 * next resume or visibility change. Scrolling darkens the top bar in steps as the list moves past
 * the banner.
 */
package qsbk.app.millionaire.view.invite;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.adapter.MillionaireAdapter;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.SerializableModel;
import qsbk.app.millionaire.model.HomeWinnerInfo;
import qsbk.app.millionaire.model.Mission;
import qsbk.app.millionaire.model.MissionList;
import qsbk.app.millionaire.model.RecommendList;
import qsbk.app.millionaire.presenter.HomePresenter;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ElapsedTimer;
import qsbk.app.millionaire.utils.JumpHelper;
import qsbk.app.millionaire.utils.ScreenUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MainActivity;
import qsbk.app.millionaire.view.goods.GoodsListener;
import qsbk.app.millionaire.view.widget.MissionItem;

/**
 * Relies on its host being MainActivity, since two click handlers cast getActivity() to it.
 */
public class HomeFragment extends BaseFragment implements GoodsListener {

    /**
     * Cached root view, kept across onCreateView calls so the list and its data survive the
     * fragment's view being recreated.
     */
    protected View view;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected MillionaireAdapter mHomeAdapter;
    protected GridLayoutManager mGridLayoutManager;
    private RelativeLayout actionBar;
    private HomePresenter presenter;
    /**
     * Shared with MillionaireAdapter, which is built on this same list, so every change here must
     * be followed by notifyDataSetChanged.
     */
    private ArrayList<Object> data = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; onResume and setUserVisibleHint consume it by
     * clearing it before they reload.
     */
    public static boolean shouldRefresh = false;
    /**
     * Set before each load and cleared only in getGoodsSucc and getGoodsFailed; forceRefresh skips
     * its load while it is true.
     */
    protected boolean isLoading = false;
    private LinearLayout loadLin;
    private LinearLayout errorLin;
    private ImageView loadingIcon;
    private ElapsedTimer timeDelta;
    private RotateAnimation animation;

    /**
     * Passed to every presenter.load call and never changed in this class, so each reload asks for
     * the same page.
     */
    int page = 1;
    private TextView refresh;
    private BannerList homeBanner;
    private HomeWinnerInfo homeWinnerInfo;
    private RecommendList recommendList;
    private MissionList missionList;
    private SerializableModel homeHelp;
    private RelativeLayout loginRel;
    private TextView howTv;
    private TextView loginTv;
    boolean hasMore = true;
    /**
     * Pixel height that the scroll listener uses as the full range for fading the top bar.
     */
    private int bannerHeight;
    private TextView exchangeTv;
    private ImageView chargeIv;
    private ImageView betIv;
    private TextView betTv;

    public String getUrl() {
        return "";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Only the first call inflates. Later calls reuse the cached view and first detach it from
        // its old parent, because a View with a parent cannot be added to another container.
        if (view == null) {
            initView(inflater, container);
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }
        // Checked on every view creation, so logging in or out while the view was gone is shown at
        // once.
        if (PPApplication.mUser != null) {
            showLogigItem();
        } else {
            clearLoginItem();
        }
        if (NetworkHelper.getInstance().isNetworkAvailable()) {
            // With nothing shown yet, the full-screen spinner covers the empty list. Otherwise the
            // old sections stay visible while the reload runs in the background.
            if (data.size() == 0) {
                isLoading = true;
                loadLin.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(animation);
                errorLin.setVisibility(View.GONE);
                presenter.load(page);
            } else {
                isLoading = true;
                presenter.load(page);
            }
        } else {
            // With no network, no request is made and the error panel's refresh button is the way
            // to retry.
            errorLin.setVisibility(View.VISIBLE);
        }
        return view;
    }


    private void initAnim() {

        // Pivots of 0.5 relative to the icon itself spin it about its own
        // centre. Ending at 359 rather than 360 avoids drawing the same angle twice when the
        // infinite repeat restarts at 0.
        animation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // Taken with 0 to 359 degrees, this gives one slow turn per second, repeated until
        // clearAnimation is called.
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);

    }


    /**
     * Must run before any other method touches the widgets, since they are all looked up here; in
     * particular the presenter is created here before any load call.
     */
    public void initView(LayoutInflater inflater, final ViewGroup container) {
        view = inflater.inflate(R.layout.layout_home_fragment, container, false);
        actionBar = (RelativeLayout) view.findViewById(R.id.action_bar);
        presenter = new HomePresenter(this);
        // On KitKat and later, the bar is pushed down by the status bar height, on the assumption
        // that the content draws under a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            actionBar.setLayoutParams(layoutParams);
        }
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresher);
        loginRel = (RelativeLayout) view.findViewById(R.id.login_item);
        howTv = (TextView) view.findViewById(R.id.how);
        loginTv = (TextView) view.findViewById(R.id.login_tv);
        exchangeTv = (TextView) view.findViewById(R.id.exchange);
        betIv = (ImageView) view.findViewById(R.id.bet_image);
        chargeIv = (ImageView) view.findViewById(R.id.charge);
        betTv = (TextView) view.findViewById(R.id.bet);
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.launch(getActivity());
            }
        });
        // Converts 110 dp to pixels. For example, at a density of 3.0 it gives 330 px.
        bannerHeight = (int) (110 * ScreenUtils.getDensity());
        mHomeAdapter = new MillionaireAdapter(data, getActivity());
        // take_award 0 opens the mission's link, and 1 claims the award, which needs a logged-in
        // user; any other value does nothing.
        mHomeAdapter.setMissionClickListenner(new MissionItem.OnMissionClickListener() {
            @Override
            public void onClick(Mission mission) {
                if (mission.take_award == 0) {
                    JumpHelper.jump(mission.linkType, mission.link, getActivity(), mission.gid);
                } else if (mission.take_award == 1) {
                    if (PPApplication.mUser != null) {
                        presenter.updateMission(mission);
                    } else {
                        LoginActivity.launch(getActivity());
                    }
                }
            }
        });
        // Vertical grid with six spans per row.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mHomeAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the list cannot scroll further up it is at the very top, so the bar returns
                // to its image background.
                if (!recyclerView.canScrollVertically(-1)) {
                    loginRel.setBackgroundResource(R.mipmap.bar_bg);
                    howTv.setTextColor(0xE6FFFFFF);
                } else {
                    // Each band of 5% of bannerHeight raises the dark background's alpha by about
                    // 0x0D. For example, with bannerHeight 330, a scrollY of 40 falls in the 10%
                    // to 15% band (33 to 49.5) and gets alpha 0x26.
                    int scrollY = mRecyclerView.computeVerticalScrollOffset();
                    if (scrollY > 0 && scrollY <= bannerHeight * 0.05) {
                        loginRel.setBackgroundColor(0x0D252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.05 && scrollY <= bannerHeight * 0.1) {
                        loginRel.setBackgroundColor(0x1A252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.1 && scrollY <= bannerHeight * 0.15) {
                        loginRel.setBackgroundColor(0x26252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.15 && scrollY <= bannerHeight * 0.2) {
                        loginRel.setBackgroundColor(0x33252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.2 && scrollY <= bannerHeight * 0.25) {
                        loginRel.setBackgroundColor(0x40252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.25 && scrollY <= bannerHeight * 0.3) {
                        loginRel.setBackgroundColor(0x4D252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.3 && scrollY <= bannerHeight * 0.35) {
                        loginRel.setBackgroundColor(0x59252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.35 && scrollY <= bannerHeight * 0.4) {
                        loginRel.setBackgroundColor(0x66252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.4 && scrollY <= bannerHeight * 0.45) {
                        loginRel.setBackgroundColor(0x73252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.45 && scrollY <= bannerHeight * 0.5) {
                        loginRel.setBackgroundColor(0x80252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.5 && scrollY <= bannerHeight * 0.55) {
                        loginRel.setBackgroundColor(0x8C252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.55 && scrollY <= bannerHeight * 0.6) {
                        loginRel.setBackgroundColor(0x99252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.6 && scrollY <= bannerHeight * 0.65) {
                        loginRel.setBackgroundColor(0xA6252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.65 && scrollY <= bannerHeight * 0.7) {
                        loginRel.setBackgroundColor(0xB3252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.7 && scrollY <= bannerHeight * 0.75) {
                        loginRel.setBackgroundColor(0xBF252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.75 && scrollY <= bannerHeight * 0.8) {
                        loginRel.setBackgroundColor(0xCC252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.8 && scrollY <= bannerHeight * 0.85) {
                        loginRel.setBackgroundColor(0xD9252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.85 && scrollY <= bannerHeight * 0.9) {
                        loginRel.setBackgroundColor(0xE6252629);
                        howTv.setTextColor(0xE6FFFFFF);

                    } else if (scrollY > bannerHeight * 0.9 && scrollY <= bannerHeight * 0.95) {
                        // From 90% of the banner height upward (297 px when bannerHeight is 330),
                        // the alpha stays at 0xF2 and the help text switches from translucent
                        // white to solid red so it stays readable on the dark bar.
                        loginRel.setBackgroundColor(0xF2252629);
                        howTv.setTextColor(0xFFEE503E);

                    } else if (scrollY > bannerHeight * 0.95 && scrollY <= bannerHeight * 1) {
                        loginRel.setBackgroundColor(0xF2252629);
                        howTv.setTextColor(0xFFEE503E);

                    } else {
                        loginRel.setBackgroundColor(0xF2252629);
                        howTv.setTextColor(0xFFEE503E);

                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        howTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).show();
            }
        });

        chargeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PPApplication.mUser != null) {
                    // When a charge window has been configured, the first one is shown instead of
                    // the normal get-bet screen.
                    if (ActivityConfig.chargeInfoWindows.size() > 0) {
                        FirstChargeActivity.launch(getActivity(), ActivityConfig.chargeInfoWindows.get(0), FirstChargeActivity.CODE_FROM_GET_BET);
                    } else {
                        GetBetActivity.launch(getActivity());
                    }
                } else {
                    LoginActivity.launch(getActivity());
                }

            }
        });

        exchangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setSelect(1);
            }
        });

        // Pull-to-refresh reloads directly without setting isLoading, so a forceRefresh posted
        // while this request is pending can still start a second load.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.load(page);
            }
        });
        loadLin = (LinearLayout) view.findViewById(R.id.loading_lin);
        errorLin = (LinearLayout) view.findViewById(R.id.error_lin);
        refresh = (TextView) view.findViewById(R.id.refresh);
        loadingIcon = (ImageView) view.findViewById(R.id.loading_icon);
        // Created here but not read anywhere in this class.
        timeDelta = new ElapsedTimer();
        initAnim();
        loadingIcon.setAnimation(animation);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorLin.setVisibility(View.GONE);
                // Hides the error panel first, so only the spinner is visible while the retry
                // runs.
                loadConfig();
            }
        });
    }

    /**
     * Shows the full-screen spinner, marks a load in flight and requests the same page again; used
     * by the error panel's refresh button.
     */
    private void loadConfig() {
        loadLin.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(animation);
        isLoading = true;
        presenter.load(page);
    }

    private static final long MIN_DELTA = 5000;

    /**
     * Does nothing before the view exists. The load is posted to the layout's queue, so
     * setRefreshing runs after layout and the spinner shows.
     */
    protected void forceRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Avoids starting a second request while one is still pending.
                    if (!isLoading) {
                        isLoading = true;
                        mSwipeRefreshLayout.setRefreshing(true);
                        presenter.load(page);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the bar on each return, because login state can change in other activities.
        resetLoginItem();
        // Clearing the flag before loading means a later resume will not reload again unless
        // someone sets the flag anew.
        if (shouldRefresh) {
            shouldRefresh = false;
            presenter.load(page);
        }
    }

    public void resetLoginItem() {
        if (PPApplication.mUser != null) {
            showLogigItem();
        } else {
            clearLoginItem();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onCreateView, while loginTv and the presenter
        // are still null; both are only set by initView.
        if (loginTv != null) { //防止空指针
            resetLoginItem();
            if (shouldRefresh) {
                shouldRefresh = false;
                presenter.load(page);
            }
        }
    }

    @Override
    public void toIm() {

    }

    @Override
    public void toHelp() {

    }

    @Override
    public void toLogin() {

    }

    @Override
    public void clearLoginItem() {
        // Logged-out state shows only the login text and hides the balance, charge and bet
        // widgets.
        loginTv.setVisibility(View.VISIBLE);
        chargeIv.setVisibility(View.GONE);
        betIv.setVisibility(View.GONE);
        betTv.setVisibility(View.GONE);
    }


    @Override
    public void showLogigItem() {
        loginTv.setVisibility(View.GONE);
        chargeIv.setVisibility(View.VISIBLE);
        betIv.setVisibility(View.VISIBLE);
        betTv.setVisibility(View.VISIBLE);
        // Appending an empty string turns the value into a String for setText.
        betTv.setText(PPApplication.mUser.bean + "");
    }

    @Override
    public void updateMissionSucc(MissionList missionList, Mission mission) {
        ToastUtils.makeText(getActivity(), mission.award, "领取成功", Toast.LENGTH_SHORT).show();
        data.clear();
        if (homeBanner != null && homeBanner.banners != null && homeBanner.banners.size() > 0) {
            data.add(homeBanner);
        }
        if (homeWinnerInfo != null && homeWinnerInfo.winnerInfos != null && homeWinnerInfo.winnerInfos.size() > 0) {
            data.add(homeWinnerInfo);
        }
        if (recommendList != null && recommendList.list != null && recommendList.list.size() > 0) {
            data.add(recommendList);
        }
        // The mission section comes from the argument, while the banner, winners and
        // recommendations are reused from the last successful load.
        if (missionList != null && missionList.missions != null && missionList.missions.size() > 0) {
            data.add(missionList);
        }
        // The help item is always appended last and needs no server data, so the list is never
        // empty after a rebuild.
        homeHelp = new SerializableModel();
        data.add(homeHelp);
        mHomeAdapter.notifyDataSetChanged();
        // Refreshes the bar so that a changed balance after the claim is shown.
        resetLoginItem();
    }

    @Override
    public void updateMissionFailed(int stat, String msg) {
        ToastUtils.makeBottomCustomText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getGoodsFailed(int stat, String msg) {

        ToastUtils.makeBottomCustomText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // With no data on screen the error panel replaces the loader. Otherwise the existing
        // sections stay and only the indicators are hidden.
        if (data.size() <= 0) {
            errorLin.setVisibility(View.VISIBLE);
            loadLin.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        } else if (data.size() > 0) {
            errorLin.setVisibility(View.GONE);
            loadLin.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        }
        // Cleared on failure too, so a later forceRefresh is not blocked forever.
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Replaces the list with only the non-empty sections, in the order banner, winners,
     * recommendations, missions, then the help item, which is always appended last.
     */
    @Override
    public void getGoodsSucc(int stat, boolean hasMore, BannerList header, HomeWinnerInfo homeWinnerInfo, RecommendList recommendList, MissionList missionList) {

        // Hides all loading states before rebuilding, whether the load came from the first view, a
        // pull-to-refresh, forceRefresh or a retry.
        errorLin.setVisibility(View.GONE);
        loadLin.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        data.clear();
        // Kept as sent, empty sections too, so updateMissionSucc rebuilds what the server sent last.
        this.homeBanner = header;
        this.homeWinnerInfo = homeWinnerInfo;
        this.recommendList = recommendList;
        this.missionList = missionList;

       // A section is added only when it is non-null and has at least one entry. For example, with
       // an empty banner list and three missions, data becomes winners (if any), recommendations
       // (if any), missions, then help.
       if (header != null && header.banners != null && header.banners.size() > 0) {
            data.add(header);
        }
        if (homeWinnerInfo != null && homeWinnerInfo.winnerInfos != null && homeWinnerInfo.winnerInfos.size() > 0) {
            data.add(homeWinnerInfo);
        }
        if (recommendList != null && recommendList.list != null && recommendList.list.size() > 0) {
            data.add(recommendList);
        }
        if (missionList != null && missionList.missions != null && missionList.missions.size() > 0) {
            data.add(missionList);
        }
        homeHelp = new SerializableModel();
        data.add(homeHelp);
        // One full notify, because the whole list was replaced.
        mHomeAdapter.notifyDataSetChanged();
        resetLoginItem();
    }


}
