/*
 * Fills in MineActivity's header for the signed-in user. updateUserData shows the last five digits
 * of the client phone as the name, a masked phone number and a default avatar, and then uses the
 * cached "UserProfile" preference when it deserializes. The server profile task is used instead
 * when the cache is missing or fails to load. showUserProfile then sets the nickname and loads the
 * avatar with Glide.
 */
package org.calvoro.ui.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.UserProfileTask;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.beans.UserProfileBean;
import org.calvoro.PhoneFormat.PhoneFormat;
import org.calvoro.common.SharedPreferencesHelper;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.messenger.UserConfig;

public class NewMineActivity extends MineActivity {

    @Override
    public View createView(Context context) {
        fragmentView = super.createView(context);
        // The avatar stops being clickable here, so only the name and phone row opens
        // PersonalActivity.
        avatarImage.setClickable(false);
        return fragmentView;
    }

    @Override
    public void updateUserData() {
        // Stored in myPhone, which getUserProfileBean and MineActivity's sign-in click also read;
        // an empty phone leaves the header untouched.
        myPhone = UserConfig.getInstance(currentAccount).getMyClientPhone();
        if (myPhone == null || myPhone.length() == 0) {
            return;
        }
        // For example, the phone 8613812345678 shows "45678" until a nickname from the profile
        // replaces it.
        nameTextView.setText(myPhone.substring(myPhone.length() - 5));

        String phoneFormat = PhoneFormat.getInstance().format("+" + myPhone);
        // A formatted value such as "+86 138-1234-5678" becomes "+86 138****5678": the text from
        // the first dash through the second dash is replaced by four stars.
        int index1 = phoneFormat.indexOf("-");
        int index2 = phoneFormat.indexOf("-", index1 + 1);
        if (index1 > 0 && index2 > 0) {
            phoneFormat = phoneFormat.substring(0, index1) + "****" + phoneFormat.substring(index2 + 1);
        } else {
            // Otherwise masks up to four characters after the first space. Example: "+44 7911
            // 123456" becomes "+44 **** 123456". Without a space the phone is shown as formatted.
            index1 = phoneFormat.indexOf(" ");
            if (index1 > 0) {
                phoneFormat = phoneFormat.substring(0, index1) + " ****" + phoneFormat.substring(Math.min(index1 + 5, phoneFormat.length()));
            }
        }
        phoneTextView.setText(phoneFormat);

        avatarImage.setImageDrawable(avatarImage.getContext().getResources().getDrawable(R.drawable.logo_avatar));

        String profileStr = MessagesController.getGlobalMainSettings().getString("UserProfile", null);
        if (profileStr != null) {
            try {
                UserProfileBean profile = (UserProfileBean) SharedPreferencesHelper.deSerialization(profileStr);
                showUserProfile(profile);
            } catch (Exception e) {
                getUserProfileBean();
            }
        } else {
            getUserProfileBean();
        }
    }

    //获取用户昵称&头像
    private void getUserProfileBean() {
        // Called only so that taskHelper exists before execute; the phone value it returns is not
        // used.
        getUserInfo();
        taskHelper.execute(new UserProfileTask(myPhone),
                new ICallback<ResultBean2<UserProfileBean>>() {
                    @Override
                    public void onPostExecute(Object task, Code code,
                                              Exception e,
                                              ResultBean2<UserProfileBean> resultBean) {
                        super.onPostExecute(task, code, e, resultBean);
                        // A failed result leaves the header as it is, showing the phone digits and
                        // the default avatar.
                        if (resultBean != null && resultBean.success()) {
                            showUserProfile(resultBean.data);

                        }
                    }
                });
    }

    /**
     * Glide is started only while the parent activity exists and is not destroyed; an empty avatar
     * URL keeps the current image.
     */
    private void showUserProfile(UserProfileBean data) {
        if (!TextUtils.isEmpty(data.nickname)) {
            nameTextView.setText(data.nickname);
        }

        if (getParentActivity() != null && !getParentActivity().isDestroyed()) {
            if (!TextUtils.isEmpty(data.avatar)) {
                Glide.with(getParentActivity())
                        .load(data.avatar)
                        .placeholder(R.drawable.nophotos)
                        .into(avatarImage);
            }
        }
    }
}
