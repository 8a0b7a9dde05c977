/*
 * Shows an optional title, a message, a submit button and an optional cancel button, built from
 * the layout_dialog_base layout. Constructors only store values, usually passed in by
 * TitledConfirmDialogBuilder, and onCreate applies them. The title view is hidden when the title
 * is null or has length zero; a null cancel text hides the cancel button and its divider; a null
 * message or submit text keeps the layout's own text. Submit reports BUTTON1 then dismisses;
 * cancel reports BUTTON_NEGATIVE then cancels.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import qsbk.app.millionaire.R;

public class TitledConfirmDialog extends BaseDialog {

    private CharSequence title;
    private CharSequence message;
    private CharSequence submitText;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener submitListener;
    private DialogInterface.OnClickListener cancelListener;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    /**
     * Leaves every text and listener null, so the dialog shows no title, the layout's message and
     * submit label, and no cancel button.
     */
    public TitledConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Texts and listeners come cancel before submit, the reverse of ConfirmDialog's order; passing
     * them in that order would swap the buttons.
     */
    public TitledConfirmDialog(Context context, CharSequence title, CharSequence message, CharSequence cancelText, CharSequence submitText
            , boolean cancelable, boolean canceledOnTouchOutside
            , DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener submitListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelListener = cancelListener;
        this.submitListener = submitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_base);
        TextView titleView = (TextView) findViewById(R.id.title);
        // A title of length zero hides the view the same as null, unlike message, which is set
        // whenever it is non-null.
        if (title != null && title.length() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView msgView = (TextView) findViewById(R.id.msg);
        if (message != null) {
            msgView.setText(message);
        }
        TextView cancel = (TextView) findViewById(R.id.cancel);
        View btnDivider = findViewById(R.id.button_divider);
        // When hidden, the divider goes with the button so no separator is left beside the lone
        // submit button.
        if (cancelText != null) {
            cancel.setText(cancelText);
        } else {
            cancel.setVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
        }
        // Runs the caller's listener first, then cancel(), which also fires any OnCancelListener
        // set on the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelListener != null)
                    cancelListener.onClick(TitledConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                cancel();
            }
        });
        TextView submit = (TextView) findViewById(R.id.submit);
        if (submitText != null)
            submit.setText(submitText);
        // Submit ends with dismiss rather than cancel, so an OnCancelListener does not run for it.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (submitListener != null)
                    submitListener.onClick(TitledConfirmDialog.this, DialogInterface.BUTTON1);
                dismiss();
            }
        });
        // With cancelable false the back key no longer closes the dialog; only the two buttons do.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Each setter returns the builder for chaining. cancelText and title start null, so both stay
     * hidden unless set.
     */
    public static class TitledConfirmDialogBuilder {
        private CharSequence title;
        private CharSequence message;
        private CharSequence submitText;
        private CharSequence cancelText;
        private DialogInterface.OnClickListener submitListener;
        private DialogInterface.OnClickListener cancelListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private Context context;

        public TitledConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public TitledConfirmDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public TitledConfirmDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Clears only the text; a listener from setNegativeButton is kept, but its button is
         * hidden.
         */
        public TitledConfirmDialogBuilder hideCancelButton() {
            cancelText = null;
            return this;
        }

        /**
         * A null text keeps the layout's default label; a null listener still lets the button
         * dismiss the dialog.
         */
        public TitledConfirmDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.submitText = text;
            this.submitListener = listener;
            return this;
        }

        public TitledConfirmDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public TitledConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TitledConfirmDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public TitledConfirmDialog create() {
            // Arguments follow the long constructor's order, cancel before submit, so each text
            // stays paired with its listener.
            return new TitledConfirmDialog(context, title, message, cancelText, submitText, cancelable, canceledOnTouchOutside, cancelListener, submitListener);
        }

        /**
         * Builds and shows in one call, returning the dialog so the caller can dismiss it later.
         */
        public TitledConfirmDialog show() {
            TitledConfirmDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
