/*
 * Shows a full-screen sign-in popup built from the shared ActivityConfig.sign data. The day
 * entries are split into a top row and a bottom row of SignItem views. The confirm button claims
 * today's sign-in through an asynchronous Retrofit call. On success the callback rewrites the
 * shared sign data from the JSON reply, sets the refresh flags on three fragments, and closes the
 * screen. Every close goes through the overridden finish, which clears
 * ActivityConfig.needShowSign.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.PopupInfo;
import qsbk.app.millionaire.model.SignDay;
import qsbk.app.millionaire.model.SignInfo;
import qsbk.app.millionaire.utils.ActivityConfig;
import qsbk.app.millionaire.utils.ApiConfig;
import qsbk.app.millionaire.utils.ToastUtils;
import qsbk.app.millionaire.utils.http.RetrofitManager;
import qsbk.app.millionaire.utils.stat.PageTracker;
import qsbk.app.millionaire.view.invite.HomeFragment;
import qsbk.app.millionaire.view.invite.MyInfoFragment;
import qsbk.app.millionaire.view.invite.StoreFragment;
import qsbk.app.millionaire.view.widget.SignItem;

public class SignActivity extends BaseActivity {
    public RelativeLayout rel;
    public RelativeLayout chargeLin;
    public LinearLayout close;
    /**
     * Holds entries 0 to 3 of the sign list, the ones shown in the top row; secondSigns holds
     * index 4 onward for the bottom row.
     */
    public ArrayList<SignDay> firstSigns = new ArrayList<>();
    public ArrayList<SignDay> secondSigns = new ArrayList<>();
    public LinearLayout firstLin;
    public LinearLayout secendLin;
    public SimpleDraweeView head;
    public TextView title;
    /**
     * Number of day entries in the shared list; only 7 or 8 lets onCreate build the two rows.
     */
    public int size;
    public TextView confirm;
    /**
     * Points to the SignInfo inside ActivityConfig.sign as it was when onCreate ran.
     */
    public SignInfo list;

    /**
     * Passing zero for both animations suppresses the open transition when the caller is an
     * Activity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * No setResult call appears in this class, so the caller's onActivityResult receives this
     * requestCode with the default canceled result code.
     */
    public static void launch(Activity context,int requestCode) {
        Intent intent = new Intent(context, SignActivity.class);
        context.startActivityForResult(intent,requestCode);
        if (context instanceof Activity) {
            context.overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature before any content is added, so it must stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        // Stretches the window to the whole screen, so the outer rel layout covers everything and
        // catches touches around the panel.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Without shared popup data there is nothing to render; the return keeps the code below
        // from reading a null field.
        if (ActivityConfig.sign == null){
            finish();
            return;
        }
        initWidget();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any touch that reaches the outer layout closes the popup; returning true consumes the
        // event.
        rel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });
        // Even a null listener makes chargeLin clickable, so touches on the inner panel are
        // consumed there and never reach rel's close handler.
        chargeLin.setOnClickListener(null);
        list = ActivityConfig.sign.signList;
        size = list.signs.size();
        // Indices 0 to 3 fill the top row and 4 onward fill the bottom row. With 7 entries the
        // rows hold 4 and 3; with 8 they hold 4 and 4.
        if (size == 7 || size == 8) {
            for (int i = 0; i < 4; i++) {
                firstSigns.add(list.signs.get(i));
                SignItem signItem = new SignItem(SignActivity.this);
                signItem.setSign(list.signs.get(i));
                firstLin.addView(signItem);
            }
            for (int i = 4; i < list.signs.size(); i++) {
                secondSigns.add(list.signs.get(i));
                SignItem signItem = new SignItem(SignActivity.this);
                signItem.setSign(list.signs.get(i));
                secendLin.addView(signItem);
            }
        } else {
            finish();
        }
        // When today_sign is true the button is disabled with dimmed text (0x99FFFFFF is white at
        // alpha 0x99, about 60% opacity); otherwise it is enabled with opaque white text.
        if (list.today_sign) {
            confirm.setBackgroundResource(R.drawable.dialog_cannot_sign_bg);
            confirm.setEnabled(false);
            confirm.setTextColor(0x99FFFFFF);
        } else {
            confirm.setBackgroundResource(R.drawable.dialog_can_sign_bg);
            confirm.setEnabled(true);
            confirm.setTextColor(0xFFFFFFFF);
        }
        // The header image loads from title_url, and the heading shows the sign_days text, not the
        // title field.
        head.setImageURI(Uri.parse(list.title_url));
        title.setText(list.sign_days);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign();
            }
        });
    }

    /**
     * Must run after setContentView and before onCreate attaches listeners, because these fields
     * stay null until the lookups run.
     */
    private void initWidget() {
        rel = (RelativeLayout) findViewById(R.id.rel);
        chargeLin = (RelativeLayout) findViewById(R.id.charge_lin);
        head = (SimpleDraweeView) findViewById(R.id.head_icon);
        close = (LinearLayout) findViewById(R.id.head_lin);
        title = (TextView) findViewById(R.id.day);
        firstLin = (LinearLayout) findViewById(R.id.first_lin);

        secendLin = (LinearLayout) findViewById(R.id.second_lin);
        confirm = (TextView) findViewById(R.id.confirm);
    }

    /**
     * Zero transitions match the silent open. Clearing needShowSign here covers every exit path:
     * the close button, an outside touch, an unsupported list size and a successful sign-in.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        ActivityConfig.needShowSign = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.activityPageOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.acticityPageOnPause(this);
    }

    /**
     * Retrofit on Android delivers enqueue callbacks on the main thread, so the toasts and
     * finish() inside them touch the UI directly.
     */
    public void sign() {
        RetrofitManager.getInstance().init("").getmRetrofit().create(ApiConfig.SignService.class).sign().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Only HTTP-successful responses are parsed; the JSON code field then picks the
                // branch.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jb = new JSONObject(response.body().toString());
                        if (jb.has("code")) {
                            // A code of 0 means the claim succeeded; the toast shows the bean
                            // amount from the reply.
                            if (jb.optInt("code") == 0){
                                int bean = jb.optInt("bean");
                                ToastUtils.makeText(SignActivity.this,bean,"领取成功", Toast.LENGTH_SHORT).show();
                                // If the shared popup data was cleared while the request was in
                                // flight, a new sign-type PopupInfo is created before its signList
                                // fields are written.
                                if (ActivityConfig.sign == null){
                                    ActivityConfig.sign = new PopupInfo();
                                    ActivityConfig.sign.type = PopupInfo.TYPE_SIGN;
                                }
                                ActivityConfig.sign.signList.today_sign = jb.optBoolean("today_sign");
                                ActivityConfig.sign.signList.title_url = jb.optString("title_url");
                                ActivityConfig.sign.signList.sign_days = jb.optString("sign_days");
                                ActivityConfig.sign.signList.title = jb.optString("title");
                                ArrayList<SignDay> signDays = new ArrayList<>();
                                JSONArray array = jb.optJSONArray("sign_list");
                                // The entries are replaced only when the reply carries a non-empty
                                // sign_list; otherwise the previous entries stay. Each element is
                                // parsed by SignDay.parseFromJSONObject.
                                if (array!= null && array.length() > 0){
                                    for (int i = 0; i < array.length(); i++) {
                                        SignDay signDay = new SignDay();
                                        signDay.parseFromJSONObject(array.optJSONObject(i));
                                        signDays.add(signDay);
                                    }
                                    ActivityConfig.sign.signList.signs = signDays;
                                    ActivityConfig.needShowSign = !ActivityConfig.sign.signList.today_sign;
                                }
                                // Sets the static refresh flags on the home, store and my-info
                                // fragments after a successful claim.
                                HomeFragment.shouldRefresh = true;
                                StoreFragment.shouldRefresh = true;
                                MyInfoFragment.shouldRefresh = true;
                                finish();
                            }else {
                                // A non-zero code shows the server's msg text as a bottom toast,
                                // and the popup stays open.
                                ToastUtils.makeBottomCustomText(SignActivity.this,jb.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body lands here and shows a parse-error toast instead of
                        // crashing the callback.
                        e.printStackTrace();
                        ToastUtils.makeBottomCustomText(SignActivity.this,"数据解析出错", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            // Network errors and conversion failures show a generic error toast; the activity
            // stays open, so the button can be pressed again.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                ToastUtils.makeBottomCustomText(SignActivity.this,"系统错误", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
