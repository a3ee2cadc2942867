/*
 * Builds a new ChatbotViewModelImpl on every get() call, drawing each of its seventeen
 * dependencies from an injected provider at that moment. The constructor only stores providers, so
 * nothing is resolved until get() runs. Whether a dependency is shared between view models or
 * created fresh depends on how each provider is scoped, not on this class. The argument order in
 * get() must match the ChatbotViewModelImpl constructor, so adding or reordering a dependency
 * means changing the fields, the constructor and get() together.
 */
package app.chatbot.callbacks;

import settings.AppSettingsRepository;
import settings.AppSettingsRepositoryFactory;

import audioplayer.AudioPlayer;

import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModelImpl;

import crash.CrashReporter;

import di.UserInputViewModelProvider;

import inject.Factory;
import javax.inject.Provider;

import lesson.LessonTimer;

import messaging.ChatbotMessageSender;

import permission.PermissionRequester;

import resources.ResourceProvider;

import datetime.DateTimeProvider;

import translation.TranslationService;
import translation.TranslationServiceFactory;

import tts.TextToSpeechAdapter;
import tts.TextToSpeechAdapterFactory;
import tts.TextToSpeechSpeedFactory;

import user.repository.UserRepository;

import userinput.UserInputViewModel;

import usersettings.UserSettingsRepository;
import usersettings.UserSettingsRepositoryFactory;

import vibration.Vibrator;

public final class ChatbotViewModelProviderFactory implements Factory {
    private final Provider<CrashReporter> crashlyticsProvider;
    private final Provider<UserRepository> userRepositoryProvider;
    private final Provider<ChatbotMessageSender.Factory> chatbotMessageSenderFactoryProvider;
    private final Provider<UniqueIdSource> uniqueIdSourceProvider;
    private final Provider<UserInputViewModel> userInputViewModelProvider;
    private final Provider<PermissionRequester> permissionRequesterProvider;
    private final Provider<DateTimeProvider> dateTimeProvider;
    private final Provider<AudioPlayer> audioPlayerProvider;
    private final Provider<TextToSpeechAdapter> textToSpeechAdapterProvider;
    private final Provider<String> reachedGoalAudioUriProvider;
    private final Provider<TextToSpeechSpeedFactory> textToSpeechSpeedFactoryProvider;
    private final Provider<TranslationService.Factory> translationServiceFactoryProvider;
    private final Provider<UserSettingsRepository> userSettingsRepositoryProvider;
    private final Provider<AppSettingsRepository> appSettingsRepositoryProvider;
    private final Provider<LessonTimer> lessonTimerProvider;
    private final Provider<ResourceProvider> resourceProvider;
    private final Provider<Vibrator> vibratorProvider;

    /**
     * Five parameters arrive as concrete factory types instead of Provider.
     * UserInputViewModelProvider is assigned without a cast, so it must already be a Provider of
     * UserInputViewModel; the other four are cast below.
     */
    public ChatbotViewModelProviderFactory(Provider crashlyticsProvider, Provider userRepositoryProvider, Provider chatbotMessageSenderFactoryProvider, Provider uniqueIdSourceProvider, UserInputViewModelProvider userInputViewModelProvider, Provider permissionRequesterProvider, Provider dateTimeProvider, Provider audioPlayerProvider, TextToSpeechAdapterFactory textToSpeechAdapterProvider, Provider reachedGoalAudioUriProvider, Provider textToSpeechSpeedFactoryProvider, TranslationServiceFactory translationServiceFactoryProvider, UserSettingsRepositoryFactory userSettingsRepositoryProvider, AppSettingsRepositoryFactory appSettingsRepositoryProvider, Provider lessonTimerProvider, Provider resourceProvider, Provider vibratorProvider) {
        this.crashlyticsProvider = crashlyticsProvider;
        this.userRepositoryProvider = userRepositoryProvider;
        this.chatbotMessageSenderFactoryProvider = chatbotMessageSenderFactoryProvider;
        this.uniqueIdSourceProvider = uniqueIdSourceProvider;
        this.userInputViewModelProvider = userInputViewModelProvider;
        this.permissionRequesterProvider = permissionRequesterProvider;
        this.dateTimeProvider = dateTimeProvider;
        this.audioPlayerProvider = audioPlayerProvider;
        // The cast through the raw Provider type is unchecked. If this factory is not a Provider,
        // construction fails at once with ClassCastException. If it yields something other than a
        // TextToSpeechAdapter, the failure only appears when get() passes that value on.
        this.textToSpeechAdapterProvider = (Provider<TextToSpeechAdapter>) (Provider) textToSpeechAdapterProvider;
        this.reachedGoalAudioUriProvider = reachedGoalAudioUriProvider;
        this.textToSpeechSpeedFactoryProvider = textToSpeechSpeedFactoryProvider;
        // The same unchecked double cast is used for the translation, user-settings and
        // app-settings factories, with the same deferred failure if a factory yields the wrong
        // type.
        this.translationServiceFactoryProvider = (Provider<TranslationService.Factory>) (Provider) translationServiceFactoryProvider;
        this.userSettingsRepositoryProvider = (Provider<UserSettingsRepository>) (Provider) userSettingsRepositoryProvider;
        this.appSettingsRepositoryProvider = (Provider<AppSettingsRepository>) (Provider) appSettingsRepositoryProvider;
        this.lessonTimerProvider = lessonTimerProvider;
        this.resourceProvider = resourceProvider;
        this.vibratorProvider = vibratorProvider;
    }

    @Override
    public final Object get() {
        // Java evaluates the arguments left to right, so the providers are queried in field order
        // on each call. If any provider throws, no view model is built and the exception reaches
        // the caller.
        return new ChatbotViewModelImpl(this.crashlyticsProvider.get(), this.userRepositoryProvider.get(), this.chatbotMessageSenderFactoryProvider.get(), this.uniqueIdSourceProvider.get(), this.userInputViewModelProvider.get(), this.permissionRequesterProvider.get(), this.dateTimeProvider.get(), this.audioPlayerProvider.get(), this.textToSpeechAdapterProvider.get(), this.reachedGoalAudioUriProvider.get(), this.textToSpeechSpeedFactoryProvider.get(), this.translationServiceFactoryProvider.get(), this.userSettingsRepositoryProvider.get(), this.appSettingsRepositoryProvider.get(), this.lessonTimerProvider.get(), this.resourceProvider.get(), this.vibratorProvider.get());
    }
}
