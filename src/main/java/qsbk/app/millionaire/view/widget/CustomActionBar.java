/*
 * Builds a title bar from a fixed layout and shows or hides its title, left group, back icon and
 * close icon from four boolean XML attributes. Every constructor goes through init, which inflates
 * the layout into this view, caches the child views and reads the flags, then calls initWidget to
 * apply them. The flags are read only at construction, and nothing here changes visibility later.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qsbk.app.millionaire.R;

public class CustomActionBar extends RelativeLayout {

    private TextView barTitle;
    private LinearLayout barLeft;
    private ImageView barClose, barBack;

    /**
     * Flags from the bar styleable. Each defaults to false when its attribute is absent or attrs
     * is null, so a bar built in code shows no title.
     */
    private boolean showLeft, showTitle, showLeftClose, showLeftBack;

    public CustomActionBar(@NonNull Context context) {
        super(context);
        init(null, 0);
    }

    public CustomActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CustomActionBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, @AttrRes int defStyleAttr) {
        // This guard makes the inflation and child lookups run once per instance.
        if (barTitle == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_actionbar, this);

            barTitle = (TextView) view.findViewById(R.id.bar_title);
            barLeft = (LinearLayout) view.findViewById(R.id.bar_left);
            barClose = (ImageView) view.findViewById(R.id.bar_close);
            barBack = (ImageView) view.findViewById(R.id.bar_back);

            // defStyleAttr lets a theme attribute supply defaults. The TypedArray is recycled once
            // the four reads are done.
            final TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.bar, defStyleAttr, 0);

            showLeft = a.getBoolean(R.styleable.bar_showLeft, false);
            showTitle = a.getBoolean(R.styleable.bar_showTitle, false);
            showLeftClose = a.getBoolean(R.styleable.bar_showLeftClose, false);
            showLeftBack = a.getBoolean(R.styleable.bar_showLeftBack, false);

            a.recycle();
        }

        initWidget();
    }

    private void initWidget() {
        // When showLeft is false, none of the left-side views are touched, so they keep the
        // visibility set in the layout file. The back and close flags matter only when showLeft is
        // true.
        if (showLeft) {
            barLeft.setVisibility(View.VISIBLE);

            if (showLeftBack) {
                barBack.setVisibility(View.VISIBLE);
            } else {
                barBack.setVisibility(View.GONE);
            }

            if (showLeftClose) {
                barClose.setVisibility(View.VISIBLE);
            } else {
                barClose.setVisibility(View.GONE);
            }
        }

        if (showTitle) {
            barTitle.setVisibility(View.VISIBLE);
        } else {
            barTitle.setVisibility(View.GONE);
        }
    }
}
