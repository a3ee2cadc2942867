/*
 * Stands in for a library internal: firebase-messaging (not served) registrar's private factory lambda,
 * R8-named a, that DispatchCallback's create calls. Only that member; it throws: the app has no Firebase
 * messaging to make.
 */
package com.google.firebase.messaging;

import components.ComponentSource;
import components.QualifiedKey;

public final class FirebaseMessagingRegistrar {
    private FirebaseMessagingRegistrar() {
    }

    public static Object a(QualifiedKey transportFactory, ComponentSource container) {
        throw new UnsupportedOperationException("firebase-messaging is not served");
    }
}
