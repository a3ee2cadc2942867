package app.callbacks2;

import crash.CrashReporter;

import app.stream.StreamSource;

import di.InstanceFactory;
import di.InstanceProvider;

import user.repository.UserRepository;

/**
 * Builds a new ClassroomViewModel on every get().
 */
public final class LearningSessionFactory implements InstanceFactory {
    private final InstanceProvider<CrashReporter> crashlyticsProvider;
    private final InstanceProvider<StreamSource> learningTimerProvider;
    private final InstanceProvider<UserRepository> userRepositoryProvider;

    public LearningSessionFactory(InstanceProvider<CrashReporter> crashlyticsProvider, InstanceProvider<UserRepository> userRepositoryProvider, InstanceProvider<StreamSource> learningTimerProvider) {
        this.crashlyticsProvider = crashlyticsProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.learningTimerProvider = learningTimerProvider;
    }

    @Override
    public final Object get() {
        // Each dependency is fetched at call time. Argument order is crash reporter, user
        // repository, stream source, which differs from the constructor's parameter order.
        CrashReporter crashReporter = this.crashlyticsProvider.get();
        UserRepository userRepository = this.userRepositoryProvider.get();
        StreamSource streamSource = this.learningTimerProvider.get();
        return new ClassroomViewModel(crashReporter, userRepository, streamSource);
    }
}
