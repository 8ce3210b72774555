/*
 * A horizontal bar built in code: the title fills the free width, an optional back button is
 * inserted at index 0 on first use, and a menu created on demand is appended after the title.
 * Clicks from the back button, menu items and sub-items reach onItemClick, which passes the id to
 * the single listener set by setActionBarMenuOnItemClick. The addToContainer flag is only stored
 * here for the layout that hosts the bar.
 */
package org.calvoro.ui.ActionBar;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.calvoro.messenger.AndroidUtilities;

/**
 * The bar above a screen: back button (item id -1), title and menu.
 */
public class ActionBar extends LinearLayout {

    /**
     * Does nothing by default, so subclasses override only onItemClick; id is -1 for the back
     * button, otherwise the menu item's or sub-item's id.
     */
    public static class ActionBarMenuOnItemClick {
        public void onItemClick(int id) {
        }
    }

    private ImageView backButtonImageView;
    private final TextView titleTextView;
    private ActionBarMenu menu;
    private boolean addToContainer = true;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    public ActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AndroidUtilities.dp(48));
        setBackgroundColor(0xff3f6fb5);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        titleTextView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(8), 0);
        // Width 0 with weight 1 makes the title take whatever the back button and menu leave, cut
        // with an ellipsis at the end.
        addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setBackButtonImage(int resource) {
        // Only the first call builds and inserts the button; later calls just swap its image, so
        // it is never added twice.
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            backButtonImageView.setOnClickListener(v -> onItemClick(-1));
            // Index 0 keeps the back button left of the title even when the menu was created
            // first.
            addView(backButtonImageView, 0, new LayoutParams(AndroidUtilities.dp(54), AndroidUtilities.dp(48)));
        }
        backButtonImageView.setImageResource(resource);
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
    }

    /**
     * Package-private so ActionBarMenuItem can hide the title while its search field is open.
     */
    TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * The title always has its own row, so nothing overlays it.
     */
    public void setAllowOverlayTitle(boolean value) {
    }

    /**
     * false: the screen draws its own header and ActionBarLayout leaves the bar out.
     */
    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /**
     * The bar has no action mode, so its colours have nothing to colour.
     */
    public void setActionModeTopColor(int color) {
    }

    public void setActionModeColor(int color) {
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    public ActionBarMenu createMenu() {
        // One menu per bar: repeat calls return the same menu, placed after the title.
        if (menu == null) {
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return menu;
    }

    /**
     * Without a listener the click is dropped.
     */
    void onItemClick(int id) {
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }
}
