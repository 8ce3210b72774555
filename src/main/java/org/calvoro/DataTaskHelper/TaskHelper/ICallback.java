package org.calvoro.DataTaskHelper.TaskHelper;

/**
 * 任务回调, called on the main thread; each step is optional
 */
public class ICallback<DATA> {

    public void onPreExecute(Object task) {
    }

    public void onProgress(Object task, int progress, long totalSize, long completeCount, Object speed) {
    }

    public void onPostExecute(Object task, Code code, Exception exception, DATA result) {
    }
}
