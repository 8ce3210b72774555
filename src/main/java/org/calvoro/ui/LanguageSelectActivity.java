/*
 * Offers two language choices and highlights the one in use. A tap on the other stores it as
 * "language" in the main settings and recreates the host activity, which builds the screens again
 * in that language.
 */
package org.calvoro.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.MessagesController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragmentDialog;

/**
 * Chooses the app's language: writes the "language" setting ("zh" or "en") and builds the screens
 * again, so that every text is read in the new language.
 */
public class LanguageSelectActivity extends BaseFragmentDialog implements View.OnClickListener {

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(getParentActivity(), R.layout.activity_language_select, null);
        actionBar.setTitle(LocaleController.getString(R.string.Language));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Only the language in use turns blue; the other keeps the layout's colour.
        TextView zh = findViewById(R.id.lang_zh);
        TextView en = findViewById(R.id.lang_en);
        (isLanguageZh() ? zh : en).setTextColor(0xff0081ff);
        zh.setOnClickListener(this);
        en.setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        String language = v.getId() == R.id.lang_zh ? "zh" : "en";
        // Picking the language already in use only closes the screen.
        if (language.equals(getLanguage())) {
            finishFragment();
            return;
        }
        // commit writes synchronously, so the setting is saved before recreate rebuilds the
        // activity and its texts are read again.
        MessagesController.getGlobalMainSettings().edit().putString("language", language).commit();
        getParentActivity().recreate();
    }
}
