/*
 * Stands in for a library internal with no public form: firebase-messaging's (not served)
 * WithinAppServiceConnection, R8-renamed M_2, whose BindRequest (a_2) finish, b, DispatchCallback's
 * onComplete calls. Only that member.
 */
package com.google.firebase.messaging;

public final class M_2 {
    private M_2() {
    }

    public interface a_2 {
        void b();
    }
}
