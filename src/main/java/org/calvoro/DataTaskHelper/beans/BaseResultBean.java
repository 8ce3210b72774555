/*
 * Holds common status fields that most result beans inherit.
 */
package org.calvoro.DataTaskHelper.beans;

import org.calvoro.DataTaskHelper.HttpConfigTask;
import org.calvoro.messenger.NotificationCenter;

public class BaseResultBean {

    public int code = -1;
    public String token;
    public String msg;
    public long timeStamp;


    /**
     * Returns true only for code 0. Codes 2001 and -1, including the unset default, call
     * HttpConfigTask.reStart(), and 2008 posts appDidLogout. These side effects run again on every
     * call.
     */
    public boolean success() {
        if (this.code == 2001 || this.code == -1) {
            HttpConfigTask.reStart();
        } else if (this.code == 2008) {
            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appDidLogout);
        }
        return this.code == 0;
    }
}
