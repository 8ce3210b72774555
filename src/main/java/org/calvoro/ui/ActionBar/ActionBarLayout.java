package org.calvoro.ui.ActionBar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * The stack of screens of one Activity. Only the top screen is shown, its action bar above its
 * view, and only the top screen is resumed while the Activity is.
 */
public class ActionBarLayout extends FrameLayout {

    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    Activity parentActivity;
    private boolean paused = true;
    private Runnable onTopChanged;

    public ActionBarLayout(Activity activity) {
        super(activity);
        parentActivity = activity;
    }

    /**
     * Runs whenever another screen comes to the top.
     */
    public void setOnTopChanged(Runnable runnable) {
        onTopChanged = runnable;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    public boolean presentFragment(BaseFragment fragment) {
        if (fragment == null || parentActivity == null) {
            return false;
        }
        BaseFragment lastFragment = getLastFragment();
        fragment.setParentLayout(this);
        showFragmentView(fragment);
        fragmentsStack.add(fragment);
        new FinishPresentFragment(this, false, false, lastFragment, fragment).run();
        return true;
    }

    /**
     * The end of presentFragment: the screen below is paused and the new one resumed.
     */
    static void finishPresentFragment(ActionBarLayout layout, boolean needAnimation, boolean showLast, BaseFragment lastFragment, BaseFragment fragment) {
        if (!layout.paused) {
            if (lastFragment != null && !showLast && layout.fragmentsStack.contains(lastFragment)) {
                lastFragment.onPause();
            }
            fragment.onResume();
        }
        layout.topChanged();
    }

    private void showFragmentView(BaseFragment fragment) {
        View view = fragment.fragmentView;
        if (view == null) {
            view = fragment.createView(parentActivity);
            fragment.fragmentView = view;
        }
        removeAllViews();
        detach(fragment.actionBar);
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        if (fragment.actionBar.getAddToContainer()) {
            page.addView(fragment.actionBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (view != null) {
            detach(view);
            page.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void topChanged() {
        if (onTopChanged != null) {
            onTopChanged.run();
        }
    }

    /**
     * Closes the screen; when it was on top, the one below is shown again, and when it was the
     * last one, the Activity finishes.
     */
    void closeFragment(BaseFragment fragment) {
        if (!fragmentsStack.contains(fragment)) {
            return;
        }
        boolean wasTop = fragment == getLastFragment();
        removeFragmentFromStack(fragment);
        if (!wasTop) {
            return;
        }
        BaseFragment previous = getLastFragment();
        if (previous == null) {
            removeAllViews();
            parentActivity.finish();
            return;
        }
        showFragmentView(previous);
        if (!paused) {
            previous.onResume();
        }
        topChanged();
    }

    public void removeFragmentFromStack(BaseFragment fragment) {
        if (!fragmentsStack.contains(fragment)) {
            return;
        }
        if (!paused && fragment == getLastFragment()) {
            fragment.onPause();
        }
        fragment.onFragmentDestroy();
        fragmentsStack.remove(fragment);
        fragment.clearViews();
    }

    /**
     * Back goes to the top screen: first to canGoBack, then to onBackPressed, which decides
     * whether the screen closes.
     */
    public void onBackPressed() {
        BaseFragment fragment = getLastFragment();
        if (fragment == null) {
            parentActivity.finish();
        } else if (!fragment.canGoBack() && fragment.onBackPressed()) {
            closeFragment(fragment);
        }
    }

    public void onResume() {
        paused = false;
        if (getLastFragment() != null) {
            getLastFragment().onResume();
        }
    }

    public void onPause() {
        paused = true;
        if (getLastFragment() != null) {
            getLastFragment().onPause();
        }
    }
}
