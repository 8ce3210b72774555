/*
 * Holds poster items plus an inviter url and code. Inviter is a non-static inner class, so
 * creating one needs an enclosing instance.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class InvitePosterBean {
    public List<ActionItemBean> posters;
    public Inviter inviter;

    public class Inviter{
        public String inviteUrl;
        public String inviteCode;
    }
}
