/*
 * Stands in for a GMS measurement internal with no public form (play-services-measurement is not in the build): the
 * logger host whose error channel SwitchCallback's outline writes to, with just that chain.
 */
package com.google.android.gms.measurement.internal;

public abstract class zzib {
    public abstract Logger zzaV();

    public abstract static class Logger {
        public abstract Channel zze();
    }

    public abstract static class Channel {
        public abstract void zza(String message);
    }
}
