package eventbus

/** App-wide events between screens. */
interface EventBus
