/*
 * Stands in for firebase-components' ComponentRegistrar (the library is not in the build), with the one member
 * called.
 */
package com.google.firebase.components;

import java.util.List;

public interface ComponentRegistrar {
    List<?> getComponents();
}
