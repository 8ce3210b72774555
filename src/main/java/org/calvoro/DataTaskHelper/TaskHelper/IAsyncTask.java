package org.calvoro.DataTaskHelper.TaskHelper;

import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;

/**
 * 异步任务: starts its request and reports the result through the sender
 */
public interface IAsyncTask<DATA> {

    RequestHandle execute(ResponseSender<DATA> sender) throws Exception;
}
