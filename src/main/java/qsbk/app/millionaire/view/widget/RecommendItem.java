/*
 * Fills a row of three recommendation slots. Each slot has an icon, a name, a description, a
 * new-badge, and a tap that hands the entry's type, link and gid to JumpHelper.jump. init inflates
 * the layout once and caches the three sets of views. setRecommend binds the entries, treating
 * slots two and three as optional and slot one as required. Each bind sets fresh click handlers
 * that capture the passed entries, so a reused row navigates for its latest data.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.Recommend;
import qsbk.app.millionaire.utils.JumpHelper;
import qsbk.app.millionaire.utils.imagecache.GoodsImageLoader;

public class RecommendItem extends RelativeLayout {

    private RelativeLayout recommendRel1;
    private RelativeLayout recommendRel2;
    private RelativeLayout recommendRel3;

    private SimpleDraweeView reconmendImg1;
    private SimpleDraweeView recommendImg2;
    private SimpleDraweeView recommendImg3;

    private TextView centerDes1;
    private TextView centerDes2;
    private TextView centerDes3;
    private TextView bottomDes1;
    private TextView bottomDes2;
    private TextView bottomDes3;

    private Recommend recommend1;
    private Recommend recommend2;
    private Recommend recommend3;
    private ImageView newIcon1, newIcon2, newIcon3;

    public RecommendItem(Context context) {
        this(context, null, 0);
    }

    public RecommendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RecommendItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // This guard makes inflation and lookups run once per instance. The view ids are numbered
        // to match their slot.
        if (reconmendImg1 == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_recommend_item, this, true);
            recommendRel1 = (RelativeLayout) findViewById(R.id.recommend_rel_1);
            reconmendImg1 = (SimpleDraweeView) findViewById(R.id.recommend_img_1);
            centerDes1 = (TextView) findViewById(R.id.center_des_1);
            bottomDes1 = (TextView) findViewById(R.id.bottom_des_1);
            newIcon1 = (ImageView) findViewById(R.id.new_icon_1);

            recommendRel2 = (RelativeLayout) findViewById(R.id.recommend_rel_2);
            recommendImg2 = (SimpleDraweeView) findViewById(R.id.recommend_img_2);
            centerDes2 = (TextView) findViewById(R.id.center_des_2);
            bottomDes2 = (TextView) findViewById(R.id.bottom_des_2);
            newIcon2 = (ImageView) findViewById(R.id.new_icon_2);

            recommendRel3 = (RelativeLayout) findViewById(R.id.recommend_rel_3);
            recommendImg3 = (SimpleDraweeView) findViewById(R.id.recommend_img_3);
            centerDes3 = (TextView) findViewById(R.id.center_des_3);
            bottomDes3 = (TextView) findViewById(R.id.bottom_des_3);
            newIcon3 = (ImageView) findViewById(R.id.new_icon_3);
        }
    }

    /**
     * recommend1 is read without a null check, so callers must pass a first entry. Passing null
     * for the second or third entry hides that slot.
     */
    public void setRecommend(final Recommend recommend1, final Recommend recommend2, final Recommend recommend3) {
        this.recommend1 = recommend1;

        // A null recommendation makes its slot INVISIBLE rather than GONE. The slot keeps its
        // space, so the remaining slots do not shift. A reused row shows the slot again when it
        // gets a recommendation.
        if (recommend2 == null) {
            recommendRel2.setVisibility(INVISIBLE);
        } else {
            recommendRel2.setVisibility(VISIBLE);
            this.recommend2 = recommend2;
            // An empty icon_url skips loading, so a reused row keeps the earlier image in this
            // slot.
            if (!TextUtils.isEmpty(recommend2.icon_url)) {
                GoodsImageLoader.displayGameIconImage(recommendImg2, recommend2.icon_url);
            }
            centerDes2.setText(recommend2.name);
            bottomDes2.setText(recommend2.desc);
            // The handler reads the final parameter, not the field, so it acts on the entry of
            // this bind.
            recommendRel2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // jump receives the clicked view's context, so navigation starts from whatever
                    // hosts this row.
                    JumpHelper.jump(recommend2.type, recommend2.link, v.getContext(), recommend2.gid);
                }
            });
            // The badge uses INVISIBLE so that hiding it does not change the slot's layout.
            if (recommend2.has_new) {
                newIcon2.setVisibility(VISIBLE);
            } else {
                newIcon2.setVisibility(INVISIBLE);
            }
        }

        // Slot three follows the same rules as slot two.
        if (recommend3 == null) {
            recommendRel3.setVisibility(INVISIBLE);
        } else {
            recommendRel3.setVisibility(VISIBLE);
            this.recommend3 = recommend3;
            if (!TextUtils.isEmpty(recommend3.icon_url)) {
                GoodsImageLoader.displayGameIconImage(recommendImg3, recommend3.icon_url);
            }
            centerDes3.setText(recommend3.name);
            bottomDes3.setText(recommend3.desc);
            recommendRel3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.jump(recommend3.type, recommend3.link, v.getContext(), recommend3.gid);
                }
            });
            // With has_new false the badge is hidden, even if an earlier bind showed it.
            if (recommend3.has_new) {
                newIcon3.setVisibility(VISIBLE);
            } else {
                newIcon3.setVisibility(INVISIBLE);
            }
        }

        // Slot one is bound last and has no visibility toggle, so it stays as the layout declares.
        // Its handling of an empty icon_url, of clicks and of the badge matches the other slots.
        if (!TextUtils.isEmpty(recommend1.icon_url)) {
            GoodsImageLoader.displayGameIconImage(reconmendImg1, recommend1.icon_url);
        }
        centerDes1.setText(recommend1.name);
        bottomDes1.setText(recommend1.desc);
        recommendRel1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpHelper.jump(recommend1.type, recommend1.link, v.getContext(), recommend1.gid);
            }
        });
        if (recommend1.has_new) {
            newIcon1.setVisibility(VISIBLE);
        } else {
            newIcon1.setVisibility(INVISIBLE);
        }
    }
}
