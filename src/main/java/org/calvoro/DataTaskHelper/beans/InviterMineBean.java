/*
 * Page of invited users with a total, the user's own inviter, an isOutOfLimit flag and the user's
 * own invite code.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class InviterMineBean {
    public List<InviterBean> items;
    public int total;
    public InviterBean myInviterInfo;
    public boolean isOutOfLimit;
    public String myInviteCode;
}
