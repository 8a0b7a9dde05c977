/*
 * Renders one mission row: a progress bar with a done/needed count, an icon, a title with the
 * reward highlighted, and a status button whose label and background follow the reward state. The
 * layout is inflated once and its children cached. setMission then rewrites them from a Mission
 * and wires the button to the caller's listener. A row can be bound again, and only the branches
 * that match the data touch a view, so unhandled codes keep the earlier state.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.Mission;
import qsbk.app.millionaire.utils.NumberUtils;

public class MissionItem extends RelativeLayout {

    private SimpleDraweeView mIcon;

    private TextView mStatus;

    private TextView mTitle;
    private TextView mTitle1;

    private RelativeLayout mBarRel;
    private ProgressBar mBar;
    private TextView scale;

    private Mission mission;


    public MissionItem(Context context) {
        this(context, null, 0);
    }

    public MissionItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MissionItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        if (mIcon == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_mission_item, this, true);
            mIcon = (SimpleDraweeView) findViewById(R.id.mission_icon);
            mStatus = (TextView) findViewById(R.id.mission_status);
            mTitle = (TextView) findViewById(R.id.mission_title);
            mTitle1 = (TextView) findViewById(R.id.mission_title1);
            mBar = (ProgressBar) findViewById(R.id.progress);
            mBarRel = (RelativeLayout) findViewById(R.id.bar_rel);
            scale = (TextView)findViewById(R.id.scale);
        }
    }

    public void setMission(final Mission mission, final OnMissionClickListener listenner) {
        this.mission = mission;

        // progress_bar is a mode code: 0 hides the bar, 1 shows it, and any other value leaves
        // both bar views as they were.
        if (mission.progress_bar == 0) {//无进度条
            mBar.setVisibility(GONE);
            mBarRel.setVisibility(GONE);
        } else if (mission.progress_bar == 1) {//有进度条
            mBar.setVisibility(VISIBLE);
            mBarRel.setVisibility(VISIBLE);
            // Whatever ratio divide returns is clamped. A value between 0 and 0.01 becomes 0.01,
            // and anything at or above 1 becomes 1. So a ratio of 0.006 gives percent 1 and a
            // ratio of 1.4 gives 100, while zero or negative ratios pass through unchanged.
            double result = NumberUtils.divide(mission.finish, mission.condition);
            result = result > 0 && result < 0.01 ? 0.01 : result;
            result = result >= 1 ? 1 : result;
            int percent = (int) Math.floor(result * 100);
            mBar.setProgress(percent);
            // A negative finish hides the count text while the bar stays shown.
            if (mission.finish >= 0) {
                scale.setVisibility(VISIBLE);
                scale.setText(mission.finish + "/" + mission.condition);
            } else {
                scale.setVisibility(GONE);
            }
        }

        // With an empty pic_url the icon is not cleared, so a rebound row keeps its earlier image.
        if (!TextUtils.isEmpty(mission.pic_url)) {
            mIcon.setImageURI(Uri.parse(mission.pic_url));
        }

        if (mission.award <= 0) {
            String title = mission.title;
            SpannableString ss = new SpannableString(title);
            ss.setSpan(new ForegroundColorSpan(0xffc1cae9), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitle.setText(ss);
        } else {
            String title = mission.title + "，奖励" + mission.award + "拼豆";
            // The last 2 + length characters get the highlight colour and bold. The 2 is the
            // two-character suffix after the amount. When length is the digit count of award, an
            // award of 50 gives a span over the last four characters: the number and the suffix.
            int length = NumberUtils.sizeOfInt(mission.award);

            SpannableString ss = new SpannableString(title);
            ss.setSpan(new ForegroundColorSpan(0xffc1cae9), 0, ss.length() - 2 - length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xffffbb4b), ss.length() - 2 - length, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD), ss.length() - 2 - length, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTitle.setText(ss);
        }

        // take_award 0 and 1 re-enable the button, which an earlier bind with 2 may have disabled.
        // Other values leave the label, background and enabled state unchanged.
        if (mission.take_award == 0) {
            mStatus.setEnabled(true);
            mStatus.setText("去完成");
            mStatus.setBackgroundResource(R.drawable.mission_todo_bg);
        } else if (mission.take_award == 1) {
            mStatus.setEnabled(true);
            mStatus.setText("领奖");
            mStatus.setBackgroundResource(R.drawable.mission_price_bg);
        } else if (mission.take_award == 2) {
            mStatus.setText("已完成");
            mStatus.setBackgroundResource(R.drawable.mission_done_bg);
            mStatus.setEnabled(false);
        }

        // The listener is set in every case, but with take_award 2 the disabled button delivers no
        // clicks. The handler passes the mission captured for this bind.
        mStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenner != null) {
                    listenner.onClick(mission);
                }
            }
        });
    }

    public int getPercentage(int done, int sum) {
        return 0;
    }


    public interface OnMissionClickListener {
        public void onClick(Mission mission);
    }
}
