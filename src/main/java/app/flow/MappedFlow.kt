package app.flow

/** The name the startup actions' subscription gives [flows.FlowTransform]: the non-null values of a flow. */
typealias MappedFlow<T> = flows.FlowTransform<T>
