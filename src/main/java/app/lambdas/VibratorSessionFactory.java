package app.lambdas;

import crash.CrashReporter;

import inject.Factory;
import javax.inject.Provider;

import vibration.Vibrator;

import user.repository.UserRepository;

/**
 * Builds a new UserProgressSummaryViewModelImpl on every get().
 */
public final class VibratorSessionFactory implements Factory {
    private final Provider<CrashReporter> crashlyticsProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<Vibrator> vibratorProvider;

    public VibratorSessionFactory(Provider<CrashReporter> crashlyticsProvider, Provider<UserRepository> userRepositoryProvider, Provider<Vibrator> vibratorProvider) {
        this.crashlyticsProvider = crashlyticsProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.vibratorProvider = vibratorProvider;
    }

    @Override
    public final Object get() {
        // Each dependency is fetched when get() runs, not at construction. Argument order is crash
        // reporter, user repository, vibrator.
        CrashReporter crashReporter = this.crashlyticsProvider.get();
        UserRepository userRepository = this.userRepositoryProvider.get();
        Vibrator vibrator = this.vibratorProvider.get();
        return new UserProgressSummaryViewModelImpl(crashReporter, userRepository, vibrator);
    }
}
