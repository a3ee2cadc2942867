/*
 * Stands in for a library internal: the sqlite open-helper factory (SupportSQLiteOpenHelper.Factory of
 * androidx.sqlite, not served) as TaskLambda kind 8 calls it, create(name). Only that member.
 */
package app.sqlite;

public final class OpenHelper {
    public interface Factory {
        Object create(String name);
    }
}
