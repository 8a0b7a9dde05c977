/*
 * Adapts one shared list of mixed model objects to a RecyclerView, giving each object class its
 * own row layout: banner carousel, recommendation rows, winner ticker, missions, charge products,
 * bean bill lines, store goods, goods details with a restock countdown, prize orders, help links,
 * rebate records and member statistics. getItemViewType maps the object at a position to an int
 * view type, onCreateViewHolder inflates the layout for that type, and onBindViewHolder picks a
 * branch by holder class and casts mData.get(position) to the matching model. When the list uses a
 * GridLayoutManager, the span lookup makes charge products and store goods half width and every
 * other row full width. Countdowns start on bind, stop on detach and restart on re-attach from the
 * current clock. Clicks go out through ItemListener, the mission listener and the spread-title
 * listener, each of which is read at click time.
 */
package qsbk.app.millionaire.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.model.Banner;
import qsbk.app.millionaire.model.BeanBill;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.model.ChargeRemind;
import qsbk.app.millionaire.model.DeliveryRemind;
import qsbk.app.millionaire.model.ExchangeOrder;
import qsbk.app.millionaire.model.ExchangeRemind;
import qsbk.app.millionaire.model.Goods;
import qsbk.app.millionaire.model.HomeWinnerInfo;
import qsbk.app.millionaire.model.Member;
import qsbk.app.millionaire.model.Mission;
import qsbk.app.millionaire.model.MissionList;
import qsbk.app.millionaire.model.Order;
import qsbk.app.millionaire.model.RebateRemind;
import qsbk.app.millionaire.model.Rebate;
import qsbk.app.millionaire.model.RecommendList;
import qsbk.app.millionaire.model.Recommend;
import qsbk.app.millionaire.model.RemindNotice;
import qsbk.app.millionaire.model.Reminder;
import qsbk.app.millionaire.model.SerializableModel;
import qsbk.app.millionaire.model.SpreadFilter;
import qsbk.app.millionaire.model.SpreadStats;
import qsbk.app.millionaire.model.StoreWinnerList;
import qsbk.app.millionaire.model.WinRecord;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.AppInfo;
import qsbk.app.millionaire.utils.JumpHelper;
import qsbk.app.millionaire.utils.NumberUtils;
import qsbk.app.millionaire.utils.ScreenUtils;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.imagecache.GoodsImageLoader;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.ChargeActivity;
import qsbk.app.millionaire.view.FillInfoActivity;
import qsbk.app.millionaire.view.GoodsDetailsActivity;
import qsbk.app.millionaire.view.MyRebateRecordActivity;
import qsbk.app.millionaire.view.ReceivePriceActivity;
import qsbk.app.millionaire.view.widget.AutoScrollTextView;
import qsbk.app.millionaire.view.widget.CarouselPagerAdapter;
import qsbk.app.millionaire.view.widget.CarouselViewPager;
import qsbk.app.millionaire.view.widget.DotView;
import qsbk.app.millionaire.view.widget.MissionItem;
import qsbk.app.millionaire.view.widget.RecommendItem;
import qsbk.app.millionaire.view.widget.countdownview.CountdownView;
import qsbk.app.millionaire.view.widget.formatmoney.AutoFormatEditText;

/**
 * The adapter stores the caller's list itself, not a copy, so any change the caller makes to it
 * shows up here and must be followed by the usual notify call. Each position's object decides its
 * row type, and onBindViewHolder casts that object to the model its view type implies.
 */
public class MillionaireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row models in display order. Element types are mixed, and getItemViewType tells them apart
     * with instanceof checks.
     */
    private ArrayList<Object> mData;
    /**
     * Used to inflate layouts, to start activities and to show toasts, so it must be an Activity
     * rather than a plain Context.
     */
    private Activity mContext;

    /**
     * View type ids. Their numeric values must match the case labels in the span lookup in
     * onAttachedToRecyclerView, which switches on the raw numbers and not on these fields.
     */
    public int HOME_BANNNER = 0;
    private int HOME_WINNER_INFO = 1;
    private int HOME_RECOMMEND = 2;
    private int HOME_MISSION = 3;
    private int HOME_EMPTY = 4;
    private int CHARGE_INFO = 5;
    private int CHARGE_DETAILS = 6;
    private int STORE_GOODS = 7;
    private int STORE_WINNER_INFO = 8;
    private int GOODS_DETAILS = 9;
    private int EMPYT_BOTTOM = 10;
    private int PRICE_GOODS = 11;
    private int GOODS_EMPTY = 12;
    private int HOME_IM_HELP = 13;
    private int NOTHING = 14;
    private int MY_REBATE = 15;
    private int MY_REBATE_NO_NORE = 16;
    private int MY_REBATE_EMPTY = 17;
    private int MY_SPREAD_NOM = 18;
    private int MY_SPREAD_TITLE = 19;
    private int MY_SPREAD_MEMBER = 20;
    private int MY_SPREAD_MEMBER_EMPTY = 21;

    /**
     * Host callback for closing after a charge product is picked and for reloading goods when a
     * restock countdown ends. It may be null, and every call site checks for that.
     */
    private ItemListener listenner;
    /**
     * Receives 0 or 1 when one of the two spread-title tabs is tapped. It may be null.
     */
    private SpreadFilter.OnItemClickListener mySpreadTtileClickListenner;

    /**
     * Read when a mission is tapped rather than when the row is bound, so setting it after binding
     * still takes effect.
     */
    public MissionItem.OnMissionClickListener missionClickListenner;

    /**
     * Values for the type field. They control only the divider view in bean bill rows.
     */
    public static final int TYPE_GETBETACTIVITY = 1;
    public static final int TYPE_CONSUMERECORDACTIVITY = 2;

    /**
     * Zero when the two-argument constructor is used, which matches neither TYPE_ constant.
     */
    private int type;

    public void setMySpreadTtileClickListenner(SpreadFilter.OnItemClickListener mySpreadTtileClickListenner) {
        this.mySpreadTtileClickListenner = mySpreadTtileClickListenner;
    }

    /**
     * Takes effect on the next click or countdown end, because bound rows read the field only when
     * those happen.
     */
    public void setListenner(ItemListener listenner) {
        this.listenner = listenner;
    }

    public void setMissionClickListenner(MissionItem.OnMissionClickListener missionClickListenner) {
        this.missionClickListenner = missionClickListenner;
    }

    /**
     * Leaves type at 0, so bean bill rows keep their divider's visibility from the layout.
     */
    public MillionaireAdapter(ArrayList<Object> data, Activity context) {
        mData = data;
        mContext = context;
    }

    /**
     * Pass TYPE_GETBETACTIVITY or TYPE_CONSUMERECORDACTIVITY to choose how bean bill rows show
     * their divider.
     */
    public MillionaireAdapter(ArrayList<Object> data, Activity context, int type) {
        mData = data;
        mContext = context;
        this.type = type;
    }

    /**
     * Installs a span lookup only when the RecyclerView already has a GridLayoutManager at attach
     * time. A layout manager set later gets no lookup, and a linear list is left untouched.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager has to be in place before the adapter is attached for the instanceof
        // test below to see it.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            ((GridLayoutManager) lm).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each view type is given a span count: 6 for full-width rows and 3 for
                    // half-width ones. With a span count of 6 this puts two half-width items side
                    // by side.
                    int res = 0;
                    switch (getItemViewType(position)) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                            // These are the full-width rows: banners, lists, details, notices,
                            // rebates and member entries.
                            res = 6;
                            break;
                        case 5:
                        case 7:
                            // Charge products (type 5) and store goods (type 7) take half a row,
                            // so they lay out two per row.
                            res = 3;
                            break;
                    }
                    return res;
                }
            });
        }
    }

    /**
     * Each viewType id gets its own layout and holder class. The holder class is what
     * onBindViewHolder later branches on, so the two methods must stay paired. Inflation passes
     * parent with attachToRoot false, so the grid supplies the layout params that later binds cast
     * to GridLayoutManager.LayoutParams.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == HOME_BANNNER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_banner_item, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == HOME_RECOMMEND) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recommend, parent, false);
            holder = new RecommendViewHolder(view);
        } else if (viewType == HOME_WINNER_INFO) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_winner_info, parent, false);
            holder = new WinnerViewHolder(view);
        } else if (viewType == HOME_MISSION) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_mission, parent, false);
            holder = new MissionViewHolder(view);
        } else if (viewType == CHARGE_INFO) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_charge_info_item, parent, false);
            holder = new ChargeInfoViewHolder(view);
        } else if (viewType == CHARGE_DETAILS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_charge_details_item, parent, false);
            holder = new ChargeDetailsViewHolder(view);
        } else if (viewType == STORE_GOODS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_goods_info_item, parent, false);
            holder = new StoreGoodsViewHolder(view);
        } else if (viewType == STORE_WINNER_INFO) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_store_winner_info, parent, false);
            holder = new StoreWinnerViewHolder(view);
        } else if (viewType == GOODS_DETAILS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_goods_details, parent, false);
            holder = new GoodsDetailsViewHolder(view);
        } else if (viewType == EMPYT_BOTTOM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_bottom_empty, parent, false);
            holder = new BottomEmptyViewHolder(view);
        } else if (viewType == PRICE_GOODS) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_price_item, parent, false);
            holder = new PriceViewHolder(view);
        } else if (viewType == GOODS_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_goods_empty, parent, false);
            holder = new GoodsEmptyViewHolder(view);
        } else if (viewType == HOME_IM_HELP) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_home_help, parent, false);
            holder = new HelpViewHolder(view);
        } else if (viewType == NOTHING) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_nothing, parent, false);
            holder = new NothingViewHolder(view);
        } else if (viewType == MY_REBATE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_rebate_item, parent, false);
            holder = new RebateViewHolder(view);
        } else if (viewType == MY_REBATE_NO_NORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_rebate_no_more_item, parent, false);
            holder = new RebateNoMoreViewHolder(view);
        } else if (viewType == MY_REBATE_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_rebate_empty, parent, false);
            holder = new RebateEmptyViewHolder(view);
        } else if (viewType == MY_SPREAD_NOM) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_member_item, parent, false);
            holder = new SpreadSummaryViewHolder(view);
        } else if (viewType == MY_SPREAD_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_member_title_item, parent, false);
            holder = new SpreadTitleViewHolder(view);
        } else if (viewType == MY_SPREAD_MEMBER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_member_des_item, parent, false);
            holder = new SpreadMemberViewHolder(view);
        } else if (viewType == MY_SPREAD_MEMBER_EMPTY) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_my_member_empty, parent, false);
            holder = new SpreadEmptyViewHolder(view);
        }


        return holder;
    }

    /**
     * Restarts or clears the restock countdown whenever a goods row comes back on screen.
     * onViewDetachedFromWindow stops the timer, so without this a re-attached sold-out row would
     * show a frozen countdown. The remaining time is worked out again from the current clock.
     */
    @Override
    public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A holder whose item is being removed has no position and is left as it is.
        Object object = position == RecyclerView.NO_POSITION ? null : mData.get(position);
        // Only Order rows have a countdown. Every other model falls through and nothing happens.
        if (object instanceof Order) {
            final Order order = (Order) object;
            if (holder instanceof StoreGoodsViewHolder) {
                final StoreGoodsViewHolder storeGoodsViewHolder = (StoreGoodsViewHolder) holder;
                // When stock is left, there is nothing to count down, so the timer row is hidden
                // and zeroed.
                if (order.count > 0) {
                    storeGoodsViewHolder.soldOut.setVisibility(View.GONE);
                    storeGoodsViewHolder.timeLin.setVisibility(View.GONE);
                    storeGoodsViewHolder.countdownView.setVisibility(View.GONE);
                    storeGoodsViewHolder.countdownView.allShowZero();
                    storeGoodsViewHolder.countdownView.stop();
                } else {
                    storeGoodsViewHolder.soldOut.setVisibility(View.GONE);
                    // replenished_at is in seconds, and multiplying by 1000L gives epoch
                    // milliseconds as a long. For example, a restock 90 seconds from now starts a
                    // countdown of 90000 ms.
                    long stopTime = order.goods.replenished_at * 1000L;
                    long localTime = System.currentTimeMillis();
                    // A restock time already in the past hides the timer instead of starting it
                    // with a negative duration.
                    if (stopTime > localTime) {
                        storeGoodsViewHolder.timeLin.setVisibility(View.VISIBLE);
                        storeGoodsViewHolder.countdownView.setVisibility(View.VISIBLE);
                        storeGoodsViewHolder.countdownView.start(stopTime - localTime);
                    } else {
                        //倒计时结束
                        storeGoodsViewHolder.timeLin.setVisibility(View.GONE);
                        storeGoodsViewHolder.countdownView.setVisibility(View.GONE);
                        storeGoodsViewHolder.countdownView.allShowZero();
                        storeGoodsViewHolder.countdownView.stop();
                    }
                    // When the countdown runs out, the row hides its timer and asks the host to
                    // reload, so the refreshed goods data replaces the sold-out state.
                    storeGoodsViewHolder.countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            storeGoodsViewHolder.timeLin.setVisibility(View.GONE);
                            storeGoodsViewHolder.countdownView.setVisibility(View.GONE);
                            storeGoodsViewHolder.countdownView.allShowZero();
                            storeGoodsViewHolder.countdownView.stop();
                            storeGoodsViewHolder.soldOut.setVisibility(View.GONE);
                            if (listenner != null) {
                                listenner.onGoodsRefresh();
                            }
                        }
                    });
                }

            } else if (holder instanceof GoodsDetailsViewHolder) {
                // The details row repeats the store-row logic and also rewrites the
                // remaining-count text, because the count shown must agree with the countdown
                // state.
                final GoodsDetailsViewHolder goodsDetailsViewHolder = (GoodsDetailsViewHolder) holder;
                if (order.count > 0) {
                    goodsDetailsViewHolder.timeLin.setVisibility(View.GONE);
                    goodsDetailsViewHolder.countdownView.setVisibility(View.GONE);
                    goodsDetailsViewHolder.countdownView.allShowZero();
                    goodsDetailsViewHolder.countdownView.stop();

                    // num is the width of the count text. The red span below covers characters 3
                    // to 3 + num and assumes this equals the number of characters in order.count.
                    int num = NumberUtils.sizeOfInt(order.count);
                    // The prefix is three characters, the two-character label plus a space, so the
                    // count starts at index 3. For a count of 25, with num 2, red covers indices 3
                    // to 5 and muted colour covers the rest.
                    SpannableString spannableString = new SpannableString("剩余 " + order.count + " 份");
                    spannableString.setSpan(new ForegroundColorSpan(0x80c1cae9), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0xffee503e), 3, 3 + num, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(0x80c1cae9), 3 + num, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    goodsDetailsViewHolder.goodsRemind.setText(spannableString);

                } else {
                    // With no stock, the text is shown without spans.
                    goodsDetailsViewHolder.goodsRemind.setText("剩余 " + order.count + " 份");
                    long stopTime = order.goods.replenished_at * 1000L;
                    long localTime = System.currentTimeMillis();
                    if (stopTime > localTime) {
                        goodsDetailsViewHolder.timeLin.setVisibility(View.VISIBLE);
                        goodsDetailsViewHolder.countdownView.setVisibility(View.VISIBLE);
                        goodsDetailsViewHolder.countdownView.start(stopTime - localTime);
                    } else {
                        //倒计时结束
                        goodsDetailsViewHolder.timeLin.setVisibility(View.GONE);
                        goodsDetailsViewHolder.countdownView.setVisibility(View.GONE);
                        goodsDetailsViewHolder.countdownView.allShowZero();
                        goodsDetailsViewHolder.countdownView.stop();
                    }
                    // The listener is set again on each attach so that it closes over this holder.
                    // It hides the timer and triggers the host reload.
                    goodsDetailsViewHolder.countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            goodsDetailsViewHolder.timeLin.setVisibility(View.GONE);
                            goodsDetailsViewHolder.countdownView.setVisibility(View.GONE);
                            goodsDetailsViewHolder.countdownView.allShowZero();
                            goodsDetailsViewHolder.countdownView.stop();
                            if (listenner != null) {
                                listenner.onGoodsRefresh();
                            }
                        }
                    });

                }

            }
        }

    }

    /**
     * Stops the countdown of any goods row leaving the window, so no timer keeps ticking off
     * screen. onViewAttachedToWindow restarts it when the row returns.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        if (holder instanceof StoreGoodsViewHolder) {
            final StoreGoodsViewHolder storeGoodsViewHolder = (StoreGoodsViewHolder) holder;
            storeGoodsViewHolder.countdownView.stop();

        } else if (holder instanceof GoodsDetailsViewHolder) {
            final GoodsDetailsViewHolder goodsDetailsViewHolder = (GoodsDetailsViewHolder) holder;
            goodsDetailsViewHolder.countdownView.stop();
        }

    }

    /**
     * Branches on the holder's class and casts the item at position to the model that
     * getItemViewType paired with it. If a class check and a model type disagree, the cast throws
     * ClassCastException.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Rebinding replaces the pager's adapter and listeners, so the carousel restarts at its
        // first real banner each time the row is bound.
        if (holder instanceof BannerViewHolder) {
            final BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            final DotView dotView = bannerViewHolder.mDotView;
            final CarouselViewPager viewPager = bannerViewHolder.mViewPager;
            final BannerList homeBanner = (BannerList) mData.get(position);
            // A single banner needs no page indicator, so the dots are hidden.
            if (homeBanner.banners.size() == 1) {
                dotView.setVisibility(View.GONE);
            } else {
                dotView.setVisibility(View.VISIBLE);
            }
            // Sets one dot per real banner, not per page of the pager.
            dotView.setDotCount(homeBanner.banners.size());
            // A rebound row drops the listeners of its earlier binds, its adapter's among them.
            viewPager.clearOnPageChangeListeners();
            // The pager's pages repeat the real banners, so a page index is reduced modulo the
            // banner count to find its dot. For example, with 3 banners, page 7 lights dot 1.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //取真实数据大小
                    int dotPosition = position % (homeBanner.banners.size());
                    dotView.setSelectedDot(dotPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // The new adapter captures this bind's BannerList. Page clicks and image loads go
            // through CarouselBannerAdapter.
            viewPager.setAdapter(new CarouselBannerAdapter(viewPager, homeBanner, mContext));
            //首次从viewpager的真实数据第一个开始
            viewPager.setCurrentItem(homeBanner.banners.size());
        } else if (holder instanceof RecommendViewHolder) {
            // Builds one RecommendItem per group of three recommendations. Any previous children
            // are cleared first, so a recycled row does not keep the last list's items.
            RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;
            RecommendList recommendList = (RecommendList) mData.get(position);
            ArrayList<Recommend> recommends = recommendList.list;

            // This is the number of rows, size divided by 3 and rounded up. For example, 7 items
            // give 3 rows, and 0 items give none.
            int count = 0;
            int size = recommends.size();
            if (size % 3 > 0) {
                count = (size / 3) + 1;
            } else {
                count = size / 3;
            }
            // Without clearing, each rebind would add more rows below the old ones.
            recommendViewHolder.recommendLin.removeAllViews();

            // Row i takes items 3i, 3i+1 and 3i+2. In the last row, slots past the end of the list
            // are passed as null, so 7 items end with (6, null, null).
            for (int i = 0; i < count; i++) {
                Recommend recommend1 = recommends.get(i * 3);
                Recommend recommend2 = null;
                if (i * 3 + 1 < size) {
                    recommend2 = recommends.get(i * 3 + 1);
                }
                Recommend recommend3 = null;
                if (i * 3 + 2 < size) {
                    recommend3 = recommends.get(i * 3 + 2);
                }
                RecommendItem item = new RecommendItem(mContext);
                item.setRecommend(recommend1, recommend2, recommend3);
                recommendViewHolder.recommendLin.addView(item);
            }

        } else if (holder instanceof WinnerViewHolder) {
            // Gives the ticker the current winner list and restarts its scrolling on every bind.
            WinnerViewHolder winnerViewHolder = (WinnerViewHolder) holder;
            HomeWinnerInfo homeWinnerInfo = (HomeWinnerInfo) mData.get(position);
            ArrayList<WinRecord> winRecords = homeWinnerInfo.winnerInfos;
            winnerViewHolder.info.setWinnerInfos(winRecords);
            winnerViewHolder.info.startAutoScroll();
            winnerViewHolder.info.setOnItemClickListener(new AutoScrollTextView.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }
            });
        } else if (holder instanceof MissionViewHolder) {
            // Rebuilds one MissionItem per mission in list order, after removing the children of
            // any earlier bind.
            MissionViewHolder missionViewHolder = (MissionViewHolder) holder;
            MissionList missionList = (MissionList) mData.get(position);
            ArrayList<Mission> missions = missionList.missions;
            missionViewHolder.missionLin.removeAllViews();
            for (int i = 0; i < missions.size(); i++) {
                Mission mission = missions.get(i);
                MissionItem item = new MissionItem(mContext);
                // The wrapper looks up missionClickListenner when the item is tapped, so a null
                // listener turns taps into no-ops.
                item.setMission(mission, new MissionItem.OnMissionClickListener() {
                    @Override
                    public void onClick(Mission mission) {
                        if (missionClickListenner != null) {
                            missionClickListenner.onClick(mission);
                        }
                    }
                });
                missionViewHolder.missionLin.addView(item);
            }
        } else if (holder instanceof ChargeInfoViewHolder) {
            // Charge products sit two per row. Their margins are set from the position's parity
            // and from whether they are in the first row, which assumes the products start at
            // index 0 of the list.
            final ChargeInfoViewHolder chargeInfoViewHolder = (ChargeInfoViewHolder) holder;
            final ChargeProduct chargeInfo = (ChargeProduct) mData.get(position);

            // Even positions are the left column and get a 12dp left margin. Odd positions are the
            // right column and get 6dp. For example, position 3 is right-hand with 6dp.
            if (position % 2 == 0) {
                ViewGroup.LayoutParams params = chargeInfoViewHolder.rel.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                    lp.leftMargin = (int) (12 * ScreenUtils.getDensity());
                    chargeInfoViewHolder.rel.setLayoutParams(lp);
                }
            } else if (position % 2 == 1) {
                ViewGroup.LayoutParams params = chargeInfoViewHolder.rel.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
                    lp.leftMargin = (int) (6 * ScreenUtils.getDensity());
                    chargeInfoViewHolder.rel.setLayoutParams(lp);
                }
            }
            // Positions 0 and 1 form the first row and get no top margin. Every later row gets
            // 12dp, so position 2 gets 12dp.
            if (position == 0 || position == 1) {
                ViewGroup.LayoutParams params = chargeInfoViewHolder.headRel.getLayoutParams();
                if (params instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
                    lp.topMargin = 0;
                    chargeInfoViewHolder.headRel.setLayoutParams(lp);
                }
            } else {
                ViewGroup.LayoutParams params = chargeInfoViewHolder.headRel.getLayoutParams();
                if (params instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
                    lp.topMargin = (int) (12 * ScreenUtils.getDensity());
                    chargeInfoViewHolder.headRel.setLayoutParams(lp);
                }
            }
            // Uri.parse is given icon_url without an emptiness check, unlike the goods images
            // further down.
            chargeInfoViewHolder.icon.setImageURI(Uri.parse(chargeInfo.icon_url));
            chargeInfoViewHolder.num.setText(chargeInfo.bean_str + "拼豆");
            // A tap opens the charge screen with this product and REQUEST_CHARGE, then asks the
            // host to close if a listener is set.
            chargeInfoViewHolder.headRel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChargeActivity.launch(mContext, chargeInfo, ChargeActivity.REQUEST_CHARGE);
                    if (listenner != null) {
                        listenner.close();
                    }
                }
            });


        } else if (holder instanceof ChargeDetailsViewHolder) {
            // Bean bill line. Its divider view depends on the mode chosen in the constructor and
            // on whether this is the last item.
            ChargeDetailsViewHolder chargeDetailsViewHolder = (ChargeDetailsViewHolder) holder;
            BeanBill beanBill = (BeanBill) mData.get(position);
            // In the consume-record mode, the divider is always hidden. In the get-bet mode, only
            // the last item of the list hides it.
            if (type == TYPE_CONSUMERECORDACTIVITY) {
                chargeDetailsViewHolder.view.setVisibility(View.GONE);

            } else if (type == TYPE_GETBETACTIVITY) {
                if (position == mData.size() - 1) {
                    chargeDetailsViewHolder.view.setVisibility(View.GONE);
                } else {
                    chargeDetailsViewHolder.view.setVisibility(View.VISIBLE);
                }
            }
            chargeDetailsViewHolder.name.setText(beanBill.type_desc);
            chargeDetailsViewHolder.time.setText(beanBill.created_at);
            // Zero and positive amounts are orange with a plus sign. Negative amounts are red and
            // show their absolute value, so -500 prints "- 500".
            if (beanBill.bean >= 0) {
                chargeDetailsViewHolder.num.setTextColor(0xffffaa1e);
                chargeDetailsViewHolder.num.setText("+ " + beanBill.bean);
            } else if (beanBill.bean < 0) {
                long bean = Math.abs(beanBill.bean);
                chargeDetailsViewHolder.num.setText("- " + bean);
                chargeDetailsViewHolder.num.setTextColor(0xffee503e);
            }
        } else if (holder instanceof StoreGoodsViewHolder) {
            // Store goods card, half width. It binds the restock state, name, prices, image and a
            // tap that opens the details screen for this Order.
            final StoreGoodsViewHolder storeGoodsViewHolder = (StoreGoodsViewHolder) holder;
            final Order storeGoods = (Order) mData.get(position);
            final Goods goods = storeGoods.goods;
            // The two items before the last list entry hide their bottom view. For example, with
            // 10 entries, positions 7 and 8 form the final pair of goods ahead of a trailing row.
            if (position == mData.size() - 2 || position == mData.size() - 3) {
                storeGoodsViewHolder.bottomView.setVisibility(View.GONE);
            } else {
                storeGoodsViewHolder.bottomView.setVisibility(View.VISIBLE);
            }
            // Same stock and countdown logic as onViewAttachedToWindow. Having it here as well
            // means a row rebound while on screen also updates.
            if (storeGoods.count > 0) {

                storeGoodsViewHolder.soldOut.setVisibility(View.GONE);
                storeGoodsViewHolder.timeLin.setVisibility(View.GONE);
                storeGoodsViewHolder.countdownView.setVisibility(View.GONE);
                storeGoodsViewHolder.countdownView.allShowZero();
                storeGoodsViewHolder.countdownView.stop();

            } else {

                storeGoodsViewHolder.soldOut.setVisibility(View.GONE);
                // Converts replenished_at from seconds to milliseconds. For example, a value 3600
                // s ahead of now starts a one-hour countdown.
                long stopTime = storeGoods.goods.replenished_at * 1000L;
                long localTime = System.currentTimeMillis();
                if (stopTime > localTime) {
                    storeGoodsViewHolder.timeLin.setVisibility(View.VISIBLE);
                    storeGoodsViewHolder.countdownView.setVisibility(View.VISIBLE);
                    storeGoodsViewHolder.countdownView.start(stopTime - localTime);
                } else {
                    //倒计时结束
                    storeGoodsViewHolder.timeLin.setVisibility(View.GONE);
                    storeGoodsViewHolder.countdownView.setVisibility(View.GONE);
                    storeGoodsViewHolder.countdownView.allShowZero();
                    storeGoodsViewHolder.countdownView.stop();
                }
                // Ending the countdown hides the timer and asks the host to reload the goods list.
                storeGoodsViewHolder.countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        storeGoodsViewHolder.timeLin.setVisibility(View.GONE);
                        storeGoodsViewHolder.countdownView.setVisibility(View.GONE);
                        storeGoodsViewHolder.countdownView.allShowZero();
                        storeGoodsViewHolder.countdownView.stop();
                        storeGoodsViewHolder.soldOut.setVisibility(View.GONE);
                        if (listenner != null) {
                            listenner.onGoodsRefresh();
                        }
                    }
                });

            }
            storeGoodsViewHolder.name.setText(goods.name);

            // Casting to int drops any fractional part of the reference price, so 99.9 shows as
            // 99.
            int rmb = (int) goods.rmb;
            storeGoodsViewHolder.actualPrice.setText("(参考价：" + rmb + "元)");
            // Sets the paint's flags to strikethrough only, which also clears any other flags that
            // were set on it.
            storeGoodsViewHolder.actualPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // In test mode, the price is shown in rmb, with the bean icon and the struck reference
            // price hidden. Otherwise bean prices are shown.
            if (ApiConfig.is_test) {
                storeGoodsViewHolder.betPrice.setText(rmb + "元");
                storeGoodsViewHolder.betImage.setVisibility(View.GONE);
                storeGoodsViewHolder.actualPrice.setVisibility(View.INVISIBLE);
            } else {
                storeGoodsViewHolder.actualPrice.setVisibility(View.VISIBLE);
                storeGoodsViewHolder.betImage.setVisibility(View.VISIBLE);
                // Bean prices are shown in units of 万 (ten thousand). An exact multiple prints as
                // a whole number, so 50000 gives "5万". Any other value comes from
                // NumberUtils.divide(bean, 10000).
                long bean = goods.bean;
                long bb = bean / 10000;
                if (bean % 10000 == 0) {
                    storeGoodsViewHolder.betPrice.setText(bb + "万");
                } else {
                    double v = NumberUtils.divide(goods.bean, 10000L);
                    storeGoodsViewHolder.betPrice.setText(v + "万");
                }
            }
            // An empty pic_url leaves whatever image the recycled view last showed.
            if (!TextUtils.isEmpty(goods.pic_url)) {
                setImg(storeGoodsViewHolder.icon, goods.pic_url);
            }

            // Opens the details screen for this Order. The Order carries the stock count and goods
            // data that GoodsDetailsViewHolder uses.
            storeGoodsViewHolder.goodsDetailsRel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodsDetailsActivity.launch(mContext, storeGoods);

                }
            });
        } else if (holder instanceof StoreWinnerViewHolder) {
            // Feeds the store ticker its winner list and restarts auto-scrolling on each bind.
            StoreWinnerViewHolder storeWinnerViewHolder = (StoreWinnerViewHolder) holder;
            StoreWinnerList storeWinnerList = (StoreWinnerList) mData.get(position);
            ArrayList<WinRecord> winRecords = storeWinnerList.winnerInfos;
            storeWinnerViewHolder.info.setWinnerInfos(winRecords);
            storeWinnerViewHolder.info.startAutoScroll();
        } else if (holder instanceof GoodsDetailsViewHolder) {
            // Full-width details for one Order. It binds the image, name, price section,
            // description and a remaining-count line with a restock countdown.
            final GoodsDetailsViewHolder goodsDetailsViewHolder = (GoodsDetailsViewHolder) holder;
            final Order order = (Order) mData.get(position);
            Goods goods = order.goods;
            // The details image goes through GoodsImageLoader rather than setImg, and only when
            // pic_url is non-empty.
            if (!TextUtils.isEmpty(goods.pic_url)) {
                GoodsImageLoader.displayDetailsGoodsImage(goodsDetailsViewHolder.goodsIcon, goods.pic_url);
            }
            goodsDetailsViewHolder.goodsName.setText(goods.name);
            // In test mode, the intro block and bean icon are hidden, rmb is shown as the price,
            // and the test lottery image is used.
            if (ApiConfig.is_test) {
                goodsDetailsViewHolder.goods_intro_lin.setVisibility(View.GONE);
                goodsDetailsViewHolder.betImage2.setVisibility(View.INVISIBLE);
                goodsDetailsViewHolder.goodsPrice.setVisibility(View.GONE);
                goodsDetailsViewHolder.exchangeNum.setText(goods.rmb + "元");
                goodsDetailsViewHolder.lottery_iv.setImageResource(R.mipmap.lottert_info_test);
            } else {
                goodsDetailsViewHolder.betImage2.setVisibility(View.VISIBLE);
                goodsDetailsViewHolder.goodsPrice.setVisibility(View.VISIBLE);
                goodsDetailsViewHolder.goods_intro_lin.setVisibility(View.VISIBLE);
                goodsDetailsViewHolder.lottery_iv.setImageResource(R.mipmap.lottery_intro);
                // Bean price in units of 万, the same rule as the store card. For example, 125000
                // is not an exact multiple of 10000, so it takes the NumberUtils.divide path.
                long bean = goods.bean;
                long bb = bean / 10000;
                if (bean % 10000 == 0) {
                    goodsDetailsViewHolder.exchangeNum.setText(bb + "万");
                } else {
                    double v = NumberUtils.divide(goods.bean, 10000l);
                    goodsDetailsViewHolder.exchangeNum.setText(v + "万");
                }
                goodsDetailsViewHolder.goodsPrice.setText("（参考价：" + goods.rmb + "元）");
                goodsDetailsViewHolder.goodsIntroTv.setText(goods.desc);
            }
            // The text is set only when goods_desc is non-empty. Test mode shows desc in its
            // place, and normal mode shows goods_desc.
            if (!TextUtils.isEmpty(goods.goods_desc)) {
                if (ApiConfig.is_test) {
                    if (!TextUtils.isEmpty(goods.goods_desc)) {
                        goodsDetailsViewHolder.goodsLotteryTv.setText(goods.desc);
                    }
                } else {
                    goodsDetailsViewHolder.goodsLotteryTv.setText(goods.goods_desc);
                }
            }
            // Stock left: the timer is stopped and hidden, and the count is coloured with the same
            // span layout used in onViewAttachedToWindow.
            if (order.count > 0) {
                goodsDetailsViewHolder.timeLin.setVisibility(View.GONE);
                goodsDetailsViewHolder.countdownView.setVisibility(View.GONE);
                goodsDetailsViewHolder.countdownView.allShowZero();
                goodsDetailsViewHolder.countdownView.stop();
                int num = NumberUtils.sizeOfInt(order.count);
                SpannableString spannableString = new SpannableString("剩余 " + order.count + " 份");
                spannableString.setSpan(new ForegroundColorSpan(0x80c1cae9), 0, 3, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(0xffee503e), 3, 3 + num, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(0x80c1cae9), 3 + num, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                goodsDetailsViewHolder.goodsRemind.setText(spannableString);

            } else {
                // Out of stock: the count is shown plainly, and the countdown runs toward
                // replenished_at if that time is still ahead.
                goodsDetailsViewHolder.goodsRemind.setText("剩余 " + order.count + " 份");

                long stopTime = order.goods.replenished_at * 1000L;
                long localTime = System.currentTimeMillis();
                if (stopTime > localTime) {
                    goodsDetailsViewHolder.timeLin.setVisibility(View.VISIBLE);
                    goodsDetailsViewHolder.countdownView.setVisibility(View.VISIBLE);
                    goodsDetailsViewHolder.countdownView.start(stopTime - localTime);
                } else {
                    //倒计时结束
                    goodsDetailsViewHolder.timeLin.setVisibility(View.GONE);
                    goodsDetailsViewHolder.countdownView.setVisibility(View.GONE);
                    goodsDetailsViewHolder.countdownView.allShowZero();
                    goodsDetailsViewHolder.countdownView.stop();
                }
                // On expiry, the timer is hidden and the host reload is requested. Unlike the
                // store card, there is no sold-out view to touch here.
                goodsDetailsViewHolder.countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                    @Override
                    public void onEnd(CountdownView cv) {
                        goodsDetailsViewHolder.timeLin.setVisibility(View.GONE);
                        goodsDetailsViewHolder.countdownView.setVisibility(View.GONE);
                        goodsDetailsViewHolder.countdownView.allShowZero();
                        goodsDetailsViewHolder.countdownView.stop();
                        if (listenner != null) {
                            listenner.onGoodsRefresh();
                        }
                    }
                });

            }


        } else if (holder instanceof BottomEmptyViewHolder) {
            // Notice row at the end of a list. Type 1 restyles it with a 16dp top margin, muted
            // text and a dark background.
            BottomEmptyViewHolder bottomEmptyViewHolder = (BottomEmptyViewHolder) holder;
            RemindNotice remindNotice = (RemindNotice) mData.get(position);
            if (remindNotice.type == 1) {
                ViewGroup.LayoutParams params = bottomEmptyViewHolder.head_lin.getLayoutParams();
                if (params instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
                    lp.topMargin = (int) (16 * ScreenUtils.getDensity());
                    bottomEmptyViewHolder.head_lin.setLayoutParams(lp);
                }
                bottomEmptyViewHolder.remind.setTextColor(0x4dc1cae9);
                bottomEmptyViewHolder.head_lin.setBackgroundColor(0xff222428);
            }
            // An empty remind leaves the layout's text, or the text from the last bind, in place.
            if (!TextUtils.isEmpty(remindNotice.remind)) {
                bottomEmptyViewHolder.remind.setText(remindNotice.remind);
            }

        } else if (holder instanceof PriceViewHolder) {
            // Prize order row. The action button's label, background, enabled state and target
            // depend on goods.type together with the order's status.
            PriceViewHolder priceViewHolder = (PriceViewHolder) holder;
            final ExchangeOrder price = (ExchangeOrder) mData.get(position);
            final Goods goods = price.goods;
            priceViewHolder.name.setText(goods.name);
            // In test mode the time label reads as a purchase time, and otherwise as an exchange
            // time.
            if (ApiConfig.is_test) {
                priceViewHolder.time.setText("购买时间：" + price.created_at);
            } else {
                priceViewHolder.time.setText("兑换时间：" + price.created_at);
            }
            priceViewHolder.status.setText("当前状态：" + price.status_desc);

            // Goods types 0, 1 and 2 share one set of rules: status -1 asks for delivery info,
            // statuses 0 to 3 open the prize screen, and 4 disables the button.
            if (goods.type == 0) {
                // Status -1 opens FillInfoActivity with the goods type and the order's cid.
                if (price.status == -1) {
                    priceViewHolder.get.setText("填写信息");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_confirm_status_bg);
                    priceViewHolder.get.setEnabled(true);
                    priceViewHolder.get.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FillInfoActivity.launch(v.getContext(), goods.type, price.cid);
                        }
                    });
                } else if (price.status == 0 || price.status == 1 || price.status == 3 || price.status == 2) {
                    priceViewHolder.get.setText("点击查看");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_confirm_status_bg);
                    priceViewHolder.get.setEnabled(true);
                    priceViewHolder.get.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReceivePriceActivity.launch(v.getContext(), price.cid, goods.type, price);

                        }
                    });
                } else if (price.status == 4) {
                    // Status 4 greys out and disables the button. No click listener is set in this
                    // branch.
                    priceViewHolder.get.setText("已弃奖");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_unconfirm_status_bg);
                    priceViewHolder.get.setEnabled(false);
                }
            } else if (goods.type == 1 || goods.type == 2) {
                if (price.status == -1) {
                    priceViewHolder.get.setText("填写信息");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_confirm_status_bg);
                    priceViewHolder.get.setEnabled(true);
                    priceViewHolder.get.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FillInfoActivity.launch(v.getContext(), goods.type, price.cid);
                        }
                    });
                } else if (price.status == 0 || price.status == 1 || price.status == 3 || price.status == 2) {

                    priceViewHolder.get.setText("点击查看");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_confirm_status_bg);
                    priceViewHolder.get.setEnabled(true);
                    priceViewHolder.get.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReceivePriceActivity.launch(v.getContext(), price.cid, goods.type, price);

                        }
                    });
                } else if (price.status == 4) {
                    priceViewHolder.get.setText("已弃奖");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_unconfirm_status_bg);
                    priceViewHolder.get.setEnabled(false);
                }
            } else if (goods.type == 3) {
                // Type 3 uses its own statuses. Status 0 shows the card-key label and status 1
                // shows the view label, and both open ReceivePriceActivity.
                if (price.status == 0) {
                    priceViewHolder.get.setText("获取卡密");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_confirm_status_bg);
                    priceViewHolder.get.setEnabled(true);
                    priceViewHolder.get.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReceivePriceActivity.launch(v.getContext(), price.cid, goods.type, price);

                        }
                    });
                } else if (price.status == 1) {
                    // Goes to the same screen as status 0, just under a different label.
                    priceViewHolder.get.setText("点击查看");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_confirm_status_bg);
                    priceViewHolder.get.setEnabled(true);
                    priceViewHolder.get.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReceivePriceActivity.launch(v.getContext(), price.cid, goods.type, price);

                        }
                    });
                } else if (price.status == 4) {
                    priceViewHolder.get.setText("已弃奖");
                    priceViewHolder.get.setBackgroundResource(R.drawable.goods_unconfirm_status_bg);
                    priceViewHolder.get.setEnabled(false);
                }
            }
            // The goods image is only loaded when pic_url is non-empty.
            if (!TextUtils.isEmpty(goods.pic_url)) {
                priceViewHolder.icon.setImageURI(Uri.parse(goods.pic_url));
            }
        } else if (holder instanceof GoodsEmptyViewHolder) {
            // Shows the reminder text carried by the ChargeRemind model.
            GoodsEmptyViewHolder goodsEmptyViewHolder = (GoodsEmptyViewHolder) holder;
            ChargeRemind chargeRemind = (ChargeRemind) mData.get(position);
            goodsEmptyViewHolder.info.setText(chargeRemind.remind);
        } else if (holder instanceof HelpViewHolder) {
            // Help footer with a help link, a customer contact action and the app version.
            HelpViewHolder helpViewHolder = (HelpViewHolder) holder;
            // Opens the web page at ApiConfig.HELP_URL in BaseWebActivity.
            helpViewHolder.help.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseWebActivity.launch(v.getContext(), ApiConfig.HELP_URL);
                }
            });
            // Opens QQ to the configured customer account. If that account is empty, a toast says
            // support is not available instead.
            helpViewHolder.customer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(AppConfigManager.customer_qq)) {
                        // Any exception thrown while starting QQ is treated as QQ not being
                        // installed, and a toast says so.
                        try {
                            ApiConfig.startQQ(mContext, 1, AppConfigManager.customer_qq);
                        } catch (Exception e) {
                            ToastUtils.makeBottomCustomText(v.getContext(), "请先安装QQ", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.makeBottomCustomText(mContext, "美女客服正在招募中...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Shows the version string from AppInfo with a leading "V".
            helpViewHolder.version.setText("V" + AppInfo.getAppVersion());
        } else if (holder instanceof NothingViewHolder) {
            // Shows the reminder text carried by the DeliveryRemind model.
            NothingViewHolder nothingViewHolder = (NothingViewHolder) holder;
            DeliveryRemind deliveryRemind = (DeliveryRemind) mData.get(position);
            nothingViewHolder.remind.setText(deliveryRemind.remind);
        } else if (holder instanceof RebateViewHolder) {
            // Rebate record row. realType picks the background, position 0 drops the top gap, and
            // level picks the member badge and its toast.
            RebateViewHolder rebateViewHolder = (RebateViewHolder) holder;
            final Rebate rebate = (Rebate) mData.get(position);
            // realType 1 and 2 use alternating dark backgrounds. Any other value sets neither.
            if (rebate.realType == 1) {
                rebateViewHolder.head.setBackgroundColor(0xff222428);
            } else if (rebate.realType == 2) {
                rebateViewHolder.head.setBackgroundColor(0xff292d36);
            }
            // Only the first item of the list has no top margin. Every other item gets 20dp.
            if (position == 0) {
                ViewGroup.LayoutParams params = rebateViewHolder.head.getLayoutParams();
                if (params instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
                    lp.topMargin = 0;
                    rebateViewHolder.head.setLayoutParams(lp);
                }
            } else {
                ViewGroup.LayoutParams params = rebateViewHolder.head.getLayoutParams();
                if (params instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) params;
                    lp.topMargin = (int) (20 * ScreenUtils.getDensity());
                    rebateViewHolder.head.setLayoutParams(lp);
                }
            }
            // Text fields are taken from the server's preformatted strings, except the rebate
            // value, which gets a "+ " prefix.
            rebateViewHolder.type.setText(rebate.type_desc);
            rebateViewHolder.username.setText(rebate.userInfo.name);
            rebateViewHolder.bean.setText(rebate.bean_str);
            rebateViewHolder.rebate.setText("+ " + rebate.employee_fee_str);
            rebateViewHolder.time.setText(rebate.created_at);
            // Level 1 and level 2 members get a different left-side badge, and tapping the name
            // shows a toast naming the level.
            if (rebate.level == 1) {
                rebateViewHolder.username.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.level_high, 0, 0, 0);
                rebateViewHolder.username.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeBottomCustomText(v.getContext(), "ta是你的1级会员", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (rebate.level == 2) {
                rebateViewHolder.username.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.level_low, 0, 0, 0);
                rebateViewHolder.username.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeBottomCustomText(v.getContext(), "ta是你的2级会员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else if (holder instanceof RebateNoMoreViewHolder) {
            // Tapping the footer text opens MyRebateRecordActivity for the full record list.
            RebateNoMoreViewHolder rebateNoMoreViewHolder = (RebateNoMoreViewHolder) holder;
            rebateNoMoreViewHolder.remind.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyRebateRecordActivity.launch(v.getContext());
                }
            });
        } else if (holder instanceof RebateEmptyViewHolder) {
            // Empty-rebate placeholder. Its type picks one of the same two backgrounds that Rebate
            // rows use.
            RebateEmptyViewHolder rebateEmptyViewHolder = (RebateEmptyViewHolder) holder;
            RebateRemind rebateRemind = (RebateRemind) mData.get(position);
            if (rebateRemind.type == 0) {
                rebateEmptyViewHolder.headLin.setBackgroundColor(0xff222428);
            } else if (rebateRemind.type == 1) {
                rebateEmptyViewHolder.headLin.setBackgroundColor(0xff292d36);
            }

        } else if (holder instanceof SpreadSummaryViewHolder) {
            // Writes the six counters as plain numbers, with today's counts first and then the
            // totals.
            SpreadSummaryViewHolder mySpreadNumViewHolder = (SpreadSummaryViewHolder) holder;
            SpreadStats spreadStats = (SpreadStats) mData.get(position);
            mySpreadNumViewHolder.todayTotal.setText(spreadStats.todayTotal + "");
            mySpreadNumViewHolder.todayFirst.setText(spreadStats.todayFirst + "");
            mySpreadNumViewHolder.todaySecond.setText(spreadStats.todaySecond + "");
            mySpreadNumViewHolder.total.setText(spreadStats.total + "");
            mySpreadNumViewHolder.first.setText(spreadStats.first + "");
            mySpreadNumViewHolder.second.setText(spreadStats.second + "");

        } else if (holder instanceof SpreadTitleViewHolder) {
            // Two-tab header. Each tap swaps the two tabs' backgrounds and text colours and
            // reports which tab was chosen.
            final SpreadTitleViewHolder mySpreadTitleViewHolder = (SpreadTitleViewHolder) holder;
            // The total tab reports 0 to the spread-title listener.
            mySpreadTitleViewHolder.titleTotal.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped tab gets the semi-transparent text colour and the other tab gets
                    // the opaque one.
                    mySpreadTitleViewHolder.titleTotal.setBackgroundResource(R.drawable.get_bet_tv_bg);
                    mySpreadTitleViewHolder.titleNew.setBackgroundResource(R.drawable.charge_details_tv_bg);
                    mySpreadTitleViewHolder.titleTotal.setTextColor(0x998ea0ca);
                    mySpreadTitleViewHolder.titleNew.setTextColor(0xff8ea0ca);
                    if (mySpreadTtileClickListenner != null) {
                        mySpreadTtileClickListenner.onClick(0);
                    }

                }
            });
            // The new tab reports 1 and sets the mirror-image styling.
            mySpreadTitleViewHolder.titleNew.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mySpreadTitleViewHolder.titleTotal.setBackgroundResource(R.drawable.get_bet_tv_bg_2);
                    mySpreadTitleViewHolder.titleNew.setBackgroundResource(R.drawable.charge_details_tv_bg_2);
                    mySpreadTitleViewHolder.titleTotal.setTextColor(0xff8ea0ca);
                    mySpreadTitleViewHolder.titleNew.setTextColor(0x998ea0ca);
                    if (mySpreadTtileClickListenner != null) {
                        mySpreadTtileClickListenner.onClick(1);
                    }

                }
            });
        } else if (holder instanceof SpreadMemberViewHolder) {
            // Member row with rank, name, a time line labelled by type, a count, a level badge at
            // the end of the name, and the avatar.
            SpreadMemberViewHolder mySpreadMemberViewHolder = (SpreadMemberViewHolder) holder;
            Member spreadMember = (Member) mData.get(position);

            mySpreadMemberViewHolder.rank.setText(spreadMember.rank + "");
            mySpreadMemberViewHolder.name.setText(spreadMember.user.name);
            // Both labels show user.last_at. Type 0 labels it as the last login and type 1 as the
            // join time.
            if (spreadMember.type == 0) {
                mySpreadMemberViewHolder.time.setText("最近登录：" + spreadMember.user.last_at);
            } else if (spreadMember.type == 1) {
                mySpreadMemberViewHolder.time.setText("加入时间：" + spreadMember.user.last_at);
            }

            mySpreadMemberViewHolder.num.setText(spreadMember.employee_fee_count_str + "");
            // The level badge sits on the right of the name, unlike rebate rows, where it sits on
            // the left.
            if (spreadMember.level == 1) {
                mySpreadMemberViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.level_high, 0);
                mySpreadMemberViewHolder.name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeBottomCustomText(v.getContext(), "ta是你的1级会员", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (spreadMember.level == 2) {
                mySpreadMemberViewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.level_low, 0);
                mySpreadMemberViewHolder.name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtils.makeBottomCustomText(v.getContext(), "ta是你的2级会员", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The member just before the last list entry hides its divider. The INVISIBLE setting
            // keeps the row height the same.
            if (position == mData.size() - 2) {
                mySpreadMemberViewHolder.divide.setVisibility(View.INVISIBLE);
            } else {
                mySpreadMemberViewHolder.divide.setVisibility(View.VISIBLE);
            }
            // The avatar is only loaded when its URL is non-empty.
            if (!TextUtils.isEmpty(spreadMember.user.avatar)) {
                mySpreadMemberViewHolder.icon.setImageURI(Uri.parse(spreadMember.user.avatar));
            }
        } else if (holder instanceof SpreadEmptyViewHolder) {
            // Shows the reminder text carried by the ExchangeRemind model.
            SpreadEmptyViewHolder spreadEmptyViewHolder = (SpreadEmptyViewHolder) holder;
            ExchangeRemind exchangeRemind = (ExchangeRemind) mData.get(position);
            spreadEmptyViewHolder.info.setText(exchangeRemind.remind);
        }

    }

    /**
     * There is one row per object in the shared list.
     */
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Maps the object at position to a view type by class. The checks run in order and the first
     * match wins, so the position of the SerializableModel test matters for any model that is also
     * a SerializableModel.
     */
    @Override
    public int getItemViewType(int position) {
        // This value stays HOME_EMPTY for an object of none of the listed classes, and for an
        // Order whose showType is neither 0 nor 1.
        int type = HOME_EMPTY;
        Object object = mData.get(position);
        if (object instanceof BannerList) {
            type = HOME_BANNNER;
        } else if (object instanceof RecommendList) {
            type = HOME_RECOMMEND;
        } else if (object instanceof HomeWinnerInfo) {
            type = HOME_WINNER_INFO;
        } else if (object instanceof MissionList) {
            type = HOME_MISSION;
        } else if (object instanceof ChargeProduct) {
            type = CHARGE_INFO;
        } else if (object instanceof BeanBill) {
            type = CHARGE_DETAILS;
        } else if (object instanceof ExchangeOrder) {
            type = PRICE_GOODS;
        } else if (object instanceof StoreWinnerList) {
            type = STORE_WINNER_INFO;
        } else if (object instanceof RemindNotice) {
            type = EMPYT_BOTTOM;
        } else if (object instanceof Order) {
            // One Order class drives two layouts: showType 0 is the half-width store card and
            // showType 1 is the full-width details block.
            Order order = (Order) object;
            if (order.showType == 0) {
                type = STORE_GOODS;
            } else if (order.showType == 1) {
                type = GOODS_DETAILS;
            }
        } else if (object instanceof ChargeRemind) {
            type = GOODS_EMPTY;
        } else if (object instanceof SerializableModel) {
            // This check sits below the more specific model checks, so those are matched first.
            type = HOME_IM_HELP;
        } else if (object instanceof DeliveryRemind) {
            type = NOTHING;
        } else if (object instanceof Rebate) {
            type = MY_REBATE;
        } else if (object instanceof Reminder) {
            type = MY_REBATE_NO_NORE;
        } else if (object instanceof RebateRemind) {
            type = MY_REBATE_EMPTY;
        } else if (object instanceof SpreadStats) {
            type = MY_SPREAD_NOM;
        } else if (object instanceof SpreadFilter) {
            type = MY_SPREAD_TITLE;
        } else if (object instanceof Member) {
            type = MY_SPREAD_MEMBER;
        } else if (object instanceof ExchangeRemind) {
            type = MY_SPREAD_MEMBER_EMPTY;
        }
        return type;
    }


    /**
     * Pager adapter for the banner carousel. It reports the real banner count to
     * CarouselPagerAdapter and builds one clickable image page per real banner index.
     */
    public class CarouselBannerAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private BannerList homeBanner;
        private Activity mContext;

        /**
         * Keeps the BannerList from the current bind. Every page this adapter builds reads from
         * it.
         */
        public CarouselBannerAdapter(CarouselViewPager viewPager, BannerList homeBanner, Activity context) {
            super(viewPager);
            this.homeBanner = homeBanner;
            mContext = context;
        }

        /**
         * A null BannerList counts as zero banners.
         */
        @Override
        public int getRealDataCount() {
            return homeBanner != null ? homeBanner.banners.size() : 0;
        }

        /**
         * Builds the page for a real banner index: it inflates the page, loads the image if there
         * is a URL, adds the page to the container at full size, and routes taps through
         * JumpHelper.
         */
        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            // Inflates with no parent, so the explicit MATCH_PARENT sizes given to addView below
            // set the page size.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_home_banner_view, null);
            final SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.image);
            final Banner banner = homeBanner.banners.get(position);

            if (!TextUtils.isEmpty(banner.pic_url)) {
                setBannerImg(imageView, banner.pic_url);
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A tap hands the banner's type, link and gid to JumpHelper, which decides where to
            // go.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.jump(banner.type, banner.link, mContext, banner.gid);
                }
            });

            return view;
        }
    }

    /**
     * Holds the container that onBindViewHolder fills with RecommendItem rows.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout recommendLin;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            recommendLin = (LinearLayout) itemView.findViewById(R.id.recommend_lin);
        }
    }

    /**
     * Holds the carousel pager and its dot indicator. The bind replaces the pager's adapter and
     * listeners each time.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {

        public CarouselViewPager mViewPager;
        public DotView mDotView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            mViewPager = (CarouselViewPager) itemView.findViewById(R.id.carousel_view_pager);
            mDotView = (DotView) itemView.findViewById(R.id.dot_view);
        }
    }

    /**
     * Holds the auto-scrolling winner ticker for the home row.
     */
    public class WinnerViewHolder extends RecyclerView.ViewHolder {
        public AutoScrollTextView info;

        public WinnerViewHolder(View itemView) {
            super(itemView);
            info = (AutoScrollTextView) itemView.findViewById(R.id.info);
        }
    }

    /**
     * Holds the store winner ticker. light is looked up here but is not touched by the bind.
     */
    public class StoreWinnerViewHolder extends RecyclerView.ViewHolder {
        public ImageView light;
        public AutoScrollTextView info;

        public StoreWinnerViewHolder(View itemView) {
            super(itemView);
            light = (ImageView) itemView.findViewById(R.id.lucky);
            info = (AutoScrollTextView) itemView.findViewById(R.id.info);
        }
    }

    /**
     * Views for the goods details block, including the countdown that the attach and detach
     * callbacks start and stop.
     */
    public class GoodsDetailsViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView goodsIcon;
        private TextView goodsName;
        private TextView goodsRemind;
        private TextView exchangeNum;
        private TextView goodsPrice;
        private TextView goodsIntroTv;
        private TextView goodsLotteryTv;
        private CountdownView countdownView;
        private LinearLayout timeLin;
        private ImageView betImage2;
        private LinearLayout goods_details_lin;
        private LinearLayout goods_intro_lin;
        private ImageView lottery_iv;


        public GoodsDetailsViewHolder(View itemView) {
            super(itemView);
            goodsIcon = (SimpleDraweeView) itemView.findViewById(R.id.goods_icon);
            goodsName = (TextView) itemView.findViewById(R.id.goods_name);
            goodsRemind = (TextView) itemView.findViewById(R.id.goods_remind);
            exchangeNum = (TextView) itemView.findViewById(R.id.exchange_num);
            goodsPrice = (TextView) itemView.findViewById(R.id.goods_price);
            goodsIntroTv = (TextView) itemView.findViewById(R.id.goods_intro_tv);
            goodsLotteryTv = (TextView) itemView.findViewById(R.id.goods_lottery_tv);
            countdownView = (CountdownView) itemView.findViewById(R.id.countdownview);
            timeLin = (LinearLayout) itemView.findViewById(R.id.time_lin);
            betImage2 = (ImageView) itemView.findViewById(R.id.bet_image_2);
            goods_details_lin = (LinearLayout) itemView.findViewById(R.id.goods_details_lin);
            goods_intro_lin = (LinearLayout) itemView.findViewById(R.id.goods_intro_lin);
            lottery_iv = (ImageView) itemView.findViewById(R.id.lottery_iv);

        }
    }

    /**
     * Views for the half-width store goods card, including the sold-out badge and the countdown
     * controlled across attach, detach and bind.
     */
    public class StoreGoodsViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout goodsDetailsRel;
        public ImageView soldOut;
        public SimpleDraweeView icon;
        public TextView name;
        public TextView actualPrice;
        public TextView betPrice;
        public View bottomView;
        public View rightView;
        public CountdownView countdownView;
        public LinearLayout timeLin;
        public ImageView betImage;

        public StoreGoodsViewHolder(View itemView) {
            super(itemView);
            goodsDetailsRel = (RelativeLayout) itemView.findViewById(R.id.goods_details_rel);
            soldOut = (ImageView) itemView.findViewById(R.id.sold_out);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.goods_icon);
            name = (TextView) itemView.findViewById(R.id.goods_name);
            actualPrice = (TextView) itemView.findViewById(R.id.goods_actual_price);
            betPrice = (TextView) itemView.findViewById(R.id.goods_price);
            bottomView = itemView.findViewById(R.id.bottom_view);
            rightView = itemView.findViewById(R.id.right_view);
            countdownView = (CountdownView) itemView.findViewById(R.id.countdownview);
            timeLin = (LinearLayout) itemView.findViewById(R.id.time_lin);
            betImage = (ImageView) itemView.findViewById(R.id.bet_image);
        }
    }

    /**
     * Holds the container for the MissionItem children added on each bind.
     */
    class MissionViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout missionLin;

        public MissionViewHolder(View itemView) {
            super(itemView);
            missionLin = (LinearLayout) itemView.findViewById(R.id.mission_lin);
        }
    }

    /**
     * rel takes the column-dependent left margin, and headRel, the item root, takes the
     * row-dependent top margin and the click.
     */
    class ChargeInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView num;
        public SimpleDraweeView icon;
        public RelativeLayout rel;
        public RelativeLayout headRel;

        public ChargeInfoViewHolder(View itemView) {
            super(itemView);
            num = (TextView) itemView.findViewById(R.id.charge_bet_num);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.image);
            rel = (RelativeLayout) itemView.findViewById(R.id.get_bet_rel);
            headRel = (RelativeLayout) itemView.findViewById(R.id.get_bet_head_rel);
        }
    }

    /**
     * view is the divider whose visibility depends on the adapter's type field and on the item's
     * position.
     */
    class ChargeDetailsViewHolder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView name;
        public TextView num;
        public RelativeLayout detailsLin;
        public View view;

        public ChargeDetailsViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            name = (TextView) itemView.findViewById(R.id.charge_details_title);
            num = (TextView) itemView.findViewById(R.id.details);
            detailsLin = (RelativeLayout) itemView.findViewById(R.id.charge_details_lin);
            view = itemView.findViewById(R.id.view);
        }
    }

    /**
     * head_lin is the item root, so its layout params can be GridLayoutManager.LayoutParams when
     * the margin is changed.
     */
    public class BottomEmptyViewHolder extends RecyclerView.ViewHolder {

        private TextView remind;
        private LinearLayout head_lin;

        public BottomEmptyViewHolder(View itemView) {
            super(itemView);
            remind = (TextView) itemView.findViewById(R.id.remind);
            head_lin = (LinearLayout) itemView.findViewById(R.id.head_lin);
        }
    }

    /**
     * get is the action button that the bind relabels, restyles and enables based on goods type
     * and status.
     */
    public class PriceViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView icon;
        private TextView name, time, status, get;

        public PriceViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.goods_icon);
            name = (TextView) itemView.findViewById(R.id.goods_name);
            time = (TextView) itemView.findViewById(R.id.goods_time);
            status = (TextView) itemView.findViewById(R.id.goods_status);
            get = (TextView) itemView.findViewById(R.id.goods_get);
        }
    }

    /**
     * Views for the help link, the customer contact action and the version label.
     */
    public class HelpViewHolder extends RecyclerView.ViewHolder {

        public TextView help, customer, version;

        public HelpViewHolder(View itemView) {
            super(itemView);
            help = (TextView) itemView.findViewById(R.id.help);
            customer = (TextView) itemView.findViewById(R.id.customer);
            version = (TextView) itemView.findViewById(R.id.version);
        }
    }

    /**
     * Holds the text view that shows the ChargeRemind message.
     */
    public class GoodsEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView info;

        public GoodsEmptyViewHolder(View itemView) {
            super(itemView);
            info = (TextView) itemView.findViewById(R.id.info);
        }
    }

    /**
     * Holds the text view that shows the DeliveryRemind message.
     */
    public class NothingViewHolder extends RecyclerView.ViewHolder {

        public TextView remind;

        public NothingViewHolder(View itemView) {
            super(itemView);
            remind = (TextView) itemView.findViewById(R.id.remind);
        }
    }

    /**
     * head is the item root whose background and top margin depend on realType and position.
     */
    public class RebateViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout head;
        public TextView type, username, bean, rebate, time;


        public RebateViewHolder(View itemView) {
            super(itemView);
            head = (LinearLayout) itemView.findViewById(R.id.head);
            type = (TextView) itemView.findViewById(R.id.game_name);
            username = (TextView) itemView.findViewById(R.id.user_name);
            bean = (TextView) itemView.findViewById(R.id.consume_bean);
            rebate = (TextView) itemView.findViewById(R.id.get_bean);
            time = (TextView) itemView.findViewById(R.id.time);
        }
    }

    /**
     * remind is the tappable text that opens the full rebate record screen.
     */
    public class RebateNoMoreViewHolder extends RecyclerView.ViewHolder {

        public TextView remind;

        public RebateNoMoreViewHolder(View itemView) {
            super(itemView);
            remind = (TextView) itemView.findViewById(R.id.remind);
        }
    }

    /**
     * headLin takes the background chosen by RebateRemind.type.
     */
    public class RebateEmptyViewHolder extends RecyclerView.ViewHolder {

        public TextView remind;
        public LinearLayout headLin;

        public RebateEmptyViewHolder(View itemView) {
            super(itemView);
            remind = (TextView) itemView.findViewById(R.id.remind);
            headLin = (LinearLayout) itemView.findViewById(R.id.head_lin);
        }
    }

    /**
     * Six counters: today's total and its first and second parts, then the overall total and its
     * first and second parts.
     */
    class SpreadSummaryViewHolder extends RecyclerView.ViewHolder {
        public TextView todayTotal;
        public TextView todayFirst;
        public TextView todaySecond;
        public TextView total;
        public TextView first;
        public TextView second;

        public SpreadSummaryViewHolder(View itemView) {
            super(itemView);
            todayTotal = (TextView) itemView.findViewById(R.id.today_num);
            todayFirst = (TextView) itemView.findViewById(R.id.today_first_num);
            todaySecond = (TextView) itemView.findViewById(R.id.today_second_num);
            total = (TextView) itemView.findViewById(R.id.total_num);
            first = (TextView) itemView.findViewById(R.id.total_first_num);
            second = (TextView) itemView.findViewById(R.id.total_second_num);
        }
    }

    /**
     * Views for the two tabs whose styling the click handlers swap.
     */
    class SpreadTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTotal;
        public TextView titleNew;

        public SpreadTitleViewHolder(View itemView) {
            super(itemView);
            titleTotal = (TextView) itemView.findViewById(R.id.title_total);
            titleNew = (TextView) itemView.findViewById(R.id.title_new);
        }
    }

    /**
     * num is an AutoFormatEditText that receives employee_fee_count_str. divide is the separator
     * hidden on the member just before the last entry.
     */
    class SpreadMemberViewHolder extends RecyclerView.ViewHolder {
        public TextView rank;
        public TextView name;
        public TextView time;
        public AutoFormatEditText num;
        public SimpleDraweeView icon;
        public View divide;

        public SpreadMemberViewHolder(View itemView) {
            super(itemView);
            rank = (TextView) itemView.findViewById(R.id.rank);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            num = (AutoFormatEditText) itemView.findViewById(R.id.num);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.icon);
            divide = itemView.findViewById(R.id.divide);
        }
    }

    /**
     * Holds the text view that shows the ExchangeRemind message.
     */
    public class SpreadEmptyViewHolder extends RecyclerView.ViewHolder {
        public TextView info;

        public SpreadEmptyViewHolder(View itemView) {
            super(itemView);
            info = (TextView) itemView.findViewById(R.id.info);
        }
    }


    /**
     * Callbacks the host screen implements. The adapter checks for null before every call.
     */
    public interface ItemListener {
        /**
         * Called just after a charge product's screen has been launched.
         */
        void close();

        /**
         * Called when a goods countdown reaches zero, so the host can reload stock data.
         */
        void onGoodsRefresh();
    }

    /**
     * Loads a store goods image through Fresco and decodes it at a reduced size.
     */
    private static void setImg(SimpleDraweeView mGiftIcon, String url) {
        // The resize options cap decoding at about 120 by 100 dp, which saves memory compared with
        // decoding at full size.
        ImageRequest mRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2Px(120), ScreenUtils.dp2Px(100)))
                .build();
        // Passing the view's current controller lets Fresco reuse it when the row is recycled.
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(mGiftIcon.getController())
                .setControllerListener(new BaseControllerListener<>())
                .setImageRequest(mRequest)
                .build();
        mGiftIcon.setController(mDraweeController);
    }

    /**
     * Same loading path as setImg, with a wider resize target that suits a banner.
     */
    private static void setBannerImg(SimpleDraweeView mGiftIcon, String url) {
        // Decodes the banner at about 360 by 110 dp.
        ImageRequest mRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(ScreenUtils.dp2Px(360), ScreenUtils.dp2Px(110)))
                .build();
        DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(mGiftIcon.getController())
                .setControllerListener(new BaseControllerListener<>())
                .setImageRequest(mRequest)
                .build();
        mGiftIcon.setController(mDraweeController);
    }
}
