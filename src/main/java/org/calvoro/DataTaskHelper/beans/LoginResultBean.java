/*
 * Login result that adds uid, sessionId and loginType to the shared status fields.
 */
package org.calvoro.DataTaskHelper.beans;

public class LoginResultBean extends BaseResultBean {
    public int uid;
    public String sessionId;
    public int loginType;
}
