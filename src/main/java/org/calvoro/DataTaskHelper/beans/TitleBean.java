/*
 * ActionItemBean with a selected flag, used to mark which title is chosen in a list.
 */
package org.calvoro.DataTaskHelper.beans;

public class TitleBean extends ActionItemBean {
    public boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
