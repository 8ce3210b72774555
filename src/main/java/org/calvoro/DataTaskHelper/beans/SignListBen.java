/*
 * Holds a signed total string plus the TaskSignEntity rows.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class SignListBen {
    public String signedTotal;
    public List<TaskSignEntity> list;
}
