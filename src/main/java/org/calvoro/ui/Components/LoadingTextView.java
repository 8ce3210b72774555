package org.calvoro.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that can wait for its value: while loading it shows "…", and text set meanwhile is
 * shown once loading ends.
 */
public class LoadingTextView extends TextView {
    private boolean loading;
    private CharSequence text;

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingVisible() {
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        if (loading) {
            text = getText();
            super.setText("\u2026", BufferType.NORMAL);
        }
        this.loading = loading;
        if (!loading) {
            setText(text);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (loading) {
            this.text = text;
        } else {
            super.setText(text, type);
        }
    }
}
