/*
 * Shows the About screen: the app version name, labels taken from string resources, and links to
 * the privacy policy and the user agreement. When the view is built, CheckVersionUtil checks for a
 * newer version in the background. Its callback wraps the result in a Message for the handler,
 * which writes it into the new-version text and makes that row visible. Taps go through onClick,
 * which runs an update check or opens a policy page.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import org.calvoro.common.AbstractCallback;
import org.calvoro.common.AppConfigs;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;
import org.calvoro.ui.NewWebActivity;

public class AboutActivity extends BaseFragmentDialog implements View.OnClickListener {

    /**
     * The no-argument Handler is bound to the looper of the thread that builds this fragment.
     * checkNewerVersion results are routed through it so the views are updated on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextView text = (TextView) findViewById(R.id.new_version);
            text.setText(msg.obj.toString());
            findViewById(R.id.txt_new_version).setVisibility(View.VISIBLE);

        }
    };

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_about, null);
        actionBar.setTitle(LocaleController.getString("about_us", R.string.about_us));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The update row and both agreement links use this fragment as their click listener, so
        // onClick tells them apart by view id.
        fragmentView.findViewById(R.id.lin_check_update).setOnClickListener(this);

        findViewById(R.id.protocol_agree_content).setOnClickListener(this);
        findViewById(R.id.secret_agree_content).setOnClickListener(this);
        ((TextView) fragmentView.findViewById(R.id.txt_version_name)).setText(CheckVersionUtil.getVersionName(getParentActivity()));

        // These three calls name fragmentView explicitly; the four below use the overload without
        // a view.
        setTextViewRes(fragmentView, R.id.check_update, R.string.check_update);
        setTextViewRes(fragmentView, R.id.text_app_name, R.string.AppName);
        setTextViewRes(fragmentView, R.id.text_current_version, R.string.version_code);

        setTextViewRes(R.id.secret_agree_content, R.string.secret_agree_content);
        setTextViewRes(R.id.protocol_agree_content, R.string.protocol_agree_content);
        setTextViewRes(R.id.and, R.string.and);
        setTextViewRes(R.id.AboutUs, R.string.AboutUs);

        CheckVersionUtil checkVersionUtil = new CheckVersionUtil(getParentActivity());
        // The callback sends a Message with what = 1 and the result as obj, instead of touching
        // the views directly.
        checkVersionUtil.checkNewerVersion(new AbstractCallback() {
            @Override
            public void callback(Object object) {
                Message message = new Message();
                message.what = 1;
                message.obj = object;
                handler.sendMessage(message);
            }
        });
        return fragmentView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each tap builds a new CheckVersionUtil and runs checkUpdateNow.
        if (id == R.id.lin_check_update) {
            CheckVersionUtil checkVersionUtil = new CheckVersionUtil(getParentActivity());
            checkVersionUtil.checkUpdateNow();
        } else if (id == R.id.secret_agree_content) {
            // The privacy and user-agreement links each open a web page with only a URL; clicks
            // with any other id do nothing.
            presentFragment(new NewWebActivity(AppConfigs.PRIVACY_POLICY));
        } else if (id == R.id.protocol_agree_content) {
            presentFragment(new NewWebActivity(AppConfigs.PROTOCOL_URL));
        }
    }
}
