package app.chatbot.callbacks;

import inject.Factory;

/**
 * The chat's UniqueIdSource factory. Only the factory itself is a single shared instance. get() builds a new
 * UniqueIdSource on every call.
 */
public final class SingletonProvider implements Factory {
    @Override
    public final Object get() {
        return new UniqueIdSource();
    }

    public static final class InstanceHolder {
        public static final SingletonProvider instance = new SingletonProvider();
    }
}
