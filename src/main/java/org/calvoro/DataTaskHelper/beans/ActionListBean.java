/*
 * Holds one page of NewListBean items plus a flag telling whether the list has ended.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class ActionListBean {
    public List<NewListBean> items;
    public boolean isEnd;
}
