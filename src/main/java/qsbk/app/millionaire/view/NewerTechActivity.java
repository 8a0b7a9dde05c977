/*
 * Tutorial screen, opened for result, that explains the invite and commission scheme. onCreate
 * sets up a title bar with only a back arrow, then fills the text views: one with two colour
 * spans, one with the member percentages read from AppConfigManager's static fields. The bottom
 * button reports RESULT_OK before closing. The back arrow just finishes, which leaves the caller
 * with Android's default RESULT_CANCELED.
 */
package qsbk.app.millionaire.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.AppConfigManager;

public class NewerTechActivity extends BaseSystemBarTintActivity {
    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getImmersiveStatusBarColor() {
        return R.color.colorStatusBar;
    }

    private LinearLayout barLeft;
    private ImageView barBack, barClose;
    private TextView barTitle;

    private void initBar() {
        barLeft = (LinearLayout) findViewById(R.id.bar_left);
        barBack = (ImageView) findViewById(R.id.bar_back);
        barClose = (ImageView) findViewById(R.id.bar_close);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barLeft.setVisibility(View.VISIBLE);
        barBack.setVisibility(View.VISIBLE);
        barClose.setVisibility(View.GONE);
        barTitle.setText("佣金赚现金新人教程");
        barBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Takes an Activity because startActivityForResult needs one; the caller matches code in its
     * own onActivityResult.
     */
    public static void launch(Activity context, int code) {
        Intent intent = new Intent(context, NewerTechActivity.class);
        context.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newer_tech);
        initBar();
        initWidget();
    }

    public TextView commissionStepText, inviteButton, inviteStepText;

    private void initWidget() {
        commissionStepText = (TextView) findViewById(R.id.tv1);
        // The button with id bottom. Tapping it reports RESULT_OK to the caller and closes
        // the screen.
        inviteButton = (TextView) findViewById(R.id.bottom);
        inviteStepText = (TextView) findViewById(R.id.tv3);

        SpannableString spannableString = new SpannableString("通过微信、QQ、短信等分享链接给好友，下载拼百万并注册，他们将自动成为你的一级会员。（必须先绑定手机号哦）");
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0x99C1CAE9);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(0xFFEE503E);
        // The first span colours everything but the last 11 characters in a partly transparent
        // colour (alpha 0x99). The second colours those 11, the bracketed note, in an opaque
        // colour. Changing the text means recounting the 11.
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length() - 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(foregroundColorSpan1, spannableString.length() - 11, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        inviteStepText.setText(spannableString);
        // The percentages are read once here, so a later change to those static fields doesn't
        // show until the screen is recreated. They are concatenated as they are, with no
        // formatting.
        commissionStepText.setText("好友邀请的一级会员自动成为你的二级会员。你可永久获得一级会员流水" + AppConfigManager.member_1_percent + "，二级会员流水" + AppConfigManager.member_2_percent + "的分成收入。会员玩游戏、兑换商品你均可获得佣金哦~");

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Only delegates to super; this screen starts nothing for result itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
