/*
 * Stands in for the message bar's queue (see MessageBar): TaskLambda kind 7 removes the shown message and
 * shows the next one. Only those two: messages wait in order and the first one is the one shown.
 */
package app.messages;

import java.util.ArrayDeque;

public final class MessageQueue {
    private static final ArrayDeque<Object> messages = new ArrayDeque<>();

    private MessageQueue() {
    }

    public static void remove(Object message) {
        messages.remove(message);
    }

    public static Object showNext() {
        return messages.peekFirst();
    }
}
