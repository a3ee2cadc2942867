/*
 * Stands in for an unidentified library's message bar (renamed in the app's binary): a shown message's
 * action, of which TaskLambda kind 7 reads the message and the optional dismiss callback. Only those.
 */
package app.messages;

import kotlin.jvm.functions.Function0;

public final class MessageBar {
    public interface Action {
        Object getMessage();

        Function0<?> getOnDismiss();
    }
}
