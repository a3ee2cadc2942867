package app.lambdas;

import crash.CrashReporter;

import di.InstanceFactory;
import di.InstanceProvider;

import haptics.Vibrator;

import user.repository.UserRepository;

/**
 * Builds a new UserProgressSummaryViewModelImpl on every get().
 */
public final class VibratorSessionFactory implements InstanceFactory {
    private final InstanceProvider<CrashReporter> crashlyticsProvider;
    private final InstanceProvider<UserRepository> userRepositoryProvider;
    private final InstanceProvider<Vibrator> vibratorProvider;

    public VibratorSessionFactory(InstanceProvider<CrashReporter> crashlyticsProvider, InstanceProvider<UserRepository> userRepositoryProvider, InstanceProvider<Vibrator> vibratorProvider) {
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
