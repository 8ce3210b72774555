package org.calvoro.ui.ActionBar;

/**
 * Runnable that holds the arguments of one presentFragment call and hands them to
 * ActionBarLayout._lambda$presentFragment$1 when it runs.
 */
public final class _$$Lambda$ActionBarLayout$JVwzz1hBv7dkQ11R_aYaUd9t_n0 implements Runnable {
    private final ActionBarLayout actionBarLayout;
    private final boolean needAnimation;
    private final boolean showLast;
    private final BaseFragment lastFragment;
    private final BaseFragment fragment;

    public _$$Lambda$ActionBarLayout$JVwzz1hBv7dkQ11R_aYaUd9t_n0(ActionBarLayout actionBarLayout, boolean needAnimationFinal, boolean showLastFinal, BaseFragment lastFragmentFinal, BaseFragment fragment) {
        this.actionBarLayout = actionBarLayout;
        this.needAnimation = needAnimationFinal;
        this.showLast = showLastFinal;
        this.lastFragment = lastFragmentFinal;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ActionBarLayout._lambda$presentFragment$1(this.actionBarLayout, this.needAnimation, this.showLast, this.lastFragment, this.fragment);
    }
}
