package auth.state

/** An item of a list that is told apart from the others by its id. */
interface Identifiable {
    val id: Long
}
