/*
 * Shows the profile page: the avatar with a blurred copy behind it as the header background, the
 * name, an experience bar, the bean and employee_fee values, the daily limit, and menu rows that
 * open other screens. All of it is drawn from the static PPApplication.mUser by initData, and
 * MyInfoPresenter fetches the user again and answers through getUserInfoSucc, which redraws. Other
 * screens ask for a redraw by setting shouldRefresh, which onResume or setUserVisibleHint
 * consumes. Most rows send a signed-out user to LoginActivity instead. Logging out goes through
 * the presenter to logoutSucc, which switches MainActivity back to its first tab and flags
 * HomeFragment and StoreFragment to refresh.
 */
package qsbk.app.millionaire.view.invite;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import qsbk.app.millionaire.PPApplication;
import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.User;
import qsbk.app.millionaire.presenter.MyInfoPresenter;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.AppConfigManager;
import qsbk.app.millionaire.utils.ImageBlur;
import qsbk.app.millionaire.utils.NumberUtils;
import qsbk.app.millionaire.utils.PrefsManager;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.web.ui.BaseWebActivity;
import qsbk.app.millionaire.view.ChangeLimitMoneyActivity;
import qsbk.app.millionaire.view.ChangeUserActivity;
import qsbk.app.millionaire.view.ConsumeRecordActivity;
import qsbk.app.millionaire.view.FirstChargeActivity;
import qsbk.app.millionaire.view.GetBetActivity;
import qsbk.app.millionaire.view.LoginActivity;
import qsbk.app.millionaire.view.MainActivity;
import qsbk.app.millionaire.view.MyPriceActivity;
import qsbk.app.millionaire.view.MyRebateActivity;
import qsbk.app.millionaire.view.MySpreadActivity;
import qsbk.app.millionaire.view.user.UserInfoListener;

public class MyInfoFragment extends BaseFragment implements UserInfoListener {

    /**
     * Other screens set this to ask for a redraw from PPApplication.mUser and, when someone is
     * signed in, a fresh fetch of the user. It is reset to false when consumed in onResume or
     * setUserVisibleHint.
     */
    public static boolean shouldRefresh = false;
    //my head
    private RelativeLayout myHeadRel;
    /**
     * Holds the blurred avatar behind the header, loaded through Fresco in showIcon.
     */
    private SimpleDraweeView iconBg;
    private SimpleDraweeView icon;
    private TextView name;
    /**
     * Set to a percentage derived from exp in initData.
     */
    private ProgressBar experience;
    //my money
    private LinearLayout moneyRel;
    /**
     * Shows mUser.bean; tapping its row opens the consume record screen.
     */
    private TextView money;
    //red
    private LinearLayout rebateRel;
    /**
     * Shows mUser.employee_fee; tapping its row opens the rebate screen.
     */
    private TextView rebate;
    private View rebateRed;
    //charge
    private LinearLayout chargeRel;
    //my price
    private RelativeLayout myPriceRel;
    private ImageView myPriceIcon;
    private TextView myPriceName;
    private TextView myPriceRemind;
    private View myPriceRed;
    //my spread
    private RelativeLayout mySpreadRel;
    private ImageView mySpreadIcon;
    private TextView mySpreadName;
    private TextView mySpreadRemind;
    private View mySpreadRed;
    //my help
    private RelativeLayout myHelpRel;
    private ImageView myHelpIcon;
    private TextView myHelpName;
    private TextView myHelpRemind;
    private View myHelpRed;
    //my im
    private RelativeLayout myImRel;
    private ImageView myImIcon;
    private TextView myImName;
    private TextView myImRemind;
    private View myImRed;

    //my limit
    private RelativeLayout myLimitRel;
    private ImageView myLimitIcon;
    private TextView myLimitName;
    private TextView myLimitRemind;
    private View myLimitRed;
    //bottom
    private TextView logout;

    /**
     * Inflated once and kept for later onCreateView calls.
     */
    protected View view;

    /**
     * Recreated on every onCreateView; its results come back through the UserInfoListener methods
     * below.
     */
    MyInfoPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept view is detached from its old parent before it is returned again.
        if (view == null) {
            initView(inflater, container);
        } else {
            ViewParent parent = view.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(view);
            }
        }

        // When someone is signed in, the cached user is drawn at once and a fresh copy is
        // requested; when no one is, nothing is drawn or requested.
        presenter = new MyInfoPresenter(this);
        if (PPApplication.mUser != null) {
            initData();
            presenter.getUserInfo(PPApplication.mUser.user_id);
        }
        return view;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.activity_my_info, container, false);

        myHeadRel= (RelativeLayout) view.findViewById(R.id.my_head_rel);
        icon = (SimpleDraweeView) view .findViewById(R.id.icon);
        iconBg = (SimpleDraweeView) view .findViewById(R.id.icon_bg);
        name = (TextView) view .findViewById(R.id.name);
        experience = (ProgressBar) view .findViewById(R.id.experience);

        moneyRel = (LinearLayout) view .findViewById(R.id.bear_rel);
        money = (TextView) view .findViewById(R.id.bear_num);
        rebateRel = (LinearLayout) view .findViewById(R.id.red_envelope_lin);
        rebate = (TextView) view .findViewById(R.id.red_envelope_num);
        rebateRed = view .findViewById(R.id.red_envelope_circle);

        chargeRel = (LinearLayout) view .findViewById(R.id.charge_lin);

        // Each menu row is an included layout with the same child ids (icon, title, remind,
        // red_circle). Its children are therefore looked up inside the row view rather than in the
        // whole layout, where the id would be ambiguous.
        myPriceRel = (RelativeLayout) view .findViewById(R.id.my_price_rel);
        myPriceIcon = (ImageView) myPriceRel.findViewById(R.id.icon);
        myPriceName = (TextView) myPriceRel.findViewById(R.id.title);
        myPriceRemind = (TextView) myPriceRel.findViewById(R.id.remind);
        myPriceRed = myPriceRel.findViewById(R.id.red_circle);

        mySpreadRel = (RelativeLayout) view .findViewById(R.id.my_spread_rel);
        mySpreadIcon = (ImageView) mySpreadRel.findViewById(R.id.icon);
        mySpreadName = (TextView) mySpreadRel.findViewById(R.id.title);
        mySpreadRemind = (TextView) mySpreadRel.findViewById(R.id.remind);
        mySpreadRed = mySpreadRel.findViewById(R.id.red_circle);

        myHelpRel = (RelativeLayout) view .findViewById(R.id.my_help_rel);
        myHelpIcon = (ImageView) myHelpRel.findViewById(R.id.icon);
        myHelpName = (TextView) myHelpRel.findViewById(R.id.title);
        myHelpRemind = (TextView) myHelpRel.findViewById(R.id.remind);
        myHelpRed = myHelpRel.findViewById(R.id.red_circle);

        myImRel = (RelativeLayout) view .findViewById(R.id.my_im_rel);
        myImIcon = (ImageView) myImRel.findViewById(R.id.icon);
        myImName = (TextView) myImRel.findViewById(R.id.title);
        myImRemind = (TextView) myImRel.findViewById(R.id.remind);
        myImRed = myImRel.findViewById(R.id.red_circle);

        myLimitRel = (RelativeLayout) view .findViewById(R.id.my_limit_rel);
        myLimitIcon = (ImageView) myLimitRel.findViewById(R.id.icon);
        myLimitName = (TextView) myLimitRel.findViewById(R.id.title);
        myLimitRed = myLimitRel.findViewById(R.id.red_circle);
        myLimitRemind = (TextView) myLimitRel.findViewById(R.id.remind);
        // The limit row starts with its red dot hidden and its remind text shown; initData fills
        // that text with charge_limit followed by the unit.
        myLimitIcon.setImageResource(R.mipmap.my_limit_icon);
        myLimitName.setText("每日限额");
        myLimitRed.setVisibility(View.INVISIBLE);
        myLimitRemind.setVisibility(View.VISIBLE);
        // Signed-in users open the limit screen and everyone else is sent to login, the same
        // pattern most rows below follow.
        myLimitRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    ChangeLimitMoneyActivity.launch(v.getContext());
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });

        logout = (TextView) view .findViewById(R.id.logout);

        myPriceIcon.setImageResource(R.mipmap.my_price);
        myPriceName.setText("我的奖品");
        mySpreadIcon.setImageResource(R.mipmap.my_spread);
        mySpreadName.setText("我的推广");
        mySpreadRemind.setText("轻松赚取高额佣金");
        mySpreadRemind.setVisibility(View.VISIBLE);
        myHelpIcon.setImageResource(R.mipmap.my_help);
        myHelpName.setText("帮助中心");
        myImIcon.setImageResource(R.mipmap.my_im);
        myImName.setText("在线客服");
        myImRemind.setText("周一至周五 10:30-19:00");
        myImRemind.setVisibility(View.VISIBLE);

        mySpreadRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    MySpreadActivity.launch(v.getContext());
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });
        rebateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    MyRebateActivity.launch(v.getContext());
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });


        myImRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a QQ chat with the configured customer-service number. Any exception from
                // the launch is reported as QQ not being installed, and an empty number shows a
                // placeholder message instead.
                if (!TextUtils.isEmpty(AppConfigManager.customer_qq)) {
                    try {
                        ApiConfig.startQQ(getActivity(), 1, AppConfigManager.customer_qq);
                    }catch(Exception e) {
                        ToastUtils.makeBottomCustomText(v.getContext(), "请先安装QQ", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    ToastUtils.makeBottomCustomText(getActivity(), "美女客服正在招募中...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        myHelpRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    BaseWebActivity.launch(v.getContext(), ApiConfig.HELP_URL);
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });
        chargeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    // If any first-charge offers are configured, the first one opens in
                    // FirstChargeActivity with CODE_FROM_GET_BET; otherwise the user goes straight
                    // to GetBetActivity.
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
        myPriceRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    MyPriceActivity.launch(getActivity());
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });
        myHeadRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    ChangeUserActivity.launch(getActivity());
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });
        moneyRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PPApplication.mUser != null) {
                    ConsumeRecordActivity.launch(getActivity());
                } else {
                    LoginActivity.launch(getActivity());
                }
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no user signed in, this button acts as a session-expiry path: back to
                // MainActivity's first tab with a message, and the home and store screens flagged
                // to refresh. The cast requires the host activity to be MainActivity.
                if (PPApplication.mUser == null) {
                    ((MainActivity)getActivity()).setSelect(0);
                    ToastUtils.makeBottomCustomText(getActivity(), "登录过期，请重新登录", Toast.LENGTH_SHORT).show();
                    HomeFragment.shouldRefresh = true;
                    StoreFragment.shouldRefresh = true;
                }else {
                    // When signed in, the logout request goes to the presenter, which answers
                    // through logoutSucc or logoutError.
                    presenter.logout();
                }
            }
        });
    }

    /**
     * The default icon, its bitmap and a blurred copy are built on the first showIcon call and
     * reused as the header placeholder afterwards.
     */
    Drawable drawable;
    Bitmap bitmap;
    Bitmap fastblur;

    public void showIcon() {
        // Returns while detached, because getResources needs an attached activity.
        if (getActivity() == null) {
            return;
        }
        // The blur with radius 80 runs only on the first call; later calls reuse fastblur.
        if (drawable == null) {
            drawable = getResources().getDrawable(R.mipmap.my_default_icon);
            bitmap = ((BitmapDrawable)drawable).getBitmap();
            fastblur = ImageBlur.fastblur(bitmap, 80);
        }
        // Within this class showIcon is called only from initData, which has already checked that
        // PPApplication.mUser is set.
        if (!TextUtils.isEmpty(PPApplication.mUser.avatar)) {
            icon.setImageURI(Uri.parse(PPApplication.mUser.avatar));
        }else{
            icon.setActualImageResource(R.mipmap.my_default_icon);
        }
        if (PPApplication.mUser != null && !TextUtils.isEmpty(PPApplication.mUser.avatar)) {
            // The avatar URL is also the postprocessor cache key, so Fresco can cache the blurred
            // result per avatar and reuse it when the same URL is shown again.
            final String cacheKey = PPApplication.mUser.avatar;
            // blurs the avatar for the header background
            BasePostprocessor processor = new
                    BasePostprocessor() {
                        @Override
                        public CacheKey getPostprocessorCacheKey() {
                            return new SimpleCacheKey(cacheKey);
                        }

                        @Override
                        public void process(Bitmap b) {
                            // Fresco expects this overload to change the decoded bitmap in place;
                            // here it is blurred with radius 80.
                            ImageBlur.fastblurSrc(b, 80);
                        }
                    };
            // The avatar is decoded at about 300 by 300 before the blur runs, so the blur works on
            // the smaller bitmap.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(PPApplication.mUser.avatar))
                    .setPostprocessor(processor)
                    .setResizeOptions(new ResizeOptions(300, 300))
                    .build();
            // Passing the old controller lets Fresco reuse the view's existing one instead of
            // starting fresh on each redraw.
            PipelineDraweeController controller = ((PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(iconBg.getController())
                    .build());
            iconBg.setController(controller);

            // The blurred default icon shows until the avatar has loaded and been blurred.
            iconBg.getHierarchy().
                    setPlaceholderImage(new BitmapDrawable(fastblur), ScalingUtils.ScaleType.CENTER_CROP);
        } else if (PPApplication.mUser != null && TextUtils.isEmpty(PPApplication.mUser.avatar)){
            // With no avatar, only the blurred default icon serves as the background placeholder.
            iconBg.getHierarchy().
                    setPlaceholderImage(new BitmapDrawable(fastblur), ScalingUtils.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws and refetches only when another screen asked through shouldRefresh, clearing the
        // flag so that the next resume does not repeat the work.
        if (shouldRefresh) {
            shouldRefresh = false;
            initData();
            if (PPApplication.mUser != null) {
                presenter.getUserInfo(PPApplication.mUser.user_id);
            }
        }
    }

    private void initData() {
        if (PPApplication.mUser != null) {
            showIcon();
            name.setText(PPApplication.mUser.name);
            myLimitRemind.setText(PPApplication.mUser.charge_limit + "元");
            double exp = NumberUtils.divide(PPApplication.mUser.exp, 200000000L);
            // any non-zero experience shows at least 1%, never more than 100%
            if (exp > 0 && exp < 0.01) {
                exp=0.01;
            }
            if (exp >= 1) {
                exp = 1;
            }
            // Example: exp 150000000 gives 0.75 and progress 75; exp 1000000 gives 0.005, which is
            // raised to 0.01 and gives progress 1; exp 0 stays at 0; any value at or above
            // 200000000 gives 100.
            int progress = (int)Math.floor(exp *100);
            experience.setProgress(progress);
            // bean and employee_fee are shown as plain string conversions, with no formatting.
            money.setText(PPApplication.mUser.bean + "");
            rebate.setText(PPApplication.mUser.employee_fee + "");

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // name is null until initView has run, and the visibility hint can arrive before that. In
        // that case the flag stays set for onResume to consume.
        if (name != null) {
            if (shouldRefresh) {
                shouldRefresh = false;
                initData();
                if (PPApplication.mUser != null) {
                    presenter.getUserInfo(PPApplication.mUser.user_id);
                }
            }
        }
    }

    @Override
    public void logoutError(int errorCode, String message) {
        // Only reports the failure; the user stays on this screen.
        ToastUtils.makeBottomCustomText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void logoutSucc() {
        ToastUtils.makeBottomCustomText(getActivity(), "账号已退出登录", Toast.LENGTH_SHORT).show();
        ((MainActivity)getActivity()).setSelect(0);
        // Drops the stored member total, so the next account compares against the default 0.
        PrefsManager.instance().removeKey(MemberListFragment.UPDATE_TIME_STR);
        // Home and store screens reload the next time they are shown.
        HomeFragment.shouldRefresh = true;
        StoreFragment.shouldRefresh = true;
    }

    @Override
    public void getUserInfoSucc(User user) {
        // Redraws from PPApplication.mUser rather than from the user argument.
        initData();
    }

    @Override
    public void getUserInfoFailed(int errorCode, String message) {
        // Only reports the failure; the screen keeps its current values.
        ToastUtils.makeBottomCustomText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
