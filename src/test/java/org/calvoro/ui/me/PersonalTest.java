/*
 * Checks the personal profile screen. It sets a nickname, a birthday from a date-wheel dialog, an
 * area from a searchable list and an avatar from the gallery. These must be saved in the server's
 * profile prop and shown again when the screen is reopened. A date past the wheel's end is
 * clamped, and a stored profile with no English city name gets one on save.
 */
package org.calvoro.ui.me;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;

import org.calvoro.common.TimeUtils;
import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonalTest extends MeTestBase {

    @Test
    public void nameBirthdayAreaAndAvatarAreSavedOnTheServerAndShownAgain() throws Exception {
        openMe();
        tap(R.id.line_name_phone);
        assertTrue(top() instanceof PersonalActivity);
        ((EditText) view(R.id.txt_nick)).setText("Lin");

        // Asking for 2999-12-31 sets the year to the wheel's maximum, and the field must then show
        // today's date.
        tap(R.id.line_birthday);
        pickDate(2999, 12, 31);
        assertEquals(TimeUtils.getDate(System.currentTimeMillis()), text(R.id.txt_birthday));
        // Tapping the birthday field itself opens the date dialog again.
        tap(R.id.txt_birthday);
        pickDate(1990, 5, 12);
        assertEquals("1990-05-12", text(R.id.txt_birthday));

        tap(R.id.line_city);
        until(() -> shows("广东") && top() instanceof SelectAreaActivity);
        // The search box is found by its IME option, and the search runs through the editor
        // action.
        EditText search = findSearch(Screens.shown(activity));
        search.setText("Shang");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> !shows("广东") && shows("上海"));
        tapText("上海");
        assertTrue(top() instanceof PersonalActivity);
        assertEquals("上海", text(R.id.txt_city));

        tap(R.id.open_img);
        tapDialog(s(R.string.FromGalley));
        pickImage(0x3366cc);
        // A non-null tag under R.id.img on the image view marks that the picked avatar has been
        // taken in.
        until(() -> view(R.id.img).getTag(R.id.img) != null);

        tap(R.id.btn_sure);
        until(() -> top() instanceof NewMineActivity && "Lin".equals(text(R.id.nameTextView)));
        JSONObject p = (JSONObject) user.props.get("profile");
        assertEquals("Lin", p.getString("nickname"));
        assertEquals("1990-05-12", p.getString("birthday"));
        // Code 001002 and cityEn Shanghai come from the picked area. The avatar URL must point at
        // the stub server's /files.
        assertEquals("001002", p.getString("code"));
        assertEquals("Shanghai", p.getString("cityEn"));
        assertTrue(p.getString("avatar").startsWith(server.url() + "/files"));

        tap(R.id.line_name_phone);
        until(() -> "1990-05-12".equals(text(R.id.txt_birthday)) && "上海".equals(text(R.id.txt_city)));
        assertEquals("Lin", text(R.id.txt_nick));
    }

    @Test
    public void aProfileWithoutEnglishCityNameIsSaved() {
        // A stored profile with a code and city but no cityEn.
        user.props.put("profile", new JSONObject().fluentPut("nickname", "Lin").fluentPut("code", "001002").fluentPut("city", "上海"));
        openMe();
        tap(R.id.line_name_phone);
        until(() -> "上海".equals(text(R.id.txt_city)));
        tap(R.id.btn_sure);
        until(() -> top() instanceof NewMineActivity);
        assertEquals("Shanghai", ((JSONObject) user.props.get("profile")).getString("cityEn"));
    }

    /** Turns the year, month and day wheels of the date picker and confirms; a date past the end gives the end. */
    private static void pickDate(int y, int m, int day) {
        // Takes the last showing dialog that has a year wheel. If there is none, d stays null and
        // the next line throws a NullPointerException.
        Dialog d = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) if (shown.isShowing() && shown.findViewById(R.id.year_pv) != null) d = shown;
        NumberPicker year = d.findViewById(R.id.year_pv);
        // Only the year is clamped to the wheel's maximum. Month and day are set as given.
        year.setValue(Math.min(y, year.getMaxValue()));
        ((NumberPicker) d.findViewById(R.id.month_pv)).setValue(m);
        ((NumberPicker) d.findViewById(R.id.day_pv)).setValue(day);
        d.findViewById(R.id.tv_select).performClick();
        Screens.idle();
    }

    /**
     * Depth-first search for the first EditText whose IME option equals the search action, or
     * null.
     */
    private static EditText findSearch(View v) {
        if (v instanceof EditText && ((EditText) v).getImeOptions() == EditorInfo.IME_ACTION_SEARCH) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText hit = findSearch(((ViewGroup) v).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
