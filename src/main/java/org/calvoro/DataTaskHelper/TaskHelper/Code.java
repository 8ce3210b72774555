package org.calvoro.DataTaskHelper.TaskHelper;

/**
 * How a task ended: SUCCESS carries the parsed result (null when the server failed), EXCEPTION the error
 */
public enum Code {
    SUCCESS, EXCEPTION
}
