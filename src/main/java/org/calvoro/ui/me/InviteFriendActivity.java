/*
 * Fills the invite screen from one InvitePosterTask. The task's result sets the invite code and
 * link text views and, when the response has a poster with an image, loads the first one with
 * Glide. The copy button reads those text views, so it copies nothing until the task has filled
 * them.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.calvoro.DataTaskHelper.InvitePosterTask;
import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InvitePosterBean;
import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;

/**
 * Invite friends: the invite poster with the user's own invite code and link, which can be copied.
 */
public class InviteFriendActivity extends BaseFragmentDialog {
    private TextView txt_invite_code, txt_invite_url;

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_invite_friend, null);
        actionBar.setTitle(LocaleController.getString("InviteFriends", R.string.InviteFriends));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        txt_invite_code = findViewById(R.id.txt_invite_code);
        txt_invite_url = findViewById(R.id.txt_invite_url);
        setTextViewRes(R.id.txt_invite_code_title, R.string.MyInviteCode);
        setTextViewRes(R.id.txt_invite_url_title, R.string.InviteLink);
        setTextViewRes(R.id.btn_copy, R.string.Copy);
        findViewById(R.id.btn_copy).setOnClickListener(v -> {
            // An empty code means the poster data has not arrived or the request failed, so
            // nothing is copied; otherwise code and link go to the clipboard as one line,
            // separated by a space.
            if (txt_invite_code.length() > 0) {
                AndroidUtilities.addToClipboard(txt_invite_code.getText() + " " + txt_invite_url.getText());
                toast(R.string.copy_success);
            }
        });
        showLoading();
        taskHelper.execute(new InvitePosterTask(), new ICallback<CommonListBean<InvitePosterBean>>() {
            @Override
            public void onPostExecute(Object task, Code code, Exception e, CommonListBean<InvitePosterBean> result) {
                super.onPostExecute(task, code, e, result);
                // The loading dialog from showLoading is closed before the result is checked, so
                // it goes away on success and on failure alike.
                dismissCurrentDialog();
                if (result == null || !result.success() || result.data == null || result.data.inviter == null) {
                    // AppConfigs.getErrorMessage returns the bean's own msg when it has one, and
                    // otherwise a generic message in the app language.
                    toast(AppConfigs.getErrorMessage(result));
                    return;
                }
                txt_invite_code.setText(result.data.inviter.inviteCode);
                txt_invite_url.setText(result.data.inviter.inviteUrl);
                // Only the first poster is used, and only when its img is non-empty; otherwise the
                // image view is left untouched.
                if (result.data.posters != null && !result.data.posters.isEmpty() && !TextUtils.isEmpty(result.data.posters.get(0).img)) {
                    Glide.with(getParentActivity()).load(result.data.posters.get(0).img).placeholder(R.drawable.nophotos)
                            .into((ImageView) findViewById(R.id.img_poster));
                }
            }
        });
        return fragmentView;
    }
}
