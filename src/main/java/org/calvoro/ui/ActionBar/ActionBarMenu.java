/*
 * A horizontal row of menu buttons inside an ActionBar. Both public addItem forms build a content
 * view, an icon 48dp wide or padded white text as wide as it needs, and pass it to the private
 * addItem, which wraps it in an ActionBarMenuItem carrying the id and appends it. Items reach the
 * bar's click handler and title through parentActionBar.
 */
package org.calvoro.ui.ActionBar;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.calvoro.messenger.AndroidUtilities;

public class ActionBarMenu extends LinearLayout {

    /**
     * Read by ActionBarMenuItem to report clicks and to place its search field just before this
     * menu.
     */
    final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        setOrientation(HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(icon);
        return addItem(id, imageView, AndroidUtilities.dp(48));
    }

    public ActionBarMenuItem addItem(int id, String text) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xffffffff);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        textView.setText(text);
        return addItem(id, textView, LayoutParams.WRAP_CONTENT);
    }

    private ActionBarMenuItem addItem(int id, android.view.View content, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        // Content fills the item; the item takes the given width and the bar's full height.
        item.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(item, new LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }

    public void clearItems() {
        // Removes the buttons only; a search field an item inserted into the ActionBar stays
        // there.
        removeAllViews();
    }
}
