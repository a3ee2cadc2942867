package connector

/** Which of the connector lines between a lesson and its neighbours are drawn. */
enum class ConnectorVisibility {
    SHOW_NONE,
    SHOW_TOP,
    SHOW_BOTTOM,
    SHOW_BOTH,
}
