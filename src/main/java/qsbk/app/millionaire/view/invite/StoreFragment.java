/*
 * Shows the store tab: it builds its view once and reuses it, asks a StorePresenter for goods, and
 * fills a six-column grid with a banner, a winner list, orders and a closing notice. The presenter
 * is given this fragment as its StoreLoadListener, and results come back through getStoreError and
 * loadSucc. Those callbacks switch the loading panel, the error panel and the pull-to-refresh
 * spinner. PPApplication.mUser and ApiConfig.is_test decide which title-bar items show. The static
 * shouldRefresh flag lets other code ask for one reload on the next resume or visibility change.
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
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.model.RemindNotice;
import qsbk.app.millionaire.model.StoreWinnerList;
import qsbk.app.millionaire.presenter.StorePresenter;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.ElapsedTimer;
import qsbk.app.millionaire.utils.ScreenUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MyPriceActivity;
import qsbk.app.millionaire.view.store.StoreLoadListener;

/**
 * Keeps one inflated view for the fragment's lifetime, so all the fields below survive when the
 * view is detached and attached again.
 */
public class StoreFragment extends BaseFragment implements StoreLoadListener {

	private final static long MIN_DELTA = 5000;
	protected View view;
	protected MillionaireAdapter mHomeAdapter;
	private RecyclerView mRecyclerView;
	protected GridLayoutManager mGridLayoutManager;
	/**
	 * Mixed item list that the adapter shares; loadSucc clears and refills it, and its size
	 * decides whether a failed load shows the full error panel or keeps the list.
	 */
	private ArrayList<Object> data = new ArrayList<>();
	// 请求要显示商品列表的对象
	private StorePresenter presenter;
	/**
	 * Every getStoreGoods call in this class passes this value, and nothing here changes it, so
	 * each load asks for page 1.
	 */
	private int page = 1;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RelativeLayout loginRel, left_rel, actionBar;
	/**
	 * Set to true before each request and back to false in both callbacks; forceRefresh reads it
	 * so it does not start the spinner while a load is running.
	 */
	protected boolean isLoading = false;
	private BannerList homeBanner;
	private StoreWinnerList storeWinnerInfo;
	private TextView howTv, loginTv, exchangeTv, betTv;
	private ImageView betIv, chargeIv;
	private boolean hasMore;

	/**
	 * Pixel height of 100dp, the scroll distance over which the title bar fades to its darkest
	 * colour.
	 */
	private int bannerHeight;
	private LinearLayout loadLin;
	private RotateAnimation animation;
	private LinearLayout errorLin;
	private TextView refresh;

	/**
	 * Static, so another screen can set it; onResume or setUserVisibleHint clears it and requests
	 * the goods once.
	 */
	public static boolean shouldRefresh = false;
	private ImageView loadingIcon;

	private ElapsedTimer timeDelta;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// On a later onCreateView the kept view may still belong to the old container, and a view
		// can have only one parent, so it is removed first or adding it again would throw.
		if (view == null) {
			initView(inflater, container);
		} else {
			ViewParent viewParent = view.getParent();
			if (viewParent != null) {
				((ViewGroup) viewParent).removeView(view);
			}
		}
		// Login state can change while the view is detached, so the title-bar items are recomputed
		// each time the view is handed back.
		if (null != PPApplication.mUser) {
			showLogigItem();
		} else {
			clearLoginItem();
		}

		if (NetworkHelper.getInstance().isNetworkAvailable()) {
			// On the first load the full-screen spinner covers the empty grid; with items already
			// shown, the reload runs silently and keeps the old list until loadSucc replaces it.
			if (data.size() == 0) {
				isLoading = true;
				loadLin.setVisibility(View.VISIBLE);
				loadingIcon.startAnimation(animation);
				errorLin.setVisibility(View.GONE);
				presenter.getStoreGoods(page);
			} else {
				isLoading = true;
				presenter.getStoreGoods(page);
			}
		} else {
			// With no network no request is sent and isLoading stays unchanged; only the error
			// panel shows.
			errorLin.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public void initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.layout_store_fragment, container, false);
		actionBar = (RelativeLayout) view.findViewById(R.id.action_bar);
		presenter = new StorePresenter(this);
		// From API 19 on, the action bar gets a top margin equal to the status bar height, so it
		// sits below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ScreenUtils.getStatusBarHeight();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionBar.getLayoutParams();
			params.topMargin = statusBarHeight;
			actionBar.setLayoutParams(params);
		}
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresher);
		loginRel = (RelativeLayout) view.findViewById(R.id.login_item);
		left_rel = (RelativeLayout) view.findViewById(R.id.left_rel);
		howTv = (TextView) view.findViewById(R.id.how);
		loginTv = (TextView) view.findViewById(R.id.login_tv);
		exchangeTv = (TextView) view.findViewById(R.id.exchange);
		betIv = (ImageView) view.findViewById(R.id.bet_image);
		chargeIv = (ImageView) view.findViewById(R.id.charge);
		betTv = (TextView) view.findViewById(R.id.bet);
		exchangeTv.setVisibility(View.GONE);
		// The same button opens MyPriceActivity in both modes; only its label differs.
		if (ApiConfig.is_test) {
			howTv.setText("购买记录");
		} else {
			howTv.setText("我的奖品");
		}

		// For example, at density 3.0 this gives 300 pixels.
		bannerHeight = (int) (100f * ScreenUtils.getDensity());
		// The adapter receives the same list object, so later edits to data only need
		// notifyDataSetChanged.
		mHomeAdapter = new MillionaireAdapter(data, getActivity());

		mHomeAdapter.setListenner(new MillionaireAdapter.ItemListener() {
			@Override
			public void onGoodsRefresh() {
			}

			@Override
			public void close() {
			}
		});

		mGridLayoutManager = new GridLayoutManager(getActivity(), 6, GridLayoutManager.VERTICAL, false);

		mRecyclerView.setLayoutManager(mGridLayoutManager);
		mRecyclerView.setAdapter(mHomeAdapter);
		mRecyclerView.setHasFixedSize(true);
		// 随滚动距离逐步加深标题栏背景
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// At the very top the bar shows its image background instead of a colour.
				if (!recyclerView.canScrollVertically(-1)) {
					loginRel.setBackgroundResource(R.mipmap.bar_bg);
					howTv.setTextColor(0xE6FFFFFF);
				} else {
					// Each 5% of bannerHeight adds about 0x0D of alpha to the same dark colour;
					// e.g. with bannerHeight 300 and scroll 40, 40 is over 30 and not over 45, so
					// alpha 0x26. After 90% the alpha stays at 0xF2 and the text turns red.
					int scroll = mRecyclerView.computeVerticalScrollOffset();
					if (scroll > 0 && scroll <= bannerHeight * 0.05) {
						loginRel.setBackgroundColor(0x0D252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.05 && scroll <= bannerHeight * 0.1) {
						loginRel.setBackgroundColor(0x1A252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.1 && scroll <= bannerHeight * 0.15) {
						loginRel.setBackgroundColor(0x26252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.15 && scroll <= bannerHeight * 0.2) {
						loginRel.setBackgroundColor(0x33252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.2 && scroll <= bannerHeight * 0.25) {
						loginRel.setBackgroundColor(0x40252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.25 && scroll <= bannerHeight * 0.3) {
						loginRel.setBackgroundColor(0x4D252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.3 && scroll <= bannerHeight * 0.35) {
						loginRel.setBackgroundColor(0x59252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.35 && scroll <= bannerHeight * 0.4) {
						loginRel.setBackgroundColor(0x66252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.4 && scroll <= bannerHeight * 0.45) {
						loginRel.setBackgroundColor(0x73252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.45 && scroll <= bannerHeight * 0.5) {
						loginRel.setBackgroundColor(0x80252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.5 && scroll <= bannerHeight * 0.55) {
						loginRel.setBackgroundColor(0x8C252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.55 && scroll <= bannerHeight * 0.6) {
						loginRel.setBackgroundColor(0x99252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.6 && scroll <= bannerHeight * 0.65) {
						loginRel.setBackgroundColor(0xA6252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.65 && scroll <= bannerHeight * 0.7) {
						loginRel.setBackgroundColor(0xB3252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.7 && scroll <= bannerHeight * 0.75) {
						loginRel.setBackgroundColor(0xBF252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.75 && scroll <= bannerHeight * 0.8) {
						loginRel.setBackgroundColor(0xCC252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.8 && scroll <= bannerHeight * 0.85) {
						loginRel.setBackgroundColor(0xD9252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.85 && scroll <= bannerHeight * 0.9) {
						loginRel.setBackgroundColor(0xE6252629);
						howTv.setTextColor(0xE6FFFFFF);
					} else if (scroll > bannerHeight * 0.9 && scroll <= bannerHeight * 0.95) {
						loginRel.setBackgroundColor(0xF2252629);
						howTv.setTextColor(0xFFEE503E);
					} else if (scroll > bannerHeight * 0.95 && scroll <= bannerHeight * 1) {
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
				// Without a logged-in user the button goes to login instead of the prize screen.
				if (null == PPApplication.mUser) {
					LoginActivity.launch(v.getContext());
				} else {
					MyPriceActivity.launch(v.getContext());
				}
			}
		});
		chargeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If any charge window is configured, the first one is opened, to go on to the bet screen.
				// Otherwise the bet screen is opened.
				if (ActivityConfig.chargeInfoWindows.size() > 0) {
					FirstChargeActivity.launch(getActivity(), ActivityConfig.chargeInfoWindows.get(0), FirstChargeActivity.CODE_FROM_GET_BET);
				} else {
					GetBetActivity.launch(getActivity());
				}
			}
		});
		// A pull reloads the same page; both callbacks stop the spinner with setRefreshing(false).
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoading = true;
				presenter.getStoreGoods(page);
			}
		});
		loginTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.launch(getActivity());
			}
		});

		loadLin = (LinearLayout) view.findViewById(R.id.loading_lin);
		errorLin = (LinearLayout) view.findViewById(R.id.error_lin);
		refresh = (TextView) view.findViewById(R.id.refresh);
		loadingIcon = (ImageView) view.findViewById(R.id.loading_icon);

		timeDelta = new ElapsedTimer();
		// 初始化动画
		initAnim();
		// Attached here, but it only turns once startAnimation is called in loadConfig or
		// onCreateView.
		loadingIcon.setAnimation(animation);

		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the error panel before loadConfig shows the spinner, so the two
				// panels never show at once.
				errorLin.setVisibility(View.GONE);
				loadConfig();
			}
		});

	}

	private void initAnim() {
		// Turns the icon about its own centre once per second, forever, until a callback calls
		// clearAnimation.
		animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000L);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
	}

	private void loadConfig() {
		loadLin.setVisibility(View.VISIBLE);
		loadingIcon.startAnimation(animation);
		isLoading = true;
		presenter.getStoreGoods(page);
	}

	public String getUrl() {
		return "";
	}

	/**
	 * The user's login state can change on other screens, so this re-reads PPApplication.mUser
	 * rather than any stored value.
	 */
	public void resetLoginItem() {
		if (null != PPApplication.mUser) {
			showLogigItem();
		} else {
			clearLoginItem();
		}
	}

	/**
	 * Only turns on the spinner; setRefreshing(true) set from code does not call the
	 * OnRefreshListener, so no request is sent here.
	 */
	protected void forceRefresh() {
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setEnabled(true);
			// Posted so it runs after layout, when the refresh layout can show its indicator.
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
		resetLoginItem();
		if (shouldRefresh) {
			// The flag is cleared before the request so one request per set flag is made.
			shouldRefresh = false;
			presenter.getStoreGoods(page);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Each time this tab becomes visible the home tab is marked for reload.
			HomeFragment.shouldRefresh = true;
		}
		// setUserVisibleHint can run before onCreateView; loginTv is still null then, and so is
		// the presenter, so nothing is touched until initView has run.
		if (null != loginTv) {
			resetLoginItem();
			if (shouldRefresh) {
				shouldRefresh = false;
				presenter.getStoreGoods(page);
			}
		}
	}

	@Override
	public void clearLoginItem() {
		// In test mode the left area shows only while logged out; showLogigItem hides it again.
		if (ApiConfig.is_test) {
			left_rel.setVisibility(View.VISIBLE);
		}
		loginTv.setVisibility(View.VISIBLE);
		chargeIv.setVisibility(View.GONE);
		betIv.setVisibility(View.GONE);
		betTv.setVisibility(View.GONE);
	}

	@Override
	public void showLogigItem() {
		if (ApiConfig.is_test) {
			left_rel.setVisibility(View.INVISIBLE);
			chargeIv.setVisibility(View.GONE);
			betIv.setVisibility(View.GONE);
			betTv.setVisibility(View.GONE);
		} else {
			chargeIv.setVisibility(View.VISIBLE);
			betIv.setVisibility(View.VISIBLE);
			betTv.setVisibility(View.VISIBLE);
			// Needs a non-null PPApplication.mUser; both callers check it before calling this.
			betTv.setText(PPApplication.mUser.bean + "");
		}
		loginTv.setVisibility(View.GONE);
	}

	@Override
	public void getStoreError(int error, String prompt) {
		isLoading = false;
		ToastUtils.makeBottomCustomText(getActivity(), prompt, Toast.LENGTH_SHORT).show();

		// With nothing to show the error panel replaces the list; with items the old list stays
		// and only the panels are hidden.
		if (data.size() <= 0) {
			errorLin.setVisibility(View.VISIBLE);
			loadLin.setVisibility(View.GONE);
			loadingIcon.clearAnimation();
		} else if (data.size() > 0) {
			errorLin.setVisibility(View.GONE);
			loadLin.setVisibility(View.GONE);
			loadingIcon.clearAnimation();
		}
		mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void loadSucc(int page, boolean hasMore, BannerList bannerList, StoreWinnerList storeWinnerList,
			ArrayList<Order> orders) {
		isLoading = false;
		errorLin.setVisibility(View.GONE);
		loadLin.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
		mSwipeRefreshLayout.setRefreshing(false);
		// The whole list is replaced, not appended to, in the order banner, winners, orders, then
		// the notice.
		data.clear();
		// Test mode leaves out the banner and the winner list and shows only the orders.
		if (!ApiConfig.is_test) {
			if (bannerList != null && bannerList.banners != null && bannerList.banners.size() > 0)
				data.add(bannerList);
			if (storeWinnerList != null && storeWinnerList.winnerInfos != null && storeWinnerList.winnerInfos.size()>0)
				data.add(storeWinnerList);
		}
		if (orders != null && orders.size() > 0)
			data.addAll(orders);
		// The notice is added even when no orders came back, so after a successful load the list
		// is never empty.
		data.add(new RemindNotice("没有更多商品了..."));
		mHomeAdapter.notifyDataSetChanged();
		// Redraws the login items, so the bean count shows the current PPApplication.mUser after
		// each load.
		resetLoginItem();
	}
}
