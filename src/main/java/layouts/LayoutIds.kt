package layouts

/** The layouts of list rows by the adapters' view types. */
object LayoutIds {
    /** A list whose view types are its rows' layout ids: the view type is the layout. */
    fun forViewType(viewType: Int): Int = viewType
}
