package org.calvoro.messenger;

/**
 * The messenger's local message store, as handed along with a context-bot search.
 */
public class MessagesStorage {
}
