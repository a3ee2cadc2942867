package app.chatbot.callbacks;

import kotlin.jvm.functions.Function2;

/**
 * A null argument gives false. Because of short-circuiting, a second argument that is not a
 * ChatbotEntry throws only when the first is a text item.
 */
public final class ChatbotItemTypeComparator implements Function2 {
    // True only when both entries are text items.
    @Override
    public final Object invoke(Object obj, Object obj2) {
        return Boolean.valueOf((ChatbotEntry) obj instanceof ChatbotTextItem && (ChatbotEntry) obj2 instanceof ChatbotTextItem);
    }
}
