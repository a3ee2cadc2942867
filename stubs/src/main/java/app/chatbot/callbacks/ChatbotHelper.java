/*
 * Stand-in for app.chatbot.callbacks.ChatbotHelper, an R8-renamed library class that no served package names
 * (glue.md: unidentified). DelegatingFunction0 kind 0 calls its static execute(helper), all it declares; what the
 * library does there is not known, so it throws.
 */
package app.chatbot.callbacks;

public abstract class ChatbotHelper {
    public static Object execute(ChatbotHelper helper) {
        throw new UnsupportedOperationException("unidentified library code");
    }
}
