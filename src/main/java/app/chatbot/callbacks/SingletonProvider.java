package app.chatbot.callbacks;

import inject.Factory;

/**
 * Only the factory itself is a single shared instance. get() builds a new ProvidedInstance on
 * every call.
 */
public final class SingletonProvider implements Factory {
    @Override
    public final Object get() {
        return new ProvidedInstance();
    }

    public static final class InstanceHolder {
        public static final SingletonProvider instance = new SingletonProvider();
    }
}
