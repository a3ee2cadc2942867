package app.callbacks2;

import crash.CrashReporter;

import app.stream.StreamSource;

import javax.inject.Provider;

import user.repository.UserRepository;

/**
 * Builds a new ClassroomViewModel on every get(): the component's factory of the classroom screen's view model.
 */
public final class LearningSessionFactory implements Provider<ClassroomViewModel> {
    private final Provider<CrashReporter> crashlyticsProvider;
    private final Provider<StreamSource> learningTimerProvider;
    private final Provider<UserRepository> userRepositoryProvider;

    public LearningSessionFactory(Provider<CrashReporter> crashlyticsProvider, Provider<UserRepository> userRepositoryProvider, Provider<StreamSource> learningTimerProvider) {
        this.crashlyticsProvider = crashlyticsProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.learningTimerProvider = learningTimerProvider;
    }

    @Override
    public final ClassroomViewModel get() {
        // Each dependency is fetched at call time. Argument order is crash reporter, user
        // repository, stream source, which differs from the constructor's parameter order.
        CrashReporter crashReporter = this.crashlyticsProvider.get();
        UserRepository userRepository = this.userRepositoryProvider.get();
        StreamSource streamSource = this.learningTimerProvider.get();
        return new ClassroomViewModel(crashReporter, userRepository, streamSource);
    }
}
