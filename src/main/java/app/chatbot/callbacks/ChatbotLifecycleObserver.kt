package app.chatbot.callbacks

import androidx.lifecycle.LifecycleObserver

/** An observer of the chat screen's lifecycle, which [LifecycleObserverRegistration] removes again. */
interface ChatbotLifecycleObserver : LifecycleObserver
