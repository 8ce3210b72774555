/*
 * Holds a single image string.
 */
package org.calvoro.DataTaskHelper.beans;

public class CommonBean {
    public String image;
}
