/*
 * Describes one list item with an id, texts, an image and a link.
 */
package org.calvoro.DataTaskHelper.beans;

public class ActionItemBean {
    public int id;
    public String title;
    public String name;
    public String img;
    public String phrase;
    public String url;


    /**
     * Returns title when it is present and otherwise name, so either field can label the item.
     */
    public String getTitle() {
        return title != null ? title : name;
    }
}
