package storage

import android.content.Context
import java.io.File

/** Where the app's preference stores keep their files: one file a name in the app's files directory. */
object PreferenceFiles {
    @JvmStatic
    fun fileFor(context: Context, name: String): File = File(context.applicationContext.filesDir, "datastore/$name.preferences_pb")
}
