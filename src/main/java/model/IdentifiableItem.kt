package model

/** Something picked from a list by its id (a debug lesson, an exercise type). */
interface IdentifiableItem {
    val id: Long
}
