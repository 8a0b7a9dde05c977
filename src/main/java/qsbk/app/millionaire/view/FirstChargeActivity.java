/*
 * Shows a full-screen first-charge offer built from a PopupInfo carried in the launch intent, and
 * sends the user on either to payment or to another screen. The launch methods put the PopupInfo,
 * and optionally an origin code, into the intent. onCreate reads them back and closes at once if
 * no PopupInfo came; otherwise it fills the labels and icons and wires three handlers. Confirm
 * builds a ChargeProduct and opens ChargeActivity, while the close button and a touch on the bag
 * area go to GetBetActivity or SignActivity depending on the origin code. Every exit skips the
 * closing animation.
 */
package qsbk.app.millionaire.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.ChargeProduct;
import qsbk.app.millionaire.model.PopupInfo;
import qsbk.app.millionaire.utils.stat.PageTracker;
import qsbk.app.millionaire.utils.ActivityConfig;

public class FirstChargeActivity extends BaseActivity {

    /**
     * Extra key under which both launch methods store the PopupInfo; onCreate reads it back with
     * getSerializableExtra under the same key.
     */
    public static final String WINDOW_INFO = "_window_info_";

    /**
     * Origin codes stored in the "code" extra that choose where dismissing the window leads. The
     * one-argument launch sets no code, so onCreate reads -1, which matches none of them, and
     * dismissing then only closes this window.
     */
    public static final int CODE_FROM_MAIN = 0;
    public static final int CODE_FROM_GET_BET = 1;
    public static final int CODE_FROM_WEB = 2;

    // 首冲弹框
    public PopupInfo chargeInfoWindow;

    private ImageView close;
    private LinearLayout mBagLin;
    private ImageView confirm;
    public RelativeLayout topRel;
    public TextView leftTv,rightTv,chargeTv,chargeBet,awardBet;

    public SimpleDraweeView chargeIcon,awardIcon;
    public int code;
    public static void launch(Context context, PopupInfo info) {
        Intent i = new Intent(context, FirstChargeActivity.class);
        i.putExtra(WINDOW_INFO, info);
        context.startActivity(i);
    }

    public static void launch(Context context, PopupInfo info, int code) {
        Intent i = new Intent(context, FirstChargeActivity.class);
        i.putExtra(WINDOW_INFO, info);
        i.putExtra("code", code);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_charge);
        // Stretches the window to fill the screen in both directions, whatever size the window
        // would otherwise take.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        chargeInfoWindow = (PopupInfo) getIntent().getSerializableExtra(WINDOW_INFO);
        // Without the PopupInfo there is nothing to display, so the activity closes before any
        // view is bound; the return keeps the later lines from reading fields of null.
        if(null == chargeInfoWindow){
            finish();
            return;
        }
        code = getIntent().getIntExtra("code", -1);
        close = (ImageView)findViewById(R.id.close);
        mBagLin = (LinearLayout)findViewById(R.id.bag_lin);
        confirm = (ImageView)findViewById(R.id.confirm);
        topRel = (RelativeLayout)findViewById(R.id.top_rel);
        leftTv = (TextView)findViewById(R.id.left_tv);
        rightTv = (TextView)findViewById(R.id.right_tv);
        chargeTv = (TextView)findViewById(R.id.charge_tv);
        chargeBet = (TextView)findViewById(R.id.charge_bet);
        awardBet = (TextView)findViewById(R.id.award_bet);
        chargeIcon = (SimpleDraweeView)findViewById(R.id.charge_icon);
        awardIcon = (SimpleDraweeView)findViewById(R.id.award_icon);

        leftTv.setText("充值"+chargeInfoWindow.charge+"元另送");
        rightTv.setText(chargeInfoWindow.award+"元游戏拼豆");
        chargeTv.setText(chargeInfoWindow.charge+"元 =");
        // Beans are shown at 1000 per yuan: a charge of 6 displays 6000拼豆, and confirm uses the
        // same ratio for the product's bean count.
        chargeBet.setText(chargeInfoWindow.charge*1000+"拼豆");
        awardBet.setText(chargeInfoWindow.award*1000+"拼豆");
        chargeIcon.setImageURI(Uri.parse(chargeInfoWindow.charge_icon));
        awardIcon.setImageURI(Uri.parse(chargeInfoWindow.award_icon));

        // Returning true on any event means the first touch (the down action) already routes and
        // finishes; the move and up events of the same touch route nothing. The routing matches
        // the close button.
        mBagLin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                if(code == CODE_FROM_GET_BET || code == CODE_FROM_WEB){
                    GetBetActivity.launch(v.getContext());
                }else if(code == CODE_FROM_MAIN){
                    if(ActivityConfig.needShowSign && ActivityConfig.sign != null){
                        SignActivity.launch(v.getContext());
                    }
                }
                FirstChargeActivity.this.finish();
                return true;
            }
        });

        // Setting even a null click listener makes the view clickable, so touches on the top area
        // are consumed there and do nothing, instead of passing up to its parents.
        topRel.setOnClickListener(null);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(code == CODE_FROM_GET_BET || code == CODE_FROM_WEB){
                    GetBetActivity.launch(v.getContext());
                }else if(code == CODE_FROM_MAIN){
                    if(ActivityConfig.needShowSign && ActivityConfig.sign != null){
                        SignActivity.launch(v.getContext());
                    }
                }
                // This window closes after the next screen is started, so it does not stay on the
                // back stack behind it.
                FirstChargeActivity.this.finish();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only money, bean and id are filled in; the bean count is derived from the charge
                // with the same ×1000 ratio as the label above.
                ChargeProduct product = new ChargeProduct();
                product.money = chargeInfoWindow.charge;
                product.bean = chargeInfoWindow.charge*1000;
                product.id = chargeInfoWindow.charge_id;
                ChargeActivity.launch(FirstChargeActivity.this,product,ChargeActivity.REQUEST_CHARGE,ChargeActivity.FROM_FIRST_CHARGE);
                FirstChargeActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources suppress the exit transition, so the window disappears without
        // animating.
        overridePendingTransition(0, 0);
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
}
