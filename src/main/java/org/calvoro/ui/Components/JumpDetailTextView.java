package org.calvoro.ui.Components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.calvoro.common.AbstractCallback;

/**
 * A text cut short by its layout; a tap asks for the full page through callback().
 */
public class JumpDetailTextView extends TextView {

    private AbstractCallback callback;

    public JumpDetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (callback != null) {
                callback.callback();
            }
        });
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }
}
