package org.calvoro.ui.Adapters;

import org.calvoro.messenger.MessagesStorage;
import org.calvoro.tgnet.TLObject;
import org.calvoro.tgnet.TLRPC;

/**
 * The chat's mention and inline-bot suggestions. ContextBotResultsDelegate hands the answer of a
 * context-bot search back here.
 */
public class MentionsAdapter {

    /**
     * The end of a context-bot search: the add-on shows no bot results, so the answer is dropped.
     */
    public static void onContextBotResults(MentionsAdapter adapter, String query, boolean flag, TLRPC.User user, String text, MessagesStorage storage, String offset, TLObject response, TLRPC.TL_error error) {
    }
}
