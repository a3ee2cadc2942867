/*
 * Stands in for a library internal with no public form: Balloon's R8-named lazy-property initialiser m
 * (ViewActionLambda kind 5). Balloon's lazy properties are its handler, its auto-dismiss runnable and its
 * persistence; which one R8 named m is not known: this hands back the handler, on the main thread's looper.
 */
package com.skydoves.balloon;

import android.os.Handler;
import android.os.Looper;

public final class BalloonLazies {
    private BalloonLazies() {
    }

    public static Object m(Balloon balloon) {
        return new Handler(Looper.getMainLooper());
    }
}
