package fillthegap

/**
 * Where a dragged answer card is drawn from: half the screen's height, the header's height and the y of the
 * gap text (all 0: no drag).
 */
data class DragMetaInfo(val halfRootHeight: Int, val headerHeight: Int, val editTextY: Int)
