/*
 * Named group of NewListBean entries with an int newsType.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class GoldChainBean {
    public String name;
    public List<NewListBean> list;
    public int newsType;
}
