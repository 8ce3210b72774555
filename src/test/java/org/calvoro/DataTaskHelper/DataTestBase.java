// Test helper: runs a task through TaskHelper against the server and returns what the callback got.
package org.calvoro.DataTaskHelper;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.testing.ServerTestBase;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public abstract class DataTestBase extends ServerTestBase {

    /**
     * Runs one task on a fresh TaskHelper and waits until its callback has stored code, exception
     * and result. The test fails unless the code is SUCCESS, with the exception in the message.
     * The result is returned even when null, and callers still check its own success().
     */
    protected <T> T run(IAsyncTask<T> task) {
        AtomicReference<Object[]> got = new AtomicReference<>();
        new TaskHelper<T>().execute(task, new ICallback<T>() {
            @Override
            public void onPostExecute(Object t, Code code, Exception e, T result) {
                got.set(new Object[]{code, e, result});
            }
        });
        waitFor(() -> got.get() != null);
        assertEquals("error: " + got.get()[1], Code.SUCCESS, got.get()[0]);
        @SuppressWarnings("unchecked") T result = (T) got.get()[2];
        return result;
    }
}
