/*
 * Hosts one ActionBarLayout fragment stack inside the activity, with a bottom row of five tab
 * buttons and a More button. A tab replaces the whole stack with a new screen of that tab, while
 * More pushes one chosen screen on top. Whenever the layout reports a new top, updateTabs shows
 * the row only when a login phone is stored and highlights the tab of the topmost tab screen. Two
 * global notifications switch tabs or log out. Back, results, configuration and lifecycle events
 * go to the layout or to its top fragment.
 */
package org.calvoro.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.calvoro.DataTaskHelper.HttpConfigTask;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.NotificationCenter;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBarLayout;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.discover.FindActivity;
import org.calvoro.ui.discover.HotGroupActivity;
import org.calvoro.ui.discover.NewsActivity;
import org.calvoro.ui.me.AuthenticationOverseasActivity;
import org.calvoro.ui.me.BtBehaviorActivity;
import org.calvoro.ui.me.NewMineActivity;
import org.calvoro.ui.me.SellBTActivity;
import org.calvoro.ui.me.SignInActivity;
import org.calvoro.ui.union.UnionMainActivity;
import org.calvoro.ui.wallet.CreateWalletActivity;

/**
 * Hosts the screens. With the extra needLogin "1" it starts at the login screen, otherwise at the
 * Discover tab. The tab row, shown while a user is logged in, switches between the tab screens;
 * its last button lists the screens that no other screen opens.
 */
public class MainActivity extends Activity implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    /**
     * The three arrays are parallel: index i links a tab's button, its label and its screen class,
     * and showTab builds screens in the same order.
     */
    private static final int[] TAB_IDS = {R.id.tab_find, R.id.tab_news, R.id.tab_union, R.id.tab_bt, R.id.tab_me};
    private static final int[] TAB_TEXTS = {R.string.MainTabDiscover, R.string.MainTabNews, R.string.MainTabUnion, R.string.MainTabBT, R.string.MainTabMe};
    private static final Class<?>[] TAB_CLASSES = {FindActivity.class, NewsActivity.class, UnionMainActivity.class, SellBTActivity.class, NewMineActivity.class};

    private ActionBarLayout actionBarLayout;
    private View tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        actionBarLayout = new ActionBarLayout(this);
        ((FrameLayout) findViewById(R.id.fragment_container)).addView(actionBarLayout);
        // updateTabs is given to the layout as its top-changed callback, so tab visibility and
        // highlight follow the layout's top screen.
        actionBarLayout.setOnTopChanged(this::updateTabs);
        tabs = findViewById(R.id.tabs);
        for (int i = 0; i < TAB_IDS.length; i++) {
            TextView tab = (TextView) findViewById(TAB_IDS[i]);
            tab.setText(LocaleController.getString(TAB_TEXTS[i]));
            tab.setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.tab_more)).setText(LocaleController.getString(R.string.MainTabMore));
        findViewById(R.id.tab_more).setOnClickListener(this);
        // Each observer added here is removed in onDestroy.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.PageToAdjust);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.appDidLogout);
        // Discover asks once per start whether the user still has to bind an inviter.
        FindActivity.shouldShowBind = true;
        // needLogin must be exactly the string "1"; a missing extra opens Discover.
        if ("1".equals(getIntent().getStringExtra("needLogin"))) {
            showRoot(new LoginRegisterActivity());
        } else {
            showTab(0);
        }
    }

    /**
     * The fragment becomes the only screen of the stack.
     */
    private void showRoot(BaseFragment fragment) {
        // Removing from the top until empty leaves the new fragment as the only one, so back from
        // it cannot return to an earlier tab.
        while (!actionBarLayout.fragmentsStack.isEmpty()) {
            actionBarLayout.removeFragmentFromStack(actionBarLayout.getLastFragment());
        }
        actionBarLayout.presentFragment(fragment);
    }

    private void showTab(int index) {
        // Any index above 3 opens Me.
        showRoot(index == 0 ? new FindActivity() : index == 1 ? new NewsActivity() : index == 2 ? new UnionMainActivity()
                : index == 3 ? new SellBTActivity() : new NewMineActivity());
    }

    private void updateTabs() {
        // Login is judged by a non-empty stored newLoginPhone; with none stored, the tab row is
        // hidden.
        boolean loggedIn = !TextUtils.isEmpty(MessagesController.getGlobalMainSettings().getString("newLoginPhone", ""));
        tabs.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        int current = -1;
        // The loop walks from the top of the stack down and stops at the first fragment that is an
        // instance of a tab class. With none found, current stays -1 and no tab is highlighted.
        for (int i = actionBarLayout.fragmentsStack.size() - 1; i >= 0 && current < 0; i--) {
            for (int j = 0; j < TAB_CLASSES.length; j++) {
                if (TAB_CLASSES[j].isInstance(actionBarLayout.fragmentsStack.get(i))) {
                    current = j;
                }
            }
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((TextView) findViewById(TAB_IDS[i])).setTextColor(i == current ? 0xff3f6fb5 : 0xff888888);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_more) {
            showMoreList();
            return;
        }
        // A tab click always builds a fresh screen, even for the tab already shown.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) {
                showTab(i);
            }
        }
    }

    private void showMoreList() {
        CharSequence[] items = {LocaleController.getString(R.string.MainMoreSignIn), LocaleController.getString(R.string.MainMoreBtBehavior),
                LocaleController.getString(R.string.MainMoreCreateWallet), LocaleController.getString(R.string.MainMoreHotGroup),
                LocaleController.getString(R.string.MainMorePhoneVerify)};
        new AlertDialog.Builder(this).setItems(items, (dialog, which) -> {
            // The item order matches the list above; index 4 opens phone verification with a null
            // argument.
            actionBarLayout.presentFragment(which == 0 ? new SignInActivity() : which == 1 ? new BtBehaviorActivity()
                    : which == 2 ? new CreateWalletActivity() : which == 3 ? new HotGroupActivity() : new AuthenticationOverseasActivity(null));
        }).show();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.PageToAdjust) {
            int page = (Integer) args[0];
            // Page 1 opens News, page 2 opens Me and any other value opens the BT tab (index 3).
            // args[0] must be an Integer.
            showTab(page == 1 ? 1 : page == 2 ? 4 : 3);
        } else if (id == NotificationCenter.appDidLogout) {
            // Logout clears the login phone and the session both in memory and in the main
            // settings, so the next updateTabs hides the tab row. Login then becomes the only
            // screen.
            HttpConfigTask.logout();
            HttpParamUtil.newLoginPhone = "";
            HttpParamUtil.sessionId = "";
            MessagesController.getGlobalMainSettings().edit().putString("newLoginPhone", "").commit();
            MessagesController.getGlobalMainSettings().edit().putString("sessionId", "").commit();
            showRoot(new LoginRegisterActivity());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
    }

    @Override
    public void onBackPressed() {
        // The layout alone handles back; super is not called, so the activity does not finish by
        // default.
        actionBarLayout.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results and, below, configuration changes go only to the top fragment.
        if (actionBarLayout.getLastFragment() != null) {
            actionBarLayout.getLastFragment().onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (actionBarLayout.getLastFragment() != null) {
            actionBarLayout.getLastFragment().onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onDestroy() {
        // The observers are removed and the stack emptied before super.onDestroy.
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.PageToAdjust);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.appDidLogout);
        while (!actionBarLayout.fragmentsStack.isEmpty()) {
            actionBarLayout.removeFragmentFromStack(actionBarLayout.getLastFragment());
        }
        super.onDestroy();
    }
}
