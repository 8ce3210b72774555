/*
 * Serializable update descriptor with minimum and maximum Android version codes, description text
 * in two languages, a download url and showDialog, which is kept as a string. downloadUrl is
 * public and also has accessors.
 */
package org.calvoro.DataTaskHelper.beans;

import java.io.Serializable;

public class NewVersion implements Serializable {
    public int androidMinVersionCode;
    public int androidMaxVersionCode;
    public String androidMaxVersion;
    public String versionDes;
    public String versionEnDes;
    public String downloadUrl;
    public String showDialog;


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }


}
