/*
 * One sign-in day: date, btAmount, int status and id.
 */
package org.calvoro.DataTaskHelper.beans;

public class TaskSignEntity {
    public String btAmount;
    public String date;
    public int status;
    public int id;

    public int getId() {
        return id;
    }
}
