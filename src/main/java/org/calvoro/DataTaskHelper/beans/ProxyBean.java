/*
 * Pair of a type_code string and a value string, as listed in ResultBean.dictList.
 */
package org.calvoro.DataTaskHelper.beans;

public class ProxyBean {
    public String type_code;
    public String value;
}
