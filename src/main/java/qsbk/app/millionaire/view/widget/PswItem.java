/*
 * Shows one charge card's number and password, and lets a long press copy either value to the
 * system clipboard. init inflates the layout once, caches the text views and the clipboard
 * service, and installs the two copy handlers. set then fills the texts from a ChargeCard. When no
 * password is present, set turns the password field into a tappable prompt that calls the caller
 * back.
 */
package qsbk.app.millionaire.view.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.model.ChargeCard;
import qsbk.app.millionaire.utils.toast.AppToast;

public class PswItem extends LinearLayout {

    private TextView mCard;
    private TextView mCardInfo;
    private TextView mPsw;
    private TextView mPswInfo;
    ClipboardManager clipboardManager;

    public PswItem(Context context) {
        this(context, null, 0);
    }

    public PswItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PswItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PswItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        if (mCard == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.layout_get_psw_item, this, true);
            mCard = (TextView) findViewById(R.id.card);
            mCardInfo = (TextView) findViewById(R.id.card_info);
            mPsw = (TextView) findViewById(R.id.psw);
            mPswInfo = (TextView) findViewById(R.id.psw_info);
            clipboardManager = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the trimmed text shown at the moment of the press under the label card, then
            // confirms with a short toast. Returning true consumes the long press, so no click
            // follows it.
            mCardInfo.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipData clipData = ClipData.newPlainText("card", mCardInfo.getText().toString().trim());
                    clipboardManager.setPrimaryClip(clipData);
                    AppToast.Short("内容已复制到剪切板");
                    return true;
                }
            });
            // Same copy action for the password field. When no password is loaded, it copies the
            // prompt text instead.
            mPswInfo.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipData clipData = ClipData.newPlainText("psw", mPswInfo.getText().toString().trim());
                    clipboardManager.setPrimaryClip(clipData);
                    AppToast.Short("内容已复制到剪切板");
                    return true;
                }
            });
        }
    }

    public void set(final ChargeCard chargeCard, final OnPswClickListener listener) {
        mCardInfo.setText(chargeCard.card);

        // An empty or null pwd shows the prompt in opaque white and routes taps to the listener. A
        // null listener makes taps do nothing.
        if (TextUtils.isEmpty(chargeCard.pwd)) {
            mPswInfo.setText("查看密码");
            mPswInfo.setTextColor(0xffffffff);
            mPswInfo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
        } else {
            mPswInfo.setText(chargeCard.pwd);
            mPswInfo.setTextColor(0xb3c1cae9);
            // Clearing the click handler keeps a reused row from firing an earlier bind's listener
            // once the password is shown.
            mPswInfo.setOnClickListener(null);
        }
    }

    public interface OnPswClickListener {
        public void onClick();
    }
}
