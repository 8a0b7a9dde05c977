/*
 * Hosts the promotion screen: two swipeable pages, the invite page and the member list, under a
 * pair of custom tab headers, with a banner carousel above them. Swiping or tapping a header both
 * go through the ViewPager, whose page listener calls setType to restyle the headers, so type
 * follows the selected page. Through MemberListFragment.BannerListener, banner fills or hides the
 * carousel and hasNewCircle toggles a badge on the member header. Some activity results are passed
 * on to the invite page.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.Banner;
import qsbk.app.millionaire.model.BannerList;
import qsbk.app.millionaire.utils.JumpHelper;
import qsbk.app.millionaire.view.invite.InviteFriendsFragment;
import qsbk.app.millionaire.view.invite.MemberListFragment;
import qsbk.app.millionaire.view.widget.CarouselViewPager;
import qsbk.app.millionaire.view.widget.DotView;
import qsbk.app.millionaire.view.widget.CarouselPagerAdapter;

public class MySpreadActivity extends BaseSystemBarTintActivity implements MemberListFragment.BannerListener {

    private LinearLayout barLeft;
    private ImageView barBack;
    private TextView barTitle;
    private ImageView barClose;

    /**
     * Pages in tab order, with index 0 the invite page and index 1 the member page;
     * TabFragmentAdapter reads them directly from here.
     */
    private List<Fragment> mFragents = new ArrayList<>();

    public FrameLayout bannerView;
    public CarouselViewPager mViewPager;
    public DotView dotView;

    public BannerList homeBanner;
    public RelativeLayout inviteFriendsRel;
    public TextView inviteFriends;
    public View inviteFriendsView;
    public RelativeLayout myMemberRel;
    public TextView myMember;
    public View myMemberView;
    public ImageView myMemberImage;

    private TabFragmentAdapter mPagerAdapter;
    public ViewPager titleViewPager;

    /**
     * Values of type, matching pager positions 0 and 1.
     */
    public static final int TYPE_INVITE = 0;
    public static final int TYPE_MEMBER = 1;

    public int type = TYPE_INVITE;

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
        barTitle.setText("我的推广");
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public static void launch(Context context) {
        context.startActivity(new Intent(context, MySpreadActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_spread);
        // initData runs first so mFragents is filled before initWidget creates the adapter that
        // reads it.
        initData();
        initBar();
        initWidget();
    }

    private void initData() {
        // After a recreation the pager's restored pages are reused (FragmentPagerAdapter's tags), so
        // getItem(0) stays the shown invite page.
        Fragment invite = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Same lookup for the member page at position 1; each slot falls back to a new fragment
        // only when none was restored.
        Fragment member = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        mFragents.add(invite != null ? invite : new InviteFriendsFragment());
        mFragents.add(member != null ? member : new MemberListFragment());
    }


    private void initWidget() {
        bannerView = (FrameLayout) findViewById(R.id.banner);
        mViewPager = (CarouselViewPager) findViewById(R.id.carousel_view_pager);
        dotView = (DotView) findViewById(R.id.dot_view);
        inviteFriendsRel = (RelativeLayout) findViewById(R.id.invite_friends_rel);
        inviteFriends = (TextView) findViewById(R.id.invite_friends);
        inviteFriendsView = findViewById(R.id.invite_friends_view);
        myMemberRel = (RelativeLayout) findViewById(R.id.my_member_rel);
        myMember = (TextView) findViewById(R.id.my_member);
        myMemberView = findViewById(R.id.my_member_view);
        myMemberImage = (ImageView) findViewById(R.id.my_member_newer);
        titleViewPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new TabFragmentAdapter(getSupportFragmentManager());
        titleViewPager.setAdapter(mPagerAdapter);
        titleViewPager.setCurrentItem(0);
        // An offscreen limit of 1 keeps the other of the two pages alive, so switching tabs
        // rebuilds neither page.
        titleViewPager.setOffscreenPageLimit(1);
        titleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    setType(TYPE_INVITE);
                } else if (position == 1) {
                    setType(TYPE_MEMBER);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        inviteFriendsRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap moves the pager only when the other tab is selected; the page
                // listener then updates type and the styling.
                if (type == TYPE_MEMBER) {
                    titleViewPager.setCurrentItem(0);
                }
            }
        });
        myMemberRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_INVITE) {
                    titleViewPager.setCurrentItem(1);
                }
            }
        });
        // The first styling is applied directly because setCurrentItem(0) ran before the page
        // listener was attached.
        setType(TYPE_INVITE);
    }

    /**
     * Highlights the selected header and shows its underline, and greys the other header;
     * INVISIBLE rather than GONE keeps the hidden underline's space. Choosing the member tab also
     * hides the new-member badge, and any other value only stores type.
     */
    public void setType(int t) {
        this.type = t;
        if (type == TYPE_INVITE) {
            inviteFriends.setTextColor(0xffee503e);
            inviteFriendsView.setVisibility(View.VISIBLE);
            myMember.setTextColor(0xff777e98);
            myMemberView.setVisibility(View.INVISIBLE);
        } else if (type == TYPE_MEMBER) {
            myMember.setTextColor(0xffee503e);
            myMemberView.setVisibility(View.VISIBLE);
            inviteFriends.setTextColor(0xff777e98);
            inviteFriendsView.setVisibility(View.INVISIBLE);
            myMemberImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // hand these results on to the invite page
        if ((requestCode != InviteFriendsFragment.REQUEST_TO_NEWER || resultCode != RESULT_OK) && (requestCode == 10103 || requestCode == 101)) {
            // getItem(0) returns the fragment kept in mFragents, which after a recreation is the
            // restored instance, so the result reaches the attached page.
            mPagerAdapter.getItem(0).onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Serves the pages from mFragents instead of creating them, so the page count and order follow
     * that list.
     */
    public class TabFragmentAdapter extends FragmentPagerAdapter {

        public TabFragmentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return mFragents.get(position);
        }

        @Override
        public int getCount() {
            return mFragents.size();
        }
    }


    @Override
    public void banner(BannerList bannerList) {
        // A list with at least one banner shows the carousel; a null list, null banners or an
        // empty list hides it.
        if (bannerList != null && bannerList.banners != null && bannerList.banners.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
            homeBanner = bannerList;
            if (homeBanner.banners.size() == 1) {
                dotView.setVisibility(View.GONE);
            } else {
                dotView.setVisibility(View.VISIBLE);
            }
            dotView.setDotCount(homeBanner.banners.size());
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the carousel's page index to a dot by taking it modulo the banner
                    // count: with 3 banners, index 4 selects dot 1.
                    dotView.setSelectedDot(position % homeBanner.banners.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            mViewPager.setAdapter(new BannerPagerAdapter(mViewPager, homeBanner));
            // Starting at an index equal to the banner count maps to the first dot, since count %
            // count is 0.
            mViewPager.setCurrentItem(homeBanner.banners.size());
        } else if (bannerList == null || bannerList.banners == null || bannerList.banners.size() == 0) {
            bannerView.setVisibility(View.GONE);
        }
    }

    public class BannerPagerAdapter extends CarouselPagerAdapter<CarouselViewPager> {
        private BannerList homeBanner;

        public BannerPagerAdapter(CarouselViewPager viewPager, BannerList homeBanner) {
            super(viewPager);
            this.homeBanner = homeBanner;
        }

        @Override
        public int getRealDataCount() {
            // A null banner list counts as zero pages.
            return (null == homeBanner) ? 0 : homeBanner.banners.size();
        }

        @Override
        public Object instantiateRealItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_home_banner_view, null);
            SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
            // position indexes the banner list directly, so it must stay below getRealDataCount().
            final Banner banner = homeBanner.banners.get(position);
            // The image is loaded only when a picture URL is present; otherwise the view is left
            // without one.
            if (!TextUtils.isEmpty(banner.pic_url)) {
                image.setImageURI(Uri.parse(banner.pic_url));
            }
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hands the banner's type, link and gid to JumpHelper, which picks the
                    // destination.
                    JumpHelper.jump(banner.type, banner.link, MySpreadActivity.this, banner.gid);
                }
            });
            return view;
        }

    }

    @Override
    public void hasNewCircle(boolean newCircle) {
        // The badge changes only while the invite tab is selected; on the member tab it stays as
        // setType left it, hidden.
        if (type == TYPE_INVITE) {
            if (newCircle) {
                myMemberImage.setVisibility(View.VISIBLE);
            } else {
                myMemberImage.setVisibility(View.INVISIBLE);
            }
        }
    }


}
