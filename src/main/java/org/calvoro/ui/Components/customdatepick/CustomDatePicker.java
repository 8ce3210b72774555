/*
 * Shows a bottom dialog of five number wheels for year, month, day, hour and minute, bounded by a
 * start and an end date parsed from text. show parses an initial value, clamps it into the range
 * and loads it into the wheels. Changing year or month resizes the day wheel through updateDays.
 * Select rebuilds a Calendar from the wheels, clamps it to the same range and hands it formatted
 * to the handler.
 */
package org.calvoro.ui.Components.customdatepick;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.calvoro.messenger.R;

/**
 * A bottom dialog to pick a date (and time) between a start and an end, given as "yyyy-M-d[ H:m[:s]]".
 * The picked value goes to the ResultHandler as "yyyy-MM-dd HH:mm", kept within the range.
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final Dialog dialog;
    private final NumberPicker year, month, day, hour, minute;
    /**
     * Both bounds are inclusive: a shown or picked value before start or after end is replaced by
     * that bound, including the bound's own time of day.
     */
    private final Calendar start, end;

    public CustomDatePicker(Context context, final ResultHandler handler, String startDate, String endDate) {
        start = parse(startDate);
        end = parse(endDate);
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_date_picker);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        year = dialog.findViewById(R.id.year_pv);
        month = dialog.findViewById(R.id.month_pv);
        day = dialog.findViewById(R.id.day_pv);
        hour = dialog.findViewById(R.id.hour_pv);
        minute = dialog.findViewById(R.id.minute_pv);
        // The year wheel spans only the years of the range, so month and day can still lie outside
        // it; the clamp on Select catches that.
        year.setMinValue(start.get(Calendar.YEAR));
        year.setMaxValue(end.get(Calendar.YEAR));
        month.setMinValue(1);
        month.setMaxValue(12);
        day.setMinValue(1);
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        // Only year and month change the length of a month, so only they resize the day wheel.
        NumberPicker.OnValueChangeListener days = (picker, oldVal, newVal) -> updateDays();
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_select).setOnClickListener(v -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Day 1 is set first so getActualMaximum below measures the picked month; e.g. year
            // 2021, month 2 and day 31 gives a maximum of 28, so the date becomes 2021-02-28.
            c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue());
            c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            if (c.before(start)) {
                c = start;
            } else if (c.after(end)) {
                c = end;
            }
            dialog.dismiss();
            // Locale.US keeps ASCII digits; a pick of 2021-02-28 09:05 is handed over as
            // "2021-02-28 09:05". Hour and minute are read even while showSpecificTime has hidden
            // them.
            handler.handle(String.format(Locale.US, "%1$tY-%1$tm-%1$td %1$tH:%1$tM", c));
        });
    }

    public void setTopTitle(String title) {
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
    }

    public void setIsLoop(boolean loop) {
        for (NumberPicker p : new NumberPicker[]{year, month, day, hour, minute}) {
            p.setWrapSelectorWheel(loop);
        }
    }

    public void showSpecificTime(boolean show) {
        hour.setVisibility(show ? View.VISIBLE : View.GONE);
        minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only year and month can be picked.
     */
    public void setDayDisable() {
        day.setVisibility(View.GONE);
    }

    public void show(String selectedTime) {
        Calendar c = parse(selectedTime);
        if (c.before(start)) {
            c = start;
        } else if (c.after(end)) {
            c = end;
        }
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        // Runs after year and month are set and before the day, because NumberPicker clamps
        // setValue to its current range; a day of 31 set while the wheel still held a 30-day month
        // would become 30.
        updateDays();
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
        dialog.show();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue(), month.getValue() - 1, 1);
        // Day 1 of the month makes getActualMaximum return that month's length, e.g. 29 for
        // February 2020 and 28 for February 2021.
        day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * "2020-5-7", "2020-05-07 08:30" or "2020-05-07 08:30:00"; missing parts are 0.
     */
    private static Calendar parse(String text) {
        int[] v = new int[5];
        // Runs of '-', ' ' and ':' separate the numbers, and only the first five are read, so
        // seconds are dropped. A part that is not a number makes Integer.parseInt throw.
        String[] parts = text.trim().split("[- :]+");
        for (int i = 0; i < v.length && i < parts.length; i++) {
            v[i] = Integer.parseInt(parts[i]);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        // A month or day of 0 (missing) becomes 1, and the month is made zero-based for Calendar;
        // "2020-5-7" becomes 7 May 2020 at 00:00.
        c.set(v[0], Math.max(v[1], 1) - 1, Math.max(v[2], 1), v[3], v[4]);
        return c;
    }
}
