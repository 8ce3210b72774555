package org.calvoro.ui.ActionBar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.UserConfig;

/**
 * One screen of the app. ActionBarLayout gives it its action bar, builds its view through
 * createView the first time it is shown, and calls the lifecycle callbacks below.
 */
public class BaseFragment {

    private static int lastClassGuid = 0;

    protected View fragmentView;
    protected ActionBar actionBar;
    protected ActionBarLayout parentLayout;
    protected int currentAccount = UserConfig.selectedAccount;
    protected int classGuid;
    private Dialog visibleDialog;
    private AbstractCallback finishCallback;

    public BaseFragment() {
        classGuid = ++lastClassGuid;
    }

    public View createView(Context context) {
        return null;
    }

    void setParentLayout(ActionBarLayout layout) {
        parentLayout = layout;
        if (actionBar == null) {
            actionBar = new ActionBar(layout.getContext());
        }
    }

    public Activity getParentActivity() {
        return parentLayout != null ? parentLayout.parentActivity : null;
    }

    public void presentFragment(BaseFragment fragment) {
        if (parentLayout != null) {
            parentLayout.presentFragment(fragment);
        }
    }

    public void finishFragment() {
        if (parentLayout != null) {
            parentLayout.closeFragment(this);
        }
    }

    /**
     * Shows the dialog in place of the one this screen showed before, if that is still open.
     */
    public Dialog showDialog(Dialog dialog) {
        Activity activity = getParentActivity();
        if (dialog == null || activity == null || activity.isFinishing()) {
            return null;
        }
        dismissVisibleDialog();
        visibleDialog = dialog;
        dialog.show();
        return dialog;
    }

    private void dismissVisibleDialog() {
        try {
            if (visibleDialog != null && visibleDialog.isShowing()) {
                visibleDialog.dismiss();
            }
        } catch (Exception ignore) {
        }
        visibleDialog = null;
    }

    /**
     * The host has no swipe-back gesture: back goes through onBackPressed only.
     */
    public void setSwipeBackEnabled(boolean value) {
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (getParentActivity() != null) {
            getParentActivity().startActivityForResult(intent, requestCode);
        }
    }

    public void setFinishCallback(AbstractCallback callback) {
        finishCallback = callback;
    }

    public AbstractCallback getFinishCallback() {
        return finishCallback;
    }

    public void showLoading() {
    }

    public void dismissCurrentDialog() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onFragmentDestroy() {
        dismissVisibleDialog();
    }

    /**
     * true: back is used inside the screen (for example a web page going back), so the screen
     * stays.
     */
    public boolean canGoBack() {
        return false;
    }

    /**
     * true: the layout closes this screen; false: the screen handled back itself.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    protected void clearViews() {
        if (fragmentView != null && fragmentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        fragmentView = null;
    }
}
