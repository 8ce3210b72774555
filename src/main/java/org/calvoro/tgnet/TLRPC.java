package org.calvoro.tgnet;

/**
 * The messenger's protocol types that the add-on refers to.
 */
public class TLRPC {
    public static class User extends TLObject {
    }

    public static class TL_error extends TLObject {
    }
}
