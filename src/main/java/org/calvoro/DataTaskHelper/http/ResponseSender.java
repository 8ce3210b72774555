package org.calvoro.DataTaskHelper.http;

/**
 * 回调监听器
 * @param <DATA>       类型
 */
public interface ResponseSender<DATA> extends ProgressSender {

    /**
     * 发送数据
     *
     * @param data 通用类型
     */
    void sendData(DATA data);

    /**
     * 发生错误
     *
     * @param error 错误句柄
     */
    void sendError(Exception error);
}
