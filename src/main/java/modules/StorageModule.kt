/*
 * Opens the app's private settings file by its name.
 */
package modules

import android.content.Context
import android.content.SharedPreferences

/** Settings kept in SharedPreferences. */
class StorageModule {
    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    companion object {
        // Renaming this opens a new, empty file, so settings stored under the old name are no
        // longer read.
        const val PREFERENCES = "belriria"
    }
}
