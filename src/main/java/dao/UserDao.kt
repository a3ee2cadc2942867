/*
 * Stores users in one SQLite table through a private SQLiteOpenHelper and turns writes into change
 * signals: each write runs on the IO dispatcher and then bumps the changes counter. observeById
 * maps every counter value to a new query of its row and drops equal results, so an observer hears
 * again only when its row's content changes. The column setters touch only the current user row
 * (100), while insert and update replace whole rows by rowId.
 */
package dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/** The stored users, in Android's SQLite: one row per [UserEntity.rowId]. Observers see every change. */
class UserDao(context: Context, name: String? = DATABASE) {

    private val helper = object : SQLiteOpenHelper(context, name, null, VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE user (row_id INTEGER PRIMARY KEY, id INTEGER NOT NULL, token TEXT NOT NULL, " +
                    "target_language TEXT, source_language TEXT, daily_count INTEGER NOT NULL, data TEXT NOT NULL)"
            )
        }

        // onUpgrade does nothing, so raising VERSION alone leaves the existing table as it is.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    /** Bumped after every write, so that observers query again. */
    private val changes = MutableStateFlow(0)

    /**
     * Because changes is a StateFlow, a new collector queries at once, and writes in quick
     * succession may merge into one query. Equal rows are dropped by data-class equality, and
     * flowOn moves the queries to IO.
     */
    fun observeById(rowId: Long): Flow<UserEntity?> =
        changes.map { query(rowId) }.distinctUntilChanged().flowOn(Dispatchers.IO)

    /** Writes [entity] in its row, replacing what was there. */
    suspend fun insert(entity: UserEntity) = write {
        // CONFLICT_REPLACE removes any row with the same row_id before inserting, which is why
        // update can simply call insert.
        insertWithOnConflict("user", null, entity.toValues(), SQLiteDatabase.CONFLICT_REPLACE)
    }

    suspend fun update(entity: UserEntity) = insert(entity)

    suspend fun setTargetLanguage(code: String) = updateCurrent(ContentValues().apply { put("target_language", code) })

    suspend fun setSourceLanguage(code: String) = updateCurrent(ContentValues().apply { put("source_language", code) })

    suspend fun updateDailyCount(count: Int) = updateCurrent(ContentValues().apply { put("daily_count", count) })

    suspend fun clear() = write { delete("user", null, null) }

    private suspend fun updateCurrent(values: ContentValues) = write {
        // If row 100 does not exist, zero rows change and none is created, yet observers still
        // receive a bump.
        update("user", values, "row_id = ?", arrayOf(CURRENT_ROW.toString()))
    }

    private suspend fun write(block: SQLiteDatabase.() -> Any) {
        withContext(Dispatchers.IO) { helper.writableDatabase.block() }
        // The counter is bumped only after the block returns, so a write that throws signals
        // nothing.
        changes.value++
    }

    /** The row [rowId] as it is now (a blocking read: not on the main thread). */
    fun findById(rowId: Long): UserEntity? = query(rowId)

    /**
     * use closes the cursor even if mapping throws; a missing row gives null.
     */
    private fun query(rowId: Long): UserEntity? =
        helper.readableDatabase.rawQuery("SELECT * FROM user WHERE row_id = ?", arrayOf(rowId.toString())).use {
            if (it.moveToFirst()) it.toEntity() else null
        }

    private fun UserEntity.toValues() = ContentValues().apply {
        put("row_id", rowId)
        put("id", id)
        put("token", token)
        put("target_language", targetLanguage)
        put("source_language", sourceLanguage)
        put("daily_count", dailyCount)
        put("data", data)
    }

    /**
     * The language columns may be NULL, and getString then returns null.
     */
    private fun Cursor.toEntity() = UserEntity(
        rowId = getLong(getColumnIndexOrThrow("row_id")),
        id = getLong(getColumnIndexOrThrow("id")),
        token = getString(getColumnIndexOrThrow("token")),
        targetLanguage = getString(getColumnIndexOrThrow("target_language")),
        sourceLanguage = getString(getColumnIndexOrThrow("source_language")),
        dailyCount = getInt(getColumnIndexOrThrow("daily_count")),
        data = getString(getColumnIndexOrThrow("data")),
    )

    private companion object {
        const val DATABASE = "user.db"
        const val VERSION = 1
        const val CURRENT_ROW = 100L
    }
}
