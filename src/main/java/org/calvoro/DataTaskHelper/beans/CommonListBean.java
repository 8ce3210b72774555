/*
 * Generic result carrying a total count, a list of items and one data value.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class CommonListBean<T> extends BaseResultBean {
    public int total;
    public List<T> items;
    public T data;

}
