package org.calvoro.tgnet;

/**
 * Base of the messenger's request and response objects.
 */
public class TLObject {
}
