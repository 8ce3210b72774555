/*
 * Plain record of one invited user: phone, id, creation time, flag, icon and nickname.
 */
package org.calvoro.DataTaskHelper.beans;

public class InviterBean {
    public String phone;
    public int id;
    public String createdAt;
    public boolean isAutoDig;
    public String icon;
    public String nickName;
}
