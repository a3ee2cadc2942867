package auth.state

/** A list item that lists diff by its id. */
interface HasId {
    val id: Int
}
