/*
 * One menu button that chooses its action at each tap in a fixed order: with a search field it
 * toggles that field, else with sub-items it shows their popup, else it reports its own id to the
 * ActionBar. The search field is an EditText inserted into the ActionBar just before the menu and
 * hidden until expanded; toggleSearch swaps it with the title, moves the keyboard and calls the
 * search listener. Choosing a sub-item also goes to the ActionBar's onItemClick, with the
 * sub-item's id.
 */
package org.calvoro.ui.ActionBar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import org.calvoro.messenger.AndroidUtilities;

/**
 * A menu button. A tap reports its id, opens its sub-items, or, as a search field, opens and
 * closes the search field in place of the title.
 */
public class ActionBarMenuItem extends FrameLayout {

    public interface ActionBarMenuItemSearchListener {
        void onSearchExpand();

        void onSearchCollapse();

        void onTextChanged(EditText editText);

        void onSearchPressed(EditText editText);
    }

    private final ActionBarMenu parentMenu;
    private final int id;
    /**
     * Null until setIsSearchField(true); its presence alone makes taps toggle search.
     */
    private EditText searchField;
    private ActionBarMenuItemSearchListener listener;
    /**
     * Null until the first addSubItem; from then on taps open it instead of reporting the id,
     * unless a search field exists.
     */
    private PopupMenu popupMenu;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int id) {
        super(context);
        parentMenu = menu;
        this.id = id;
        // Search outranks sub-items and both outrank a plain click, so an item with a search field
        // never reports its own id.
        setOnClickListener(v -> {
            if (searchField != null) {
                // Expands while the field is hidden and collapses while it is visible.
                toggleSearch(searchField.getVisibility() != VISIBLE);
            } else if (popupMenu != null) {
                popupMenu.show();
            } else {
                parentMenu.parentActionBar.onItemClick(this.id);
            }
        });
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        // False does nothing, and a second true keeps the first field, so the ActionBar gets at
        // most one field per item.
        if (value && searchField == null) {
            searchField = new EditText(getContext());
            searchField.setSingleLine(true);
            searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchField.setTextColor(0xffffffff);
            searchField.setHintTextColor(0x88ffffff);
            searchField.setBackground(null);
            searchField.setVisibility(GONE);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including the setText("") done on collapse, so the
                    // listener sees an empty field then.
                    if (listener != null) {
                        listener.onTextChanged(searchField);
                    }
                }
            });
            // Any editor action, not only search, hides the keyboard and reports a search;
            // returning true stops further handling of the action.
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                AndroidUtilities.hideKeyboard(searchField);
                if (listener != null) {
                    listener.onSearchPressed(searchField);
                }
                return true;
            });
            ActionBar actionBar = parentMenu.parentActionBar;
            // Inserted at the menu's index, pushing the menu right; weight 1 lets the field take
            // the title's space while the title is gone.
            actionBar.addView(searchField, actionBar.indexOfChild(parentMenu), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return this;
    }

    public ActionBarMenuItem setActionBarMenuItemSearchListener(ActionBarMenuItemSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public EditText getSearchField() {
        return searchField;
    }

    private void toggleSearch(boolean expand) {
        // Title and field are always set to opposite states, so exactly one of them fills the
        // space before the menu.
        parentMenu.parentActionBar.getTitleTextView().setVisibility(expand ? GONE : VISIBLE);
        searchField.setVisibility(expand ? VISIBLE : GONE);
        if (expand) {
            searchField.requestFocus();
            AndroidUtilities.showKeyboard(searchField);
            if (listener != null) {
                listener.onSearchExpand();
            }
        } else {
            // Clearing on collapse makes the next expand start empty.
            searchField.setText("");
            AndroidUtilities.hideKeyboard(searchField);
            if (listener != null) {
                listener.onSearchCollapse();
            }
        }
    }

    /**
     * A tap on the item then opens a list of its sub-items; choosing one reports its id.
     */
    public void addSubItem(int id, CharSequence text) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(getContext(), this);
            // Every sub-item reports through the same ActionBar callback as plain items, so
            // sub-item ids share one id space with them.
            popupMenu.setOnMenuItemClickListener(item -> {
                parentMenu.parentActionBar.onItemClick(item.getItemId());
                return true;
            });
        }
        // All sub-items use group 0 and order 0, which leaves them listed in the order added.
        popupMenu.getMenu().add(0, id, 0, text);
    }
}
