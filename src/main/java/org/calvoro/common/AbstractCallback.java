package org.calvoro.common;

/**
 * A callback whose overloads are independent no-ops: a receiver overrides the ones its sender
 * calls. id tags the callback with what it was handed for (an order id).
 */
public class AbstractCallback {

    private String id;

    public void callback() {
    }

    public void callback(int i) {
    }

    public void callback(Object o) {
    }

    public void callback(int i, Object o) {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
