/*
 * Models a press and a release, each carrying its time.
 */
package pronunciation

abstract class TouchAction(open val time: Long) {

    data class ActionDown(override val time: Long) : TouchAction(time)

    data class ActionUp(override val time: Long) : TouchAction(time)
}
