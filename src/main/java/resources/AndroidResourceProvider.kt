/*
 * Resolves string resources from the given Context, formatting them only when format arguments are
 * passed.
 */
package resources

import android.content.Context

/** [ResourceProvider] over the application's resources. */
class AndroidResourceProvider(private val context: Context) : ResourceProvider {
    override fun getString(resId: Int, vararg formatArgs: Any): String =
        if (formatArgs.isEmpty()) context.getString(resId) else context.getString(resId, *formatArgs)
}
