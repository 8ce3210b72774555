package org.calvoro.tgnet;

/**
 * Receives the answer of a request: the response, or the error.
 */
public interface RequestDelegate {
    void run(TLObject response, TLRPC.TL_error error);
}
