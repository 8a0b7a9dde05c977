/*
 * Draws one day's tile from a SignDay: a day label, a reward text, an icon and a signed mark, all
 * styled by the day's status. The layout is inflated once and its children cached, and setSign
 * rewrites them on each call.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.SignDay;

public class SignItem extends RelativeLayout {

    private SimpleDraweeView icon;
    private TextView name;
    private TextView bet;
    private ImageView hasSign;
    private RelativeLayout rel;
    private SignDay sign;
    public int type;

    public SignItem(Context context) {
        this(context, null, 0);
    }

    public SignItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SignItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // This guard makes inflation and lookups run once per instance.
        if (icon == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_sign_item, this, true);
            icon = (SimpleDraweeView) findViewById(R.id.icon);
            name = (TextView) findViewById(R.id.name);
            bet = (TextView) findViewById(R.id.bet);
            hasSign = (ImageView) findViewById(R.id.has_sign);
            rel = (RelativeLayout) findViewById(R.id.sign_item);
        }
    }

    public void setSign(SignDay s) {
        sign = s;
        // Days beyond 7 all share one label, so day 8 and day 30 look the same. Days up to 7 show
        // their number.
        if (s.day > 7) {
            name.setText("7天以上");
        } else {
            name.setText("第" + s.day + "天");
        }
        bet.setText(s.bean_str);
        // Status 0 and 2 share opaque text colours, the first icon URL and a hidden mark, and
        // differ only in background. Status 1 shows the mark, text colours with a low alpha and
        // the second icon URL. Any other status leaves the earlier styling in place.
        if (s.status == 0 || s.status == 2) {
            hasSign.setVisibility(GONE);
            if (s.status == 2) {
                rel.setBackgroundResource(R.drawable.sign_checking_bg);
            } else if (s.status == 0) {
                rel.setBackgroundResource(R.drawable.sign_uncheck_bg);
            }
            name.setTextColor(0xff8c9dc6);
            bet.setTextColor(0xff8ea0ca);
            icon.setImageURI(Uri.parse(s.icon1_url));
        } else if (s.status == 1) {
            hasSign.setVisibility(VISIBLE);
            rel.setBackgroundResource(R.drawable.sign_checked_bg);
            name.setTextColor(0x4d8c9dc6);
            bet.setTextColor(0x4d8ea0ca);
            icon.setImageURI(Uri.parse(s.icon2_url));
        }
    }
}
