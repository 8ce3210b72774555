/*
 * Upload response holding the stored file url and a state string.
 */
package org.calvoro.DataTaskHelper.beans;

public class FileUploadBean {
    public String url;
    public String state;
}
