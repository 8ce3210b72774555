/*
 * An EditText limited to six characters that draws its own cells in place of the normal text: its
 * background is transparent, its cursor is hidden, and onDraw does not call the default drawing.
 * onDraw splits the width into six equal cells, outlines each one, and centres a character or a
 * dot in each filled cell.
 */
package org.calvoro.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import org.calvoro.common.AbstractCallback;

/**
 * A code or password input drawn as a row of cells, one character in each (a dot for password
 * input). When every cell is filled it reports the text through the callback.
 */
public class GridInputView extends EditText {
    private static final int COUNT = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AbstractCallback callback;

    public GridInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The check runs on every change, so deleting the last character and typing it again
        // reports the code a second time.
        if (text.length() == COUNT && callback != null) {
            callback.callback(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / COUNT, h = getHeight();
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        boolean password = variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD;
        CharSequence text = getText();
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < COUNT; i++) {
            paint.setStyle(Paint.Style.STROKE);
            // The cell at index text.length() is the next one to fill. It gets the first colour
            // only while the view has focus, and every other cell gets the second.
            paint.setColor(i == text.length() && isFocused() ? 0xFF0081FF : 0xFFCCCCCC);
            canvas.drawRect(i * cell + 4, 4, (i + 1) * cell - 4, h - 4, paint);
            if (i < text.length()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getCurrentTextColor());
                String c = password ? "\u2022" : String.valueOf(text.charAt(i));
                // This baseline centres the glyph vertically. With height 120, ascent -30 and
                // descent 8 it is (120 + 30 - 8) / 2 = 71.
                canvas.drawText(c, (i + 0.5f) * cell, (h - paint.ascent() - paint.descent()) / 2, paint);
            }
        }
    }
}
