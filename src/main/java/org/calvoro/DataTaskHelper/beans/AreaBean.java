/*
 * Serializable tree node in which children hold further AreaBean nodes, so one object can carry a
 * whole area hierarchy.
 */
package org.calvoro.DataTaskHelper.beans;

import java.io.Serializable;
import java.util.List;

public class AreaBean implements Serializable{

    public String id;
    public String code;
    public String name;
    public String name_en;
    public String order;
    public List<AreaBean> children;

}
