package org.calvoro.DataTaskHelper.http;

/**
 * 进度监听器
 */
public interface ProgressSender {
    /**
     * 发送进度
     *
     * @param count   当前进度
     * @param total   总数
     * @param speed   速率
     */
    void sendProgress(long count, long total, Object speed);
}
