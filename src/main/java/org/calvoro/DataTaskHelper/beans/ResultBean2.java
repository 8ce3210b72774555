/*
 * Generic result whose state, data, list elements and userIdentity all share one type T.
 */
package org.calvoro.DataTaskHelper.beans;

import java.util.List;

public class ResultBean2<T> extends BaseResultBean {
    public T state;
    public T data;
    public List<T> list;
    public T userIdentity;

}
