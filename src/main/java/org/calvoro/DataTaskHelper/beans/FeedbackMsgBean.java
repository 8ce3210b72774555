/*
 * Feedback message with text, an attachment url or Uri, and a cached half-width copy of the text.
 */
package org.calvoro.DataTaskHelper.beans;

import android.net.Uri;

public class FeedbackMsgBean {
    public int id;
    public String content;
    public String url;
    public int type;
    public int replier;

    public Uri uri;
    private String contextHalf;

    /**
     * Converts content once and caches the result. It returns null while content is null, and
     * later changes to content are not picked up.
     */
    public String getContextHalf() {
        if (contextHalf == null && content != null) {
            contextHalf = toDBC(content);
        }
        return contextHalf;
    }


    /**
     * Turns U+3000 into a space and shifts U+FF01 to U+FF5E down by 65248 to U+0021 to U+007E; for
     * example, U+FF21 becomes 'A'. All other characters stay as they are.
     */
    public String toDBC(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }

        return new String(c);
    }
}
