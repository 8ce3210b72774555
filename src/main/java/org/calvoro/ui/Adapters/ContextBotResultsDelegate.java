/*
 * Carries the arguments of a context-bot request and, when the network layer calls run with the
 * reply, forwards them with the response and error to the static
 * MentionsAdapter.onContextBotResults, so the handler sees the request state captured when the
 * call was made.
 */
package org.calvoro.ui.Adapters;

import org.calvoro.messenger.MessagesStorage;
import org.calvoro.tgnet.RequestDelegate;
import org.calvoro.tgnet.TLObject;
import org.calvoro.tgnet.TLRPC;

public final  class  ContextBotResultsDelegate  implements RequestDelegate {
    private final  MentionsAdapter adapter;
    private  final  String query;
    private final   boolean flag;
    private final  TLRPC.User user;
    private final String text ;
    private final  MessagesStorage storage;
    private   final  String offset;
    public ContextBotResultsDelegate(MentionsAdapter adapter, String query, boolean flag,  TLRPC.User user, String text , MessagesStorage storage, String offset){
        this.adapter = adapter;
        this.query = query;
        this.flag = flag;
        this.user = user;
        this.text = text;
        this.storage = storage;
        this.offset = offset;
    }

    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        // The captured values go first and the reply last, in the order the static handler takes
        // them.
        MentionsAdapter.onContextBotResults(adapter,query, flag, user, text, storage, offset, response,error);
    }

}
