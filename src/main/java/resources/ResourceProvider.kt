package resources

/** Android resources for view models. */
interface ResourceProvider {
    fun getString(resId: Int, vararg formatArgs: Any): String
}
