/*
 * Plain record of one app: download link, logo, package name, version text, phrase and an int
 * isReward.
 */
package org.calvoro.DataTaskHelper.beans;

public class AppInfoBean {

    public String downloadUrl;
    public String logo;
    public String content;
    public String buValue;
    public int id;
    public String packageName;
    public int isReward;
    public String appName;
    public String version;
    public String phrase;
}
