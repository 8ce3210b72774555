/*
 * Wraps an Android Dialog built from dialog_confirm_layout, with a chained Builder that writes the
 * wrapper's fields directly. create reads those fields into the layout's views, hides views whose
 * value is unset, and routes every click through one shared listener. Setters must run before
 * create or show, because views are only updated when create runs.
 */
package org.calvoro.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.calvoro.messenger.R;

public class ConfirmDialog {


    /**
     * The single Android dialog behind this wrapper; Builder.show reads it directly.
     */
    private Dialog dialog;
    private Context context;
    private String positiveButtonText;
    private String negativeButtonText;
    private String neutralButtonText;
    private String title;
    private String subtitle;
    private String message;
    /**
     * 0 means no image; any other value is shown as an image resource.
     */
    private int topResId;
    private int closeResId;


    private DialogInterface.OnClickListener positiveButtonListener;
    private DialogInterface.OnClickListener negativeButtonListener;
    private DialogInterface.OnClickListener neutralButtonListener;
    /**
     * Every click closes the dialog after its listener runs. Listeners get a null DialogInterface,
     * with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, so they must not use the dialog argument.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.positive:
                    if (positiveButtonListener != null){
                        positiveButtonListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                    break;
                case R.id.negative:
                    if (negativeButtonListener != null){
                        negativeButtonListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                    break;
                case R.id.img_close:{
                    dialog.dismiss();
                    break;
                }
            }
            dialog.dismiss();
        }
    };

    public ConfirmDialog(Dialog dialog){
        this.dialog = dialog;
    }




    /**
     * Theme 0 becomes gt3_dialog_style, which is what Builder(Context) gets, while
     * ConfirmDialog(Context) passes TransparentDialog instead. Touching outside does not cancel by
     * default.
     */
    public ConfirmDialog(Context context, int theme) {
        this.context = context;
        if (theme == 0){
            theme = R.style.gt3_dialog_style;
        }
        this.dialog = new Dialog(context, theme);
        dialog.setContentView(R.layout.dialog_confirm_layout);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void setCanceledOnTouchOutside(boolean cancel){
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public ConfirmDialog(Context context) {
        this(context, R.style.TransparentDialog);
    }



    /**
     * Kept here and also installed on the dialog; each call replaces the earlier listener.
     */
    private DialogInterface.OnDismissListener onDismissListener ;

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener){
        this.onDismissListener = dismissListener;
        dialog.setOnDismissListener(dismissListener);
    }

    public Context getContext(){
        // Null when the wrapper was built around an existing Dialog.
        return this.context;
    }


    /**
     * Reads the fields at call time and can be called again to refresh the views; the wrapped
     * dialog must contain the layout's view ids.
     */
    public Dialog create() {

        ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
        if (closeResId == 0) {
            // INVISIBLE keeps the close icon's space in the layout, whereas the top image uses
            // GONE and gives its space up.
            img_close.setVisibility(View.INVISIBLE);
        } else {
            img_close.setVisibility(View.VISIBLE);
            img_close.setImageResource(closeResId);

        }
        img_close.setOnClickListener(clickListener);
        ImageView img_top = (ImageView) dialog.findViewById(R.id.img_top);
        if (topResId == 0) {
            img_top.setVisibility(View.GONE);
        } else {
            img_top.setVisibility(View.VISIBLE);
            img_top.setImageResource(topResId);
        }

        TextView titleTxt = (TextView) dialog.findViewById(R.id.title);
        // Only null hides the view; an empty string still shows an empty line.
        if (title != null) {
            titleTxt.setVisibility(View.VISIBLE);
            setTextViewHtml(titleTxt, title);
        } else {
            titleTxt.setVisibility(View.GONE);
        }

        TextView subtitleTxt = (TextView) dialog.findViewById(R.id.subtitle);
        if (subtitle != null) {
            subtitleTxt.setVisibility(View.VISIBLE);
            setTextViewHtml(subtitleTxt, subtitle);
        } else {
            subtitleTxt.setVisibility(View.GONE);
        }

        TextView messageTxt = (TextView) dialog.findViewById(R.id.message);
        if (message != null) {
            messageTxt.setVisibility(View.VISIBLE);
            setTextViewHtml(messageTxt, message);
        } else {
            messageTxt.setVisibility(View.GONE);
        }


        TextView positive = (TextView) dialog.findViewById(R.id.positive);
        // A button with null text is hidden, but the click listener is attached either way.
        if (positiveButtonText != null) {
            positive.setVisibility(View.VISIBLE);
            positive.setText(positiveButtonText);
        } else {
            positive.setVisibility(View.GONE);
        }
        positive.setOnClickListener(clickListener);
        // set the cancel button
        TextView negative = (TextView) dialog.findViewById(R.id.negative);
        if (negativeButtonText != null) {
            negative.setVisibility(View.VISIBLE);
            negative.setText(negativeButtonText);
        } else {
            negative.setVisibility(View.GONE);
        }
        negative.setOnClickListener(clickListener);

        return dialog;

    }

    private void setTextViewHtml(TextView textView, String text) {
        if (text != null && text.length() > 0) {
            // HTML collapses newlines, so "a\nb" becomes "a<br/>b" to keep the two lines.
            text = text.replace("\n", "<br/>");
        }
        // API 24 and up uses the flag-taking fromHtml; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(text));
        }
    }


    /**
     * Each setter writes straight into the wrapped ConfirmDialog and returns this for chaining.
     */
    public static class Builder {

        private ConfirmDialog alertDialog;

        protected Builder(ConfirmDialog alertDialog) {
            this.alertDialog = alertDialog;
        }


        public Builder(Context context) {
            // Passes theme 0, so the dialog gets gt3_dialog_style.
            alertDialog = new ConfirmDialog(context, 0);
        }

        public Builder(Context context, int theme) {
            alertDialog = new ConfirmDialog(context, theme);
        }


        public Context getContext(){
            return alertDialog.getContext();
        }

        public Builder setTitle(String title) {
            alertDialog.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            alertDialog.subtitle = subtitle;
            return this;
        }

        public Builder setTopImage(int resourceId) {
            alertDialog.topResId = resourceId;
            return this;
        }

        public Builder setMessage(String message) {
            alertDialog.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            alertDialog.positiveButtonText = text;
            alertDialog.positiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            alertDialog.negativeButtonText = text;
            alertDialog.negativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            alertDialog.neutralButtonText = text;
            alertDialog.neutralButtonListener = listener;
            return this;
        }

        public Dialog create() {
            return alertDialog.create();
        }

        public Dialog show() {
            // Binds the fields before showing, so everything set earlier is visible; returns the
            // underlying Dialog.
            alertDialog.create();
            alertDialog.dialog.show();
            return alertDialog.dialog;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
            alertDialog.setOnDismissListener(dismissListener);
            return this;
        }

    }
}
