/*
 * Stands in for a library internal with no public form: room's R8-renamed class c_2 (room-runtime is not
 * served), whose lazy-property initialisers a (TaskLambda kind 6) and b (ViewActionLambda kind 3), e.g. a
 * SharedSQLiteStatement's statement, the app calls. Only those members.
 */
package androidx.room;

public abstract class c_2 {
    public abstract Object a();

    public abstract Object b();

    public static Object a(c_2 owner) {
        return owner.a();
    }

    public static Object b(c_2 owner) {
        return owner.b();
    }
}
