/*
 * Serializable type whose only state is a private id string.
 */
package org.calvoro.DataTaskHelper.beans;

import java.io.Serializable;

public class FindListDataBean implements Serializable {
    private String id;

}
