/*
 * A settings screen with rows for language, help, about, feedback and logout. All clicks go
 * through onClick, which switches on the view id. Each resume runs an update check and a
 * feedback-state query. The update check can reveal a new-version marker, and the query shows or
 * hides a feedback marker. Logout runs only after a confirmation dialog.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.FeedbackStateTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.LanguageSelectActivity;
import org.calvoro.ui.NewWebActivity;

public class SettingActivity extends BaseFragmentDialog implements View.OnClickListener {
    private TextView txt_lang_cur, txt_new_version, txt_new_feedback;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_setting, null);
        actionBar.setTitle(LocaleController.getString(R.string.SETTINGS));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        txt_new_version = (TextView) findViewById(R.id.txt_new_version);
        txt_new_feedback = (TextView) findViewById(R.id.txt_new_feedback);
        txt_lang_cur = (TextView) findViewById(R.id.txt_lang_cur);
        fragmentView.findViewById(R.id.line_lang).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_help).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_about).setOnClickListener(this);
        fragmentView.findViewById(R.id.txt_login_out).setOnClickListener(this);
        fragmentView.findViewById(R.id.lin_feedback).setOnClickListener(this);
        // The language setting defaults to "zh", so an unset value shows the Chinese label. Any
        // value other than exactly "zh" shows English.
        if ("zh".equals(MessagesController.getGlobalMainSettings().getString("language", "zh")))
            txt_lang_cur.setText("中文");
        else
            txt_lang_cur.setText("English");
        setTextViewRes(R.id.txt_lang, R.string.Language);
        setTextViewRes(R.id.txt_help, R.string.help);
        setTextViewRes(R.id.txt_about, R.string.about_us);
        setTextViewRes(R.id.txt_login_out, R.string.login_out);
        setTextViewRes(R.id.txt_feedback, R.string.feedback);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a sub-screen checks again. The marker is only
        // ever made visible here, never hidden. The callback is moved to the UI thread because the
        // view is changed there.
        new CheckVersionUtil(getParentActivity()).checkUpdate(new AbstractCallback() {
            @Override
            public void callback() {
                super.callback();
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_new_version.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // The feedback marker shows only for a successful, non-null result with non-empty data.
        // Any other outcome, including an error, hides it.
        taskHelper.execute(new FeedbackStateTask(0), new ICallback<CommonListBean<String>>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e, CommonListBean<String> result) {
                super.onPostExecute(task, code, e, result);
                if (result != null && result.success() && result.data != null && result.data.length() > 0) {
                    txt_new_feedback.setVisibility(View.VISIBLE);
                } else {
                    txt_new_feedback.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks on ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.lin_feedback:
                FeedbackActivity.toActivity(this);
                break;
            case R.id.line_lang:
                presentFragment(new LanguageSelectActivity());
                break;
            case R.id.lin_help:
                presentFragment(new NewWebActivity(AppConfigs.BT_HELP));
                break;
            case R.id.lin_about:
                presentFragment(new AboutActivity());
                break;
            case R.id.txt_login_out:
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setMessage(LocaleController.getString("AreYouSureLogout", R.string.AreYouSureLogout));
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                // Confirming logs out the current account. Cancel only closes the dialog.
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> MessagesController.getInstance(currentAccount).performLogout(1));
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder.create());
                break;
        }
    }
}
