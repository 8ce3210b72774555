/*
 * Gives fragments the phone number of the current account, read once at construction, and ties
 * background work to the fragment's life: HttpConfigTask starts with that number on each resume,
 * and on destroy it stops and the TaskHelper's tasks are cancelled. It also offers short notices
 * (toasts, or alert dialogs that close themselves) and one tracked loading dialog in
 * progressDialog that showLoading and dismissCurrentDialog drive. Localized strings are bound to
 * views, with EditText getting a hint instead of text.
 */
package org.calvoro.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.socks.library.KLog;

import org.calvoro.DataTaskHelper.HttpConfigTask;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.PhoneFormat.PhoneFormat;
import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.ApplicationLoader;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;

public class BaseFragmentDialog extends BaseFragment {
    private AlertDialog progressDialog;
    public String myPhone ;
    public TaskHelper taskHelper;

    public BaseFragmentDialog() {
        super();
        // Stored once; onResume and getHidePhone both use this value.
        myPhone = UserConfig.getInstance(currentAccount).getMyClientPhone();
        taskHelper = new TaskHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, with the phone captured at construction.
        HttpConfigTask.start(myPhone);
    }

    /**
     * Falls back to the application context when the fragment has no activity.
     */
    public Context getParentContext(){
        Activity activity = super .getParentActivity();
        if (activity != null){
            return activity;
        }else {
            return ApplicationLoader.applicationContext;
        }
    }

    public String getString(int resId) {
        return LocaleController.getString(resId);
    }


    @Override
    public void onFragmentDestroy() {
        // Stops the config task and cancels pending TaskHelper work before the base class tears
        // the fragment down.
        HttpConfigTask.stop();
        if (taskHelper != null){
            taskHelper.cancelAll();
        }
        super.onFragmentDestroy();
    }

    /**
     * Masks the middle digits of the formatted number. For example, "+1 555-123-4567" has dashes
     * at 6 and 10, giving "+1 555****4567". Without two dashes, four characters after the first
     * space are replaced. For example, "+44 1234 567" gives "+44 **** 567"; fewer than four give
     * "+44 ****", and a number without a space is shown as it is.
     */
    public String getHidePhone(){
        String phone = PhoneFormat.getInstance().format("+" + myPhone);
        String middle = "";
        int head = phone.indexOf("-");
        int end = phone.indexOf("-", head + 1);
        if (head > 0 && end > 0) {
            middle = phone.substring(0, head) + "****" + phone.substring(end + 1);
        } else {
            head = phone.indexOf(" ");
            // Math.min keeps the substring start within range when fewer than four characters
            // follow the space.
            middle = head < 0 ? phone : phone.substring(0, head) + " ****" + phone.substring(Math.min(head + 5, phone.length()));
        }
        return middle;
    }

    public void makeText(int resId) {
        // The numeric id is passed both as the lookup key (as a string) and as the resource id.
        Toast.makeText(getParentActivity(), LocaleController.getString(resId + "", resId), Toast.LENGTH_SHORT).show();
    }

    public void toastMake(int resId) {
        toastMake(LocaleController.getString(resId));
    }

    /**
     * Uses the application context, so it works without an attached activity; null or empty text
     * shows nothing.
     */
    public void toastMake(String text) {
        if (text != null && text.length() > 0) {
            Toast.makeText(ApplicationLoader.applicationContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void toast(int resId) {
        String text = LocaleController.getString(resId + "", resId);
        toast(text);
    }

    /**
     * Shows an alert dialog rather than a Toast and closes it after 2000 ms; nothing happens when
     * there is no activity or it is finishing.
     */
    public void toast(String text) {
        if (getParentActivity() == null || getParentActivity().isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), 0);
        builder.setMessage(text);
        // This local shadows the progressDialog field, so needHideProgress never closes this
        // dialog.
        final AlertDialog progressDialog = builder.create();
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);

        showDialog(progressDialog);

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, 2000);
    }

    public void toast(int resId, int resIdNegative) {
        String text = LocaleController.getString(resId + "", resId);
        String negativeText = LocaleController.getString(resIdNegative + "", resIdNegative);
        toast(text, negativeText);
    }

    public void toast(String text, String negativeText) {
        toast(text, null, negativeText, null);
    }

    /**
     * Unlike the other overloads, this resolves the negative text with the single-argument
     * getString.
     */
    public void toast(String text, int resIdNegative) {
        String negativeText = LocaleController.getString(resIdNegative);
        toast(text, null, negativeText, null);
    }

    /**
     * The positive button appears only when positiveText is non-null, and it runs callback on
     * click. The negative button is always added and its listener does nothing.
     */
    public void toast(String text, String positiveText, String negativeText, final AbstractCallback callback) {
        if (getParentActivity() == null || getParentActivity().isFinishing()) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), 0);
        builder.setMessage(text);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.callback();
                    }
                }
            });
        }

        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        showDialog(alertDialog);
    }

    public void needShowProgress() {
        // Any loading dialog already shown is dismissed first, so the field tracks at most one.
        needHideProgress();
        if (getParentActivity() == null || getParentActivity().isFinishing() || progressDialog != null) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), 1);
            builder.setMessage(LocaleController.getString("Loading", R.string.Loading));
            // If building or showing throws, the exception is printed and the field stays null.
            progressDialog = builder.show();
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void needHideProgress() {
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Cleared even when dismiss failed, so the next needShowProgress starts fresh.
        progressDialog = null;
    }

    @Override
    public void showLoading() {
        // Only the tracked loading dialog is affected; dialogs from toast are not.
        needShowProgress();
    }

    @Override
    public void dismissCurrentDialog() {
        needHideProgress();
    }


    /**
     * Unchecked cast to the caller's type; a mismatched type fails with ClassCastException at the
     * caller. Returns null before the fragment view exists.
     */
    public final <T extends View> T findViewById(int id) {
        if (fragmentView != null) {
            return (T) fragmentView .findViewById(id);
        } else return null;
    }

    public void setTextViewRes(int resId, int txtId){
        // Does nothing until the fragment view has been created.
        if (fragmentView != null){
            setTextViewRes(fragmentView, resId, txtId);
         }
    }

    public void setTextViewRes(View view, int resId, int txtId){
        if (view != null) {
            View txt = view.findViewById(resId);
            if (txt != null) {
                // EditText is tested first because it is itself a TextView and would otherwise get
                // text instead of a hint; views that are not TextViews are ignored.
                if (txt instanceof EditText) {
                    setTextViewRes((EditText) txt, txtId);
                } else if (txt instanceof Button || txt instanceof TextView) {
                    setTextViewRes((TextView) txt, txtId);
                }
            } else {
                KLog.e(resId + " textView is null");
            }
        }
    }

    public void setTextViewRes(TextView view, int txtId){
        view.setText(LocaleController.getString(txtId + "", txtId));
    }

    public void setTextViewRes(EditText view, int txtId){
        // Sets the hint, leaving any typed text in place.
        view.setHint(LocaleController.getString(txtId + "", txtId));
    }

    public void setTextViewRes(View view, int txtId){
        // Same EditText-before-TextView order as above, without looking up an id.
        if (view instanceof EditText){
            setTextViewRes( (EditText)view , txtId);
        }
        else if (view instanceof TextView){
            setTextViewRes( (TextView)view , txtId);
        }

    }


    public boolean isEdtEmpty(EditText editText ){
        // A null field counts as empty but shows no prompt.
        if (editText == null ) return true;
        String content = editText.getText().toString();
        // Whitespace-only input counts as empty: "  " trims to "" and returns true, while " a "
        // returns false.
        if (content == null || content.trim().length() == 0) {
            editText.requestFocus();
            editText.setSelection(content.length());
            // The field's hint is shown as the prompt in a dialog that closes itself.
            toast(editText.getHint().toString());
            return true;
        }
        return false;
    }

    public String getLanguage() {
        // Defaults to "zh" when no language has been saved.
        return MessagesController.getGlobalMainSettings().getString("language", "zh");
    }
    public boolean isLanguageZh(){
        // Exact match only, so a stored "zh_CN" gives false.
        if ("zh".equals(getLanguage())){
            return true;
        }
        return false;
    }
}
