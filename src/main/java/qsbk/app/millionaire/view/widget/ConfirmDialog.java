/*
 * Shows a message with a submit button and an optional cancel button, built from the dialog_base
 * layout. The constructors only store values; onCreate applies them to the views. A null cancel
 * text hides the cancel button and its divider, while a null message or submit text leaves the
 * layout's own text in place. Submit reports BUTTON1 and then dismisses; cancel reports
 * BUTTON_NEGATIVE and then cancels. ConfirmDialogBuilder collects the same values with chained
 * setters.
 */
package qsbk.app.millionaire.view.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import qsbk.app.millionaire.R;

public class ConfirmDialog extends BaseDialog {

    private CharSequence message;
    private CharSequence submitText;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener submitListener;
    private DialogInterface.OnClickListener cancelListener;
    /**
     * Both default to true; only the longer constructor changes them.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    /**
     * Leaves cancelable and canceledOnTouchOutside at their true defaults.
     */
    public ConfirmDialog(Context context, CharSequence message, CharSequence submitText, DialogInterface.OnClickListener submitListener,
                         CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
        super(context);
        this.message = message;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.cancelListener = cancelListener;
        this.submitListener = submitListener;
    }

    public ConfirmDialog(Context context, CharSequence message, CharSequence submitText, DialogInterface.OnClickListener submitListener,
                         CharSequence cancelText, DialogInterface.OnClickListener cancelListener, boolean cancelable, boolean canceledOnTouchOutside) {
        super(context);
        this.message = message;
        this.cancelText = cancelText;
        this.submitText = submitText;
        this.cancelListener = cancelListener;
        this.submitListener = submitListener;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);
        TextView msgView = (TextView) findViewById(R.id.msg);
        if(message!=null){
            msgView.setText(message);
        }
        TextView cancel = (TextView) findViewById(R.id.cancel);
        View btnDivider = findViewById(R.id.button_divider);
        if(cancelText!=null) {
            cancel.setText(cancelText);
        }else {
            // The divider is hidden with the button so no separator is left beside the lone submit
            // button.
            cancel.setVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; it runs the caller's listener
        // first, then cancel(), which also fires any OnCancelListener set on the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(cancelListener!=null)
                    cancelListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                cancel();
            }
        });
        TextView submit = (TextView) findViewById(R.id.submit);
        if(submitText!=null)
            submit.setText(submitText);
        // Submit ends with dismiss rather than cancel, so an OnCancelListener on the dialog does
        // not run for it.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(submitListener!=null)
                    submitListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON1);
                dismiss();
            }
        });
        // With cancelable false the back key no longer closes the dialog either; only the two
        // buttons do.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Each setter returns the builder for chaining. cancelText starts null, so the cancel button
     * stays hidden unless setNegativeButton is called.
     */
    public static class ConfirmDialogBuilder{
        private CharSequence message;
        private CharSequence submitText;
        private CharSequence cancelText;
        private DialogInterface.OnClickListener submitListener;
        private DialogInterface.OnClickListener cancelListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private Context context;

        public ConfirmDialogBuilder(Context context){
            this.context = context;
        }

        public ConfirmDialogBuilder setMessage(CharSequence message){
            this.message = message;
            return this;
        }

        /**
         * Clears only the text; a listener from setNegativeButton is kept, but its button is
         * hidden.
         */
        public ConfirmDialogBuilder hideCancelButton(){
            cancelText = null;
            return this;
        }

        /**
         * A null text keeps the layout's default label; a null listener still lets the button
         * dismiss the dialog.
         */
        public ConfirmDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener){
            this.submitText = text;
            this.submitListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener){
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public ConfirmDialog create(){
            return new ConfirmDialog(context,message,submitText,submitListener,cancelText,cancelListener,cancelable,canceledOnTouchOutside);
        }

        /**
         * Builds and shows in one call, returning the dialog so the caller can dismiss it later.
         */
        public ConfirmDialog show(){
            ConfirmDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
