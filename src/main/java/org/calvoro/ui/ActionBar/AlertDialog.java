/*
 * A dialog built entirely in code by its Builder. The Builder stores title, message and items but
 * adds each button to its button row at once; create then stacks the title, a message row with a
 * spinner first when the style is 1, one TextView per item and finally the button row into a
 * vertical layout and makes it the dialog's content. Every item and button tap goes through click,
 * which calls its listener with the dialog and a which value and then dismisses.
 */
package org.calvoro.ui.ActionBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.calvoro.messenger.AndroidUtilities;

/**
 * A message dialog (type 0) or a spinner with a message (type 1), with an optional title, a list
 * of items and up to two buttons. A tap on an item or a button calls its listener and closes the
 * dialog.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context) {
        super(context);
        // No window title: any title is a TextView inside the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {

        /**
         * Created up front so listeners receive this same dialog and click can dismiss it.
         */
        private final AlertDialog alertDialog;
        /**
         * 1 puts a spinner before the message; any other value gives a plain message dialog.
         */
        private final int progressStyle;
        /**
         * Filled as buttons are set, aligned to the end, and added last in create.
         */
        private final LinearLayout buttons;
        private final LinearLayout content;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] items;
        private DialogInterface.OnClickListener itemsListener;

        public Builder(Context context) {
            // Style 0: no spinner.
            this(context, 0);
        }

        public Builder(Context context, int progressStyle) {
            alertDialog = new AlertDialog(context);
            this.progressStyle = progressStyle;
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(20), AndroidUtilities.dp(24), AndroidUtilities.dp(8));
            buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            itemsListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            addButton(text, listener, DialogInterface.BUTTON_POSITIVE);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            addButton(text, listener, DialogInterface.BUTTON_NEGATIVE);
            return this;
        }

        /**
         * Negative goes to index 0 and positive is appended, so calling setPositiveButton and then
         * setNegativeButton still yields negative, positive from start to end.
         */
        private void addButton(CharSequence text, DialogInterface.OnClickListener listener, int which) {
            TextView button = textView(text, 15, 0xff3f6fb5);
            button.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(12));
            // which is the DialogInterface button constant, so one listener can serve both buttons
            // and tell them apart.
            button.setOnClickListener(v -> click(listener, which));
            // The positive button stays at the end of the row.
            buttons.addView(button, which == DialogInterface.BUTTON_NEGATIVE ? 0 : buttons.getChildCount());
        }

        /**
         * Dismisses even with a null listener, so such a button only closes the dialog.
         */
        private void click(DialogInterface.OnClickListener listener, int which) {
            if (listener != null) {
                listener.onClick(alertDialog, which);
            }
            alertDialog.dismiss();
        }

        /**
         * Plain TextView with the size in dp; callers add padding and typeface.
         */
        private TextView textView(CharSequence text, int sizeDp, int color) {
            TextView textView = new TextView(alertDialog.getContext());
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
            textView.setTextColor(color);
            return textView;
        }

        public AlertDialog create() {
            if (title != null) {
                TextView titleView = textView(title, 18, 0xff222222);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setPadding(0, 0, 0, AndroidUtilities.dp(12));
                content.addView(titleView);
            }
            // With style 1 the row is built even when message is null, and the message TextView
            // then shows nothing.
            if (message != null || progressStyle == 1) {
                LinearLayout row = new LinearLayout(alertDialog.getContext());
                row.setGravity(Gravity.CENTER_VERTICAL);
                if (progressStyle == 1) {
                    // A 36dp square spinner placed before the text.
                    row.addView(new ProgressBar(alertDialog.getContext()), AndroidUtilities.dp(36), AndroidUtilities.dp(36));
                }
                TextView messageView = textView(message, 16, 0xff444444);
                // The 16dp left gap is added only when a spinner precedes the text.
                messageView.setPadding(progressStyle == 1 ? AndroidUtilities.dp(16) : 0, 0, 0, AndroidUtilities.dp(12));
                row.addView(messageView);
                content.addView(row);
            }
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    TextView item = textView(items[i], 16, 0xff222222);
                    item.setPadding(0, AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12));
                    // which is the item's index, so tapping the third item passes 2 to the items
                    // listener.
                    final int which = i;
                    // Goes through click, so choosing an item also dismisses the dialog.
                    item.setOnClickListener(v -> click(itemsListener, which));
                    content.addView(item);
                }
            }
            // The button row always comes last, after all items.
            content.addView(buttons);
            alertDialog.setContentView(content);
            return alertDialog;
        }

        public AlertDialog show() {
            // Returns the dialog create built, now showing.
            create().show();
            return alertDialog;
        }
    }
}
