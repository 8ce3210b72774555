/*
 * Lets a caller cancel a running request and query its state.
 */
package org.calvoro.DataTaskHelper.http;

/**
 * 请求执行句柄
 */
public interface RequestHandle {

    void cancle();

    boolean isRunning();

}
