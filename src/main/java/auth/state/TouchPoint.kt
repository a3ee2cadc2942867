package auth.state

/** A touch on a picture, relative to its size: x and y run from 0 to 1. */
data class TouchPoint(val x: Float, val y: Float)
