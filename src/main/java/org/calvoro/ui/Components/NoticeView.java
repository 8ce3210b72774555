/*
 * A single-line TextView that scrolls its text once selected. loadData sets the text and shows or
 * hides the view, and start and stop toggle the selected state that the marquee needs.
 */
package org.calvoro.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line notice that scrolls (marquee) between start() and stop(); hidden while empty.
 */
public class NoticeView extends TextView {

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        setVisibility(GONE);
    }

    public void loadData(String notice) {
        setText(notice);
        setVisibility(TextUtils.isEmpty(notice) ? GONE : VISIBLE);
    }

    public void start() {
        setSelected(true);
    }

    public void stop() {
        setSelected(false);
    }
}
