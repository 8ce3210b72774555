/*
 * Fixes both flags and both screens at construction and passes them unchanged to the static finish
 * step. presentFragment builds one and runs it at once with both flags false, so the screen below
 * is paused and the new one resumed only when the layout is not paused, and the top-changed
 * callback runs either way.
 */
package org.calvoro.ui.ActionBar;

/**
 * Runnable that holds the arguments of one presentFragment call and hands them to
 * ActionBarLayout.finishPresentFragment when it runs.
 */
public final class FinishPresentFragment implements Runnable {
    private final ActionBarLayout actionBarLayout;
    private final boolean needAnimation;
    private final boolean showLast;
    private final BaseFragment lastFragment;
    private final BaseFragment fragment;

    public FinishPresentFragment(ActionBarLayout actionBarLayout, boolean needAnimationFinal, boolean showLastFinal, BaseFragment lastFragmentFinal, BaseFragment fragment) {
        this.actionBarLayout = actionBarLayout;
        this.needAnimation = needAnimationFinal;
        this.showLast = showLastFinal;
        this.lastFragment = lastFragmentFinal;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ActionBarLayout.finishPresentFragment(this.actionBarLayout, this.needAnimation, this.showLast, this.lastFragment, this.fragment);
    }
}
