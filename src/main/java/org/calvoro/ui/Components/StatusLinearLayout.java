/*
 * A LinearLayout that adds its own spinner and reload text as its first two children at
 * construction, ahead of any children inflated from XML. setStatus walks all children and shows
 * only those that belong to the requested state: the spinner for LOADING, the reload text for
 * NO_NET, and every other child for NORMAL.
 */
package org.calvoro.ui.Components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;

/**
 * Shows its content (NORMAL), a spinner in its place (LOADING) or a "tap to reload" message
 * (NO_NET) whose tap goes to OnClick.onclick().
 */
public class StatusLinearLayout extends LinearLayout {

    public enum NetStatus {
        LOADING, NORMAL, NO_NET
    }

    public interface OnClick {
        void onclick();

        void onLogin();
    }

    private final ProgressBar loadingView;
    private final TextView noNetView;
    private OnClick onClick;

    public StatusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        // The spinner is full width and 120dp tall. The reload text fills the layout, so when it
        // is shown it takes the whole area meant for content.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(120)));
        noNetView = new TextView(context);
        noNetView.setGravity(Gravity.CENTER);
        noNetView.setTextColor(Color.GRAY);
        noNetView.setText(LocaleController.getString(R.string.NoNetReload));
        noNetView.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.onclick();
            }
        });
        addView(noNetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Starting in NORMAL hides both added views, so the layout first shows its content.
        setStatus(NetStatus.NORMAL);
    }

    public void setOnReloadClickListener(OnClick onClick) {
        this.onClick = onClick;
    }

    public void setStatus(NetStatus status) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            NetStatus shownIn = child == loadingView ? NetStatus.LOADING : child == noNetView ? NetStatus.NO_NET : NetStatus.NORMAL;
            child.setVisibility(status == shownIn ? VISIBLE : GONE);
        }
    }
}
