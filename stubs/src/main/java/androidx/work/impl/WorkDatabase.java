/*
 * Stands in for WorkManager's WorkDatabase (work-runtime is not served): the transaction TaskLambda's last
 * kind opens around an enqueue. Only those three members.
 */
package androidx.work.impl;

public abstract class WorkDatabase {
    public abstract void beginTransaction();

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();
}
