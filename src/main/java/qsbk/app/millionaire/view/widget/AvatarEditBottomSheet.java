/*
 * Shows a bottom-anchored sheet with three buttons: take a photo, pick from the album, or cancel.
 * Each button closes the sheet first; the two photo buttons then hand the work to the supplied
 * PhotoPickHelper. BaseWindowDialog drives setup: it inflates getLayoutId, then calls initView
 * before initData, so the buttons are found before their listeners are attached.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import qsbk.app.millionaire.R;
import qsbk.app.millionaire.utils.PhotoPickHelper;

public class AvatarEditBottomSheet extends BaseWindowDialog {

    private Button btTakePhoto;
    private Button btCancel;
    private Button btalbum;
    /**
     * Used by both photo buttons with no null check, so it must be non-null before either is
     * tapped.
     */
    private PhotoPickHelper headerHelper;

    public AvatarEditBottomSheet(Context context, PhotoPickHelper headerHelper) {
        super(context);
        this.headerHelper = headerHelper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_avatar_edit_bottomsheet;
    }

    @Override
    protected void initView() {
        btTakePhoto = $(R.id.takephoto);
        btalbum = $(R.id.album);
        btCancel = $(R.id.sheet_bt_cancel);
    }

    @Override
    protected void initData() {
        btTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss first, then start capture through the helper; the album button follows
                // the same dismiss-then-call order.
                dismiss();
                headerHelper.getPicFromCapture();
            }
        });
        btalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                headerHelper.getPicFromContent();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Returning false means a tap on the dimmed area outside the sheet does not close it.
     */
    @Override
    protected boolean cancelOutside() {
        return false;
    }

    /**
     * Half-strength dim, applied by the base only because the inherited width factor of 1.0 is
     * non-zero.
     */
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }
}
