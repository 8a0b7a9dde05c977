/*
 * Hosts a three-page ViewPager (casino home, prize store, profile) with a custom bottom tab bar, a
 * panel that slides up over a dimming mask, an update check with an in-app download dialog, and a
 * press-back-twice exit. onCreate registers two local broadcast receivers. It then either builds
 * the pages at once when ApiConfig.has_init is set, or waits for AppConfigManager to fetch the
 * config and builds them in the success callback. initData must run before initPagerAdapter,
 * because the adapter serves pages from the list it fills. Every onResume repeats the version
 * check until an update download has started.
 */
package qsbk.app.millionaire.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.UpdateInfo;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.AppInfo;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.network.NetworkHelper;
import qsbk.app.millionaire.utils.download.ApkDownloadTask;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.invite.StoreFragment;
import qsbk.app.millionaire.view.widget.CircleProgressBar;
import qsbk.app.millionaire.view.widget.TitledConfirmDialog;

/**
 * 主页面Activity
 */

public class MainActivity extends BaseSystemBarTintActivity {

	/**是否有未读IM的key**/
	public static final  String   IM_UNREAD = "unread";

	/**是否有新手礼包**/
	public static final String HAS_NEWER_BAG = "has_newer_bag";

	/**
	 * Static, so it is shared by every instance; initBottom reloads it from the IM_UNREAD
	 * preference, with 0 when the key is absent.
	 */
	public static long unRead = 0L;

	private RelativeLayout homeRel;
	private SimpleDraweeView homeImg;
	private TextView homeName;

	private RelativeLayout publishRel;
	private SimpleDraweeView publishImg;
	private TextView publishName;

	private RelativeLayout myRel;
	private SimpleDraweeView myImg;
	private TextView myName;

	private View myRed;

	private ViewPager mPager;
	/**
	 * The order of this list fixes the page indices used by setSelect and the tab clicks: 0 home,
	 * 1 store, 2 profile.
	 */
	private List<Fragment> mFragents = new ArrayList<Fragment>();
	private MainPagerAdapter mPagerAdapter;
	private String[] titles = {"娱乐场", "抽奖商城","我的"};

	public static void launch(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	/**
	 * onNewIntent reads this "index" extra, with 0 when absent, and hands it to setSelect.
	 */
	public static void launch(Context context, int index) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("index",index);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Both receivers are unregistered in onDestroy, so each registration lasts for the
		// activity's lifetime.
		mLocalBroadcastManager.registerReceiver(mRepeatLoginReceiver, new IntentFilter("repeat_login"));
		//注册接收首次充值链接的广播
		mLocalBroadcastManager.registerReceiver(mLoadFirstChargeReceiver, new IntentFilter("load_first_charge"));

		// Must come before any init* call below, since those use the views bound here, including
		// those run later from the config callback.
		initWidget();

		//透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		//检查配置
		if (ApiConfig.has_init) {
			// Both branches build the same three pages; only the non-test branch adds the newcomer
			// gift prompt and the first-charge check.
			if(ApiConfig.is_test){
				initData();
				initBottom();
				initPagerAdapter();
			}else{
				initData();
				initBottom();
				initPagerAdapter();

				//新手社员提示
				boolean hasNewerBag = PrefsManager.instance().getBoolean(HAS_NEWER_BAG, false);
				// Only a guest (PPApplication.mUser is null) without the stored flag qualifies.
				// The flag is written when the gift screen opens, so it appears at most once while
				// the preference persists.
				if (PPApplication.mUser == null && !hasNewerBag) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// is_test is read again when the runnable fires two seconds later, not
							// when it is posted.
							if(!ApiConfig.is_test){
								//新手礼包
								NewerActivity.launch(MainActivity.this);
								PrefsManager.instance().putBoolean(HAS_NEWER_BAG,true);
							}

						}
					},2000);
				}

				//检测首充优惠
				if(PPApplication.mUser != null && !ApiConfig.is_test){
					// Runs only for a logged-in user outside test mode.
					getChargeInfo(true);
				}
			}

		} else {
			// With no config yet, the pages are built only in succ(). On failed() only a toast is
			// shown, and the pager gets no adapter or page fragments.
			AppConfigManager.getInstance().getConfig(new ActivityConfig.ActivityCallback() {
				@Override
				public void succ() {
					if(ApiConfig.is_test){
						initData();
						initBottom();
						initPagerAdapter();
					}else{
						initData();
						initBottom();
						initPagerAdapter();

						//新手社员提示
						boolean hasNewerBag = PrefsManager.instance().getBoolean(HAS_NEWER_BAG, false);
						if (PPApplication.mUser == null && !hasNewerBag) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!ApiConfig.is_test){
										//新手礼包
										NewerActivity.launch(MainActivity.this);
										PrefsManager.instance().putBoolean(HAS_NEWER_BAG,true);
									}

								}
							},2000);
						}

						//检测首充优惠
						if(PPApplication.mUser != null && !ApiConfig.is_test){
							getChargeInfo(true);
						}
					}
				}

				@Override
				public void failed() {
					ToastUtils.makeBottomCustomText(MainActivity.this, "拉取配置出错，请打开后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * True from show() until hide() is called; it turns false as soon as the slide-out starts, not
	 * when it ends.
	 */
	public boolean showBetView;
	public View getBetView;
	public ImageView betViewClose;
	public View mask;
	/**
	 * Built once in initAnim; each runs for 300 ms.
	 */
	private Animation inAnim;
	private Animation outAnim;
	private Animation maskInAnim;
	private Animation maskOutAnim;

	private void initWidget() {
		mPager = (ViewPager) findViewById(R.id.pager);
		homeRel = (RelativeLayout) findViewById(R.id.home_rel);
		homeImg = (SimpleDraweeView) findViewById(R.id.home_img);
		homeName = (TextView) findViewById(R.id.home_name);

		publishRel = (RelativeLayout) findViewById(R.id.publish_rel);
		publishImg = (SimpleDraweeView) findViewById(R.id.publish_img);
		publishName = (TextView) findViewById(R.id.publish_name);

		myRel = (RelativeLayout) findViewById(R.id.my_rel);
		myImg = (SimpleDraweeView) findViewById(R.id.my_img);
		myName = (TextView) findViewById(R.id.my_name);
		myRed = findViewById(R.id.my_red);

		getBetView = findViewById(R.id.layout_get_bet);
		betViewClose = (ImageView) getBetView.findViewById(R.id.close);
		// View.setOnClickListener makes the view clickable even with a null listener, so taps on
		// the panel are consumed and do not fall through to views behind it.
		getBetView.setOnClickListener(null);
		betViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		mask = findViewById(R.id.mask);
		homeBottom = (RelativeLayout)findViewById(R.id.home_bottom);

		initAnim();
	}

	private void initAnim() {
		// The panel starts a full parent height below its resting place and slides up to it. For
		// example, in a 1920 px parent it begins 1920 px lower; outAnim makes the reverse move.
		inAnim = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0
				,Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_SELF,0f);
		inAnim.setDuration(300);

		outAnim = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0
				,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_PARENT,1f);
		// The panel and mask are hidden only when the slide-out ends, so both stay visible while
		// it plays.
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				getBetView.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		outAnim.setDuration(300);

		maskInAnim = new AlphaAnimation(0,1);
		maskInAnim.setDuration(300);
		maskOutAnim = new AlphaAnimation(1,0);
		maskOutAnim.setDuration(300);
	}

	/**
	 * Views are made visible before their animations start, so the animations have something to
	 * draw. The mask's touch listener is set again on every show.
	 */
	public void show() {
		showBetView = true;
		getBetView.setVisibility(View.VISIBLE);
		mask.setVisibility(View.VISIBLE);
		getBetView.startAnimation(inAnim);
		mask.startAnimation(maskInAnim);
		mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that starts on the mask closes the panel. Returning true for every
				// event keeps all touches from reaching the views behind the mask.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						hide();
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}

				return true;
			}
		});
	}

	private RelativeLayout homeBottom;

	/**
	 * Only starts the animations; outAnim's end callback does the actual hiding.
	 */
	private void hide() {
		showBetView = false;
		getBetView.startAnimation(outAnim);
		mask.startAnimation(maskOutAnim);
	}

	/**
	 * Called once per successful page build; the three fragments are added in tab order.
	 */
	private void initData() {
		mFragents.add(new HomeFragment());
		mFragents.add(new StoreFragment());
		mFragents.add(new MyInfoFragment());
	}

	private void initBottom(){
		unRead = PrefsManager.instance().getLong(IM_UNREAD, 0);
		homeImg.setImageResource(R.mipmap.home_click);
		// Selected tabs use the opaque ARGB colour 0xffee503e and unselected ones 0xff777e98, the
		// same pair setSelect applies.
		homeName.setTextColor(0xffee503e);
		publishImg.setImageResource(R.mipmap.store_unclick);
		publishName.setTextColor(0xff777e98);
		myImg.setImageResource(R.mipmap.my_unclick);
		myName.setTextColor(0xff777e98);
		// In test mode the bottom bar is hidden, so pages change only by swiping or by setSelect
		// calls from elsewhere.
		if(ApiConfig.is_test){
			homeBottom.setVisibility(View.GONE);
		}else{
			homeBottom.setVisibility(View.VISIBLE);
		}
	}

	private void initPagerAdapter() {
		mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// Keeps the tab styling in step with swipes. The setCurrentItem inside setSelect then
		// targets the page already current, so ViewPager does not fire this listener again.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setSelect(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Test mode opens on the store page (index 1); otherwise the pager opens on home.
		if(!ApiConfig.is_test){
			mPager.setCurrentItem(0);
		}else{
			mPager.setCurrentItem(1);
		}
		// Keeps one page on each side attached; from the store page both neighbours stay loaded.
		mPager.setOffscreenPageLimit(1);

		homeRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(0);
			}
		});
		publishRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(1);
			}
		});
		myRel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelect(2);
			}
		});
	}

	/**
	 * Cases 0 and 1 restyle all three tabs and jump without a scroll animation. Positions outside
	 * 0 to 2 do nothing.
	 */
	public void setSelect(int position){
		switch (position){
			case 0:
				homeImg.setImageResource(R.mipmap.home_click);
				homeName.setTextColor(0xffee503e);
				publishImg.setImageResource(R.mipmap.store_unclick);
				publishName.setTextColor(0xff777e98);
				myImg.setImageResource(R.mipmap.my_unclick);
				myName.setTextColor(0xff777e98);
				mPager.setCurrentItem(position,false);
				break;
			case 1:
				homeImg.setImageResource(R.mipmap.home_unclick);
				homeName.setTextColor(0xff777e98);
				publishImg.setImageResource(R.mipmap.store_click);
				publishName.setTextColor(0xffee503e);
				myImg.setImageResource(R.mipmap.my_unclick);
				myName.setTextColor(0xff777e98);
				mPager.setCurrentItem(position,false);
				break;
			case 2:
				// A guest is sent to LoginActivity and the tab styles stay unchanged. Tapping the
				// profile tab from home leaves the pager on home, since the current item is then
				// 0.
				if (PPApplication.mUser == null) {
					LoginActivity.launch(MainActivity.this);
					// A swipe has already moved the pager here, and only from the store page.
					if (mPager.getCurrentItem() == 2) {
						mPager.setCurrentItem(1, false);
					}
				}else{
					homeImg.setImageResource(R.mipmap.home_unclick);
					homeName.setTextColor(0xff777e98);
					publishImg.setImageResource(R.mipmap.store_unclick);
					publishName.setTextColor(0xff777e98);
					myImg.setImageResource(R.mipmap.my_click);
					myName.setTextColor(0xffee503e);
					mPager.setCurrentItem(position,false);
				}
				break;
		}

	}

	public boolean downloadStarted = false;

	@Override
	protected void onResume() {
		super.onResume();
		// While downloadStarted stays false, every resume with a network available runs the version
		// check again. It turns true once an update download starts, so a resume does not cancel it.
		if(!downloadStarted){
			if(NetworkHelper.getInstance().isNetworkAvailable()){
				initNetConfigs();
			}
		}
	}

	/**
	 * Builder, dialog and inflated view are kept across calls, so the same progress layout is
	 * reused for every download.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private View view;
	private ApkDownloadTask mDownloadHelper;

	/**
	 * 展示下载窗口
	 */
	private void createDialog(final UpdateInfo versionInfo){
		// The builder and layout are created on the first call only. Each later call reuses them,
		// and builder.show() still makes a new dialog every time.
		if(builder==null){
			builder = new AlertDialog.Builder(this);
			//此处设置自定义布局
			view = LayoutInflater.from(this).inflate(R.layout.layout_download, null);
			builder.setView(view);
			builder.setCancelable(false);
		} else if (view.getParent() != null) {
			// The view still sits in the earlier dialog, and a view can have only one parent.
			((ViewGroup) view.getParent()).removeView(view);
		}
		// The dialog cannot be dismissed by touch or back; only the download callbacks close it.
		dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// On success and on failure alike, the dialog is dismissed and the task is cancelled. When
		// the update is forced, the process is ended 300 ms later.
		mDownloadHelper = new ApkDownloadTask(this,
				versionInfo.url, new ApkDownloadTask.DownloadListener() {

			@Override
			public void downloadFailed() {
				if (builder != null && dialog != null) {
					dialog.dismiss();
				}
				if(mDownloadHelper != null){
					mDownloadHelper.cancel(true);
				}

				//升级失败，如果为强制升级此处需杀掉应用以退出
				if(versionInfo.force){
					exitHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							System.exit(0);
						}
					},300);
				}
			}

			@Override
			public void downloadSucc() {
				if (builder != null && dialog != null) {
					dialog.dismiss();
				}
				if(mDownloadHelper != null){
					mDownloadHelper.cancel(true);
				}

				//如果为强制升级此处需杀掉应用以退出
				if(versionInfo.force){
					exitHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							System.exit(0);
						}
					},300);
				}
			}

			@Override
			public void downloadProgress(int percent) {
				// Progress views are looked up on each call. A percent of 42, for example, sets
				// the ring to 42 and the label to "42%".
				if (builder != null && dialog != null && view != null) {
					CircleProgressBar mProgressBar = (CircleProgressBar) view.findViewById(R.id.circle_progress_bar);
					mProgressBar.setProgress(percent);
					TextView mProgressNum = (TextView) view.findViewById(R.id.progress_num);
					mProgressNum.setText(percent+"%");
				}
			}
		});
		mDownloadHelper.execute();
	}

	/**
	 * 拉取网络配置
	 *
	 */
	public void initNetConfigs() {
		// Any earlier download task is cancelled before the check, so at most one is left running
		// from here.
		if(mDownloadHelper!=null){
			mDownloadHelper.cancel(true);
		}
		//如果当前为正式环境就检测版本信息

		if (!ApiConfig.is_test && AppConfigManager.versionInfo != null) {
			// The dialog appears only when the installed version code is lower than the server's.
			// For example, installed 12 against server 13 prompts, while 13 against 13 does not.
			if (AppInfo.getAPPVersionCode() < AppConfigManager.versionInfo.version) {
				// Taken when the dialog is built. The cancel button uses this captured value,
				// while the confirm button reads AppConfigManager.versionInfo at click time.
				final boolean shouleForce = AppConfigManager.versionInfo.force;


				new TitledConfirmDialog.TitledConfirmDialogBuilder(this).setTitle(AppConfigManager.versionInfo.title).setMessage(AppConfigManager.versionInfo.desc)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Set before createDialog, so resumes during the download skip
								// initNetConfigs and do not cancel the task.
								downloadStarted = true;
								createDialog(AppConfigManager.versionInfo);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//取消下载
						if(mDownloadHelper!=null){
							mDownloadHelper.cancel(true);
						}

						//如果为强制升级此处需杀掉应用以退出
						if(shouleForce){
							exitHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									System.exit(0);
								}
							},300);
						}

					}
				}).setCancelable(false).setCanceledOnTouchOutside(false).show();
			}
		}

	}

	/**
	 * Created with the activity on the main thread, so its delayed runnables run there.
	 */
	Handler exitHandler = new Handler();

	/**
	 * Static, so the double-back state is shared across instances and survives activity recreation
	 * in the same process.
	 */
	private static Boolean isExit = false;
	private static Boolean hasTask = false;

	/**
	 * Posted 3 s after the first back press; it closes the window for a second press.
	 */
	Runnable task = new Runnable() {

		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isExit == false) {
				isExit = true;
				ToastUtils.makeBottomCustomText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					hasTask = true;
					exitHandler.postDelayed(task, 3000);
				}
			} else {
				finish();
				exitHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.exit(0);
					}
				},800);

			}
		} else {
			done = super.onKeyDown(keyCode, event);
		}
		return done;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalBroadcastManager.unregisterReceiver(mRepeatLoginReceiver);
		mLocalBroadcastManager.unregisterReceiver(mLoadFirstChargeReceiver);
	}

	/**
	 * FragmentPagerAdapter calls getItem only for positions that have no fragment in the
	 * FragmentManager yet, so the list supplies each page's first instance.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(FragmentManager fm) {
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
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int index = intent.getIntExtra("index", 0);
		setSelect(index);
	}



}
