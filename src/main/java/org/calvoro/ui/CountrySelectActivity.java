/*
 * Builds a tappable list of countries from the countries.txt asset, where each line is split on
 * ';' with its third field as the name and its first as the code. The list is sorted by name and
 * each row can show '+code' after it. A tap passes that row's name and code to the delegate and
 * closes the screen.
 */
package org.calvoro.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.calvoro.messenger.FileLog;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragment;

/**
 * The country list of assets/countries.txt, sorted by name. A tap hands the country's name and
 * dialing code to the delegate and closes the list.
 */
public class CountrySelectActivity extends BaseFragment {

    public interface CountrySelectActivityDelegate {
        void didSelectCountry(String name, String code);
    }

    /**
     * When true, each row also shows the dialing code; the delegate gets the code either way.
     */
    private final boolean needPhoneCode;
    private CountrySelectActivityDelegate delegate;
    private final ArrayList<String[]> countries = new ArrayList<>();

    public CountrySelectActivity(boolean needPhoneCode) {
        this.needPhoneCode = needPhoneCode;
    }

    public void setCountrySelectActivityDelegate(CountrySelectActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString(R.string.ChooseCountry));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set just above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // The list is refilled rather than appended to, so a second createView does not duplicate
        // countries.
        countries.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("countries.txt")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] args = line.split(";");
                // Each line needs at least three ';' fields: "A;x;B" stores name B with code A.
                countries.add(new String[]{args[2], args[0]});
            }
            reader.close();
        } catch (Exception e) {
            FileLog.e(e);
        }
        // String.compareTo orders by character code, so upper case sorts before lower case.
        Collections.sort(countries, (o1, o2) -> o1[0].compareTo(o2[0]));
        ArrayList<String> rows = new ArrayList<>();
        for (String[] country : countries) {
            rows.add(needPhoneCode ? country[0] + "  +" + country[1] : country[0]);
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows were built from the sorted list in the same order, so the tapped position
            // indexes it directly.
            String[] country = countries.get(position);
            if (delegate != null) {
                delegate.didSelectCountry(country[0], country[1]);
            }
            finishFragment();
        });
        fragmentView = listView;
        return fragmentView;
    }
}
