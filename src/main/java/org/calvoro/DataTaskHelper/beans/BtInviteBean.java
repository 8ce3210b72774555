/*
 * Plain record of a leaderboard string and a show flag.
 */
package org.calvoro.DataTaskHelper.beans;

public class BtInviteBean {
    public String leaderboard;
    public boolean show;
}
