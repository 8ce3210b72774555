/*
 * Runs a dialog-style screen where the user picks a country dialing code, types a phone number and
 * must tick an agreement box before going on. createView builds the layout, wires every clickable
 * view to onClick, and calls initData. initData fills the country maps from the countries.txt
 * asset, then fills the fields from the saved "lastLoginPhone" value or from a default based on
 * the saved language. countryCode is the state the other methods share: the country picker sets it
 * through selectCountry, and the Next button reads it to check the number's length and to build
 * the values passed to NewLoginActivity.
 */
package org.calvoro.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.calvoro.common.AppConfigs;
import org.calvoro.messenger.AndroidUtilities;
import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.AlertDialog;
import org.calvoro.ui.ActionBar.BaseFragment;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;

public class LoginRegisterActivity extends BaseFragmentDialog implements View.OnClickListener {
    private TextView txt_country_code;
    private EditText text_phone;
    private String countryCode;
    private ArrayList<String> countriesArray = new ArrayList<>();
    /**
     * Maps a country name (field 2 of a countries.txt line) to its dialing code (field 0);
     * codesMap below holds the reverse lookup.
     */
    private HashMap<String, String> countriesMap = new HashMap<>();
    private HashMap<String, String> codesMap = new HashMap<>();
    /**
     * Maps a dialing code to its optional digit pattern (field 3); codes without a pattern skip
     * the length check in onClick.
     */
    private HashMap<String, String> phoneFormatMap = new HashMap<>();
    private boolean goNextLogin = false;
    /**
     * Toggled by the checkbox view; the Next button does nothing but show a toast while this is
     * false.
     */
    private boolean agree = false;

    @Override
    public View createView(Context context) {
        setSwipeBackEnabled(false);
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_register_layout, null);
        actionBar.setTitle(LocaleController.getString(R.string.RegisterOrLogin));
        setTextViewRes(R.id.ChooseCountry, R.string.ChooseCountry);
        setTextViewRes(R.id.StartText, R.string.StartText);
        setTextViewRes(R.id.protocol_agree_notice, R.string.protocol_agree_notice);
        setTextViewRes(R.id.protocol_agree_content, R.string.protocol_agree_content);
        setTextViewRes(R.id.btn_next, R.string.Next);
        setTextViewRes(R.id.and, R.string.and);
        setTextViewRes(R.id.secret_agree_content, R.string.secret_agree_content);
        setTextViewRes(R.id.text_phone, R.string.EnterPhone);
        txt_country_code = findViewById(R.id.txt_country_code);
        text_phone = findViewById(R.id.text_phone);
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.line_country_code).setOnClickListener(this);
        findViewById(R.id.protocol_agree_content).setOnClickListener(this);
        findViewById(R.id.checkbox).setOnClickListener(this);
        findViewById(R.id.secret_agree_content).setOnClickListener(this);
        // initData needs txt_country_code and text_phone, so it must run after the findViewById
        // calls above.
        initData();
        // 移除除第一个之外的所有Fragment
        int i = 1;
        // i is never advanced, so the loop relies on each removal shrinking fragmentsStack so that
        // the next entry moves into slot 1.
        while (i < parentLayout.fragmentsStack.size()) {
            BaseFragment fragment = parentLayout.fragmentsStack.get(i);
            parentLayout.removeFragmentFromStack(fragment);
        }
        return fragmentView;
    }

    private void initData() {
        HashMap<String, String> langMap = new HashMap<String, String>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getParentActivity().getResources().getAssets().open("countries.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                // Fields are separated by ';'. A line with fewer than three fields throws here,
                // which ends loading at that line and keeps the entries already read.
                String[] args = line.split(";");
                countriesArray.add(0, args[2]);
                countriesMap.put(args[2], args[0]);
                codesMap.put(args[0], args[2]);
                if (args.length > 3) {
                    phoneFormatMap.put(args[0], args[3]);
                }
                langMap.put(args[1], args[2]);
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // The sort makes the insertion at index 0 above irrelevant to the final order.
        Collections.sort(countriesArray, (String o1, String o2) -> o1.compareTo(o2));
        String code = MessagesController.getGlobalMainSettings().getString("lastLoginPhone", null);
        if (code != null) {
            try {
                // The saved value is expected as "+<code> <number>". For example, "+65 1234 5678"
                // gives the code "65" and the number "1234 5678". A value without a space throws at
                // args[1] and falls back to the language default below, which overwrites any label
                // already set.
                String[] args = code.split(" ", 2);
                code = args[0].substring(1);
                // The label pairs the name with the code, for example "Singapore（+65）" when
                // codesMap has that name for "65".
                txt_country_code.setText(codesMap.get(code) + "（+" + code + "）");
                countryCode = code;
                String phoneText = args[1];
                text_phone.setText(phoneText);
                text_phone.setSelection(text_phone.getText().length());
            } catch (Exception e) {
                code = null;
            }
        }

        // Also reached when the saved value failed to parse. A saved language containing "zh", or
        // no saved language (the default is "zh"), gives "86"; anything else gives "65".
        if (code == null) {
            String language = MessagesController.getGlobalMainSettings().getString("language", "zh");
            if (language.contains("zh")) {
                countryCode = "86";
            } else {
                countryCode = "65";
            }
            txt_country_code.setText(codesMap.get(countryCode) + "（+" + countryCode + "）");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Moves the whole task to the background rather than closing this screen.
        getParentActivity().moveTaskToBack(false);
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (!agree) {
                    // The four strings are joined with no separator between them.
                    toast(LocaleController.getString(R.string.protocol_agree_notice) + LocaleController.getString(R.string.protocol_agree_content) + LocaleController.getString(R.string.and) + LocaleController.getString(R.string.secret_agree_content));
                    return;
                }
                // The length check runs only for countries that have a pattern. The pattern and
                // the typed text are both measured without spaces.
                String phoneFormat = phoneFormatMap.get(countryCode);
                String str = null;
                if (phoneFormat != null && phoneFormat.length() > 0) {
                    str = phoneFormat.replace(" ", "");
                }
                // Example: the pattern "XXXX XXXX" becomes 8 characters, so typing "1234 567" (7
                // digits) shows the invalid-number alert.
                if (str != null && str.length() != text_phone.getText().toString().replace(" ", "").length()) {
                    String errorMsg = LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber);
                    needShowAlert(LocaleController.getString("AppName", R.string.AppName), errorMsg);
                    return;
                }
                // For code "65" and the typed text "1234 5678", str is "65-12345678" and strshow
                // is "+65 1234 5678", which keeps the typed spacing.
                str = countryCode + "-" + text_phone.getText().toString().replace(" ", "");
                String strshow = "+" + countryCode + " " + text_phone.getText().toString();
                SharedPreferences sp = MessagesController.getGlobalMainSettings();
                // The key is "onePass" plus str, for example "onePass65-12345678". commit writes
                // synchronously, before the read on the next line.
                sp.edit().putString("onePass" + str, "true").commit();
                String onePass = sp.getString("onePass" + str, "");
                // 中国号码未标记预登录时不继续
                if ("86".equals(countryCode) && TextUtils.isEmpty(onePass)) {
                    return;
                }
                presentFragment(new NewLoginActivity(str, strshow));
                break;
            case R.id.checkbox:
                agree = !agree;
                // The icon shows the new value of agree: icon_checkbox_2 when checked,
                // icon_checkbox_3 when not.
                ImageView checkbox = findViewById(R.id.checkbox);
                if (agree) {
                    checkbox.setImageResource(R.drawable.icon_checkbox_2);
                } else {
                    checkbox.setImageResource(R.drawable.icon_checkbox_3);
                }
                break;
            case R.id.line_country_code:
                CountrySelectActivity fragment = new CountrySelectActivity(true);
                // The delegate sets the country, then focuses the phone field and moves the cursor
                // to its end. The keyboard is opened 300 ms later on the UI thread.
                fragment.setCountrySelectActivityDelegate((name, code) -> {
                    selectCountry(name, code);
                    AndroidUtilities.runOnUIThread(() -> {
                        AndroidUtilities.showKeyboard(text_phone);
                    }, 300);
                    text_phone.requestFocus();
                    text_phone.setSelection(text_phone.length());
                });
                presentFragment(fragment);
                break;
            case R.id.protocol_agree_content:
                NewWebActivity webActivity = new NewWebActivity(AppConfigs.PROTOCOL_URL);
                presentFragment(webActivity);
                break;
            case R.id.secret_agree_content:
                NewWebActivity webActivity2 = new NewWebActivity(AppConfigs.PRIVACY_POLICY);
                presentFragment(webActivity2);
                break;
        }
    }

    private void needShowAlert(String title, String text) {
        // Returns silently when there is no message or when the fragment has no parent activity.
        if (text == null || getParentActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    public void selectCountry(String name, String code) {
        // A name not found in countriesArray is ignored, leaving countryCode and the label
        // unchanged.
        if (countriesArray.indexOf(name) != -1) {
            countryCode = countriesMap.get(name);
            txt_country_code.setText(name + "（+" + countryCode + "）");
        }
    }
}
