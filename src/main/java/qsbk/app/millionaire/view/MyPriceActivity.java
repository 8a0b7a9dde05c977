/*
 * Shows the user's prizes in four tabs. Each tab is a MyPriceFragment told which tab it is by a
 * "type" argument of 0 to 3, under a title bar whose text depends on ApiConfig.is_test. onCreate
 * sets the layout first, then initBar and initWidget, which both find their views in it.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.view.invite.MyPriceFragment;
import qsbk.app.millionaire.view.widget.PagerSlidingTabStrip;

/**
 * 我的奖品页面
 */
public class MyPriceActivity extends BaseSystemBarTintActivity {

	private LinearLayout barLeft;
	private ImageView barBack;
	private ImageView barClose;
	private TextView barTitle;

	public static void launch(Context context) {
		Intent intent = new Intent(context, MyPriceActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected boolean isNeedImmersiveStatusBar() {
		return true;
	}

	@Override
	protected int getImmersiveStatusBarColor() {
		return R.color.colorStatusBar;
	}

	/**
	 * The left area shows only the back arrow, which finishes the activity; the close icon is
	 * hidden.
	 */
	public void initBar(){
		barLeft = (LinearLayout)findViewById(R.id.bar_left);
		barBack = (ImageView)findViewById(R.id.bar_back);
		barClose = (ImageView)findViewById(R.id.bar_close);
		barTitle = (TextView)findViewById(R.id.bar_title);
		if(ApiConfig.is_test){
			barTitle.setText("购买记录");
		}else{
			barTitle.setText("我的奖品");
		}
		barLeft.setVisibility(View.VISIBLE);
		barClose.setVisibility(View.GONE);
		barBack.setVisibility(View.VISIBLE);
		barBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyPriceActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_price);

		initBar();
		initWidget();
	}

	private PagerSlidingTabStrip mTab;
	private ViewPager mPager;
	private MyPricePagerAdapter mPagerAdapter;
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private void initWidget(){

		// Fragment i gets type i, so its type matches its tab index. The order must stay in line
		// with TITLES: 0 全部, 1 实物, 2 话费, 3 充值卡.
		for (int i = 0; i < 4; i++) {
			MyPriceFragment myPriceFragment = new MyPriceFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", i);
			myPriceFragment.setArguments(bundle);
			mFragments.add(myPriceFragment);
		}
		mTab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new MyPricePagerAdapter(getSupportFragmentManager(),mFragments);
		mPager.setAdapter(mPagerAdapter);
		mTab.setViewPager(mPager, new PagerSlidingTabStrip.OnTabClickListener() {

			@Override
			public void onTabClickListener(int position) {

			}
		});
		// The same red the main screen uses for its selected tab.
		mTab.setSelectedTabTextColor(0xffee503e);
	}

	/**
	 * 我的奖品页面adapter
	 */
	public static final class MyPricePagerAdapter extends FragmentPagerAdapter {
		/**
		 * getCount returns this array's length, so the fragment list must hold at least four
		 * entries, or getItem throws IndexOutOfBoundsException.
		 */
		private static final String[] TITLES = new String[] { "全部", "实物", "话费", "充值卡" };

		private ArrayList<Fragment> mFragments;

		public MyPricePagerAdapter(FragmentManager fm,ArrayList<Fragment> mFragemnts) {
			super(fm);
			// Keeps the caller's list itself, so the activity and adapter share one list.
			this.mFragments = mFragemnts;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

	}

}
