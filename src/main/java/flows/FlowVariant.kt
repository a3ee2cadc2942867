package flows

/** The name the Learn helpers give [FlowTransform]. */
typealias FlowVariant<T> = FlowTransform<T>
