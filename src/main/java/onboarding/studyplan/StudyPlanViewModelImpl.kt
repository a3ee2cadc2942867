/*
 * Drives the study plan screen shown during onboarding. The user's course flags, the current level
 * and the level info are combined into the title, header, content and footer state flows.
 * Selecting a lesson type starts a single pass that tracks analytics and sends an action to open
 * either the onboarding lesson or the placement test. Finishing a lesson optionally sets the
 * user's level and then reloads level data. Closing the sales screen or pressing the start button
 * sends a navigation action chosen from the loaded sales info and the current user's flags.
 */
package onboarding.studyplan

import androidx.lifecycle.viewModelScope
import action.ActionChannel
import action.createChannel
import analytics.Analytics
import analytics.AnalyticsEvent
import base.BaseViewModel
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.lesson.lesson_content.LessonArguments
import com.belriria.student.model.billing.sales.SalesInfo
import com.belriria.student.model.billing.sales.SalesMode
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.core.TargetLanguage
import crash.CrashReporter
import eventbus.EventBus
import eventbus.EventBusEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import source.LessonSource
import levelinfo.LevelInfo
import level.CurrentLevelMapper
import levels.LanguageLevels
import resources.ResourceProvider
import subscription.SubscriptionRepository
import user.repository.UserRepository

/**
 * The repositories, auth and several state flows are internal rather than private, so other code
 * in the same module can read or write them.
 */
class StudyPlanViewModelImpl(
    crashlytics: CrashReporter,
    userRepository: UserRepository,
    internal val subscriptionRepository: SubscriptionRepository,
    private val analytics: Analytics,
    private val resourceProvider: ResourceProvider,
    private val eventBus: EventBus,
    internal val auth: StudyPlanAuth,
) : BaseViewModel(crashlytics, userRepository), StudyPlanViewModel {

    /**
     * Holds the lesson type passed to selectLessonType. It stays null until the first call, and
     * any later value is ignored because of firstArgument.
     */
    private val argument = MutableStateFlow<LessonType?>(null)

    // Only the first selected lesson type is handled
    private val firstArgument = argument.filterNotNull().take(1)

    /**
     * One-shot navigation and reset actions for the screen to consume.
     */
    override val actions: ActionChannel<StudyPlanAction> = createChannel()

    /**
     * Set to true by showLoading; hideLoading and every ActionResult event from the event bus set
     * it back to false.
     */
    private val _isAnimationFinished = MutableStateFlow(false)
    override val isAnimationFinished: StateFlow<Boolean> = _isAnimationFinished.asStateFlow()

    /**
     * Null until a level is assigned. Header, content and footer drop null levels, so they keep
     * their initial values until a level arrives.
     */
    internal val currentLevelState = MutableStateFlow<CurrentLevelMapper?>(null)
    private val currentLevel = currentLevelState.asStateFlow()

    internal val levelInfoState = MutableStateFlow<LevelInfo?>(null)
    private val levelInfo = levelInfoState.asStateFlow()

    override val studyPlanHeader: StateFlow<StudyPlanHeader>

    override val studyPlanContent: StateFlow<StudyPlanContent>

    /**
     * Null unless sales info has been set. onStartStudyButtonClicked reads its current value, and
     * null there means no sales screen is opened.
     */
    internal val salesInfo = MutableStateFlow<SalesInfo?>(null)
    override val studyPlanFooter: StateFlow<StudyPlanFooter>

    override val studyPlanTitle: StateFlow<StudyPlanTitle>

    /**
     * Emits only when the flag changes. A user with no target language produces no value, so every
     * combine that uses this flow waits.
     */
    private val isSpecialCourse =
        userRepository.observeUser(100L)
            .mapNotNull { user -> user?.targetLanguage?.isSpecialCourse }
            .filterNotNull()
            .distinctUntilChanged()

    private val isKidsCourse =
        userRepository.observeUser(100L)
            .mapNotNull { user -> user?.targetLanguage?.isKidsCourse }
            .filterNotNull()
            .distinctUntilChanged()

    init {
        // Stays at false/false until both course flags have emitted at least once.
        studyPlanTitle =
            kotlinx.coroutines.flow.combine(isSpecialCourse, isKidsCourse, { isSpecial, isKids ->
                StudyPlanTitle(
                    forSpecialCourse = isSpecial,
                    isForKidsCourse = isKids
                )
            }).stateIn(viewModelScope, sharingStarted, StudyPlanTitle(forSpecialCourse = false, isForKidsCourse = false))

        // Emits only after all four sources have a value; header text and level need both the
        // level and its info.
        studyPlanHeader = kotlinx.coroutines.flow.combine(
            isSpecialCourse,
            isKidsCourse,
            currentLevel.filterNotNull(),
            levelInfo.filterNotNull()
        ) { isSpecial, isKids, level, levelInfo ->
            val title = if (isSpecial && !isKids) {
                resourceProvider.getString(R.string.special_course_title)
            } else {
                levelInfo.name
            }
            StudyPlanHeader(
                isSpecial = isSpecial,
                isKids = isKids,
                titleRes = title,
                level = when {
                    isKids -> CurrentLevelMapper.LEVEL_MINUS_1
                    isSpecial -> CurrentLevelMapper.LEVEL_4
                    else -> level
                }
            )
        }.stateIn(
            viewModelScope,
            sharingStarted,
            StudyPlanHeader(
                isSpecial = false,
                isKids = false,
                titleRes = "",
                level = null
            )
        )

        studyPlanContent = kotlinx.coroutines.flow.combine(
            isSpecialCourse,
            currentLevel.filterNotNull()
        ) { isSpecial, level ->
            when (level) {
                CurrentLevelMapper.LEVEL_MINUS_1 -> studyPlanContentForKids
                else -> when (isSpecial) {
                    true -> studyPlanContentForCourse
                    else -> studyPlanContentForLanguage
                }
            }
        }.stateIn(
            viewModelScope,
            sharingStarted,
            studyPlanContentForLanguage
        )

        studyPlanFooter =
            userRepository.observeUser(100L)
                .filterNotNull()
                .map { user -> user.targetLanguage }
                .filterNotNull()
                .combine(currentLevel.filterNotNull()) { targetLanguage, level ->
                    StudyPlanFooter(
                        selectedLevel = when {
                            // For a special course above the kids level, the level is replaced by
                            // the module in the LanguageLevels entry whose languageCode matches
                            // the target language code and whose module level equals level.level.
                            // Both first calls throw NoSuchElementException if nothing matches.
                            targetLanguage.isSpecialCourse && level != CurrentLevelMapper.LEVEL_MINUS_1 ->
                                LanguageLevels.entries.first { languageLevel -> languageLevel.languageCode == targetLanguage.code }
                                    .modules.first { module -> module.level == level.level }

                            else -> level
                        },
                        targetLanguage = targetLanguage
                    )
                }.stateIn(
                    viewModelScope,
                    sharingStarted,
                    StudyPlanFooter(
                        selectedLevel = CurrentLevelMapper.LEVEL_0,
                        targetLanguage = TargetLanguage(LanguageRes.EN, emptyList(), true)
                    )
                )

        viewModelScope.launch {
            // Any action result resets the animation flag, so the loading state ends whenever a
            // result is published.
            eventBus.subscribe(EventBusEvent.ActionResult::class) {
                _isAnimationFinished.value = false
            }
        }
        viewModelScope.launch {
            // The user is read once, so sales info is requested only if the user is not pro at
            // view model start.
            val user = userRepository.getCurrentUser()
            if (!user.isPro) {
                viewModelScope.launch {
                    salesInfoCoroutine()
                }
            }
        }
        viewModelScope.launch {
            // Because of take(1), this body runs at most once, for the first lesson type selected.
            firstArgument.collect {
                val user = userRepository.getCurrentUser()
                val onboardingLessonId = user.onboardingLessonId

                delay(300)

                when (it) {
                    LessonType.ONBOARDING_LESSON -> {
                        // With no onboarding lesson id, no lesson is opened. Control goes straight
                        // to onLessonFinished(null), which reloads level data without setting a
                        // level.
                        if (onboardingLessonId == null) {
                            onLessonFinished(null)
                        } else {
                            // Started and opened events are tracked together before the lesson is
                            // opened, using the same id, type and source.
                            analytics.track(
                                arrayOf<AnalyticsEvent>(
                                    AnalyticsEvent.LessonStarted(
                                        lessonId = onboardingLessonId,
                                        type = LessonType.ONBOARDING_LESSON,
                                        source = LessonSource.ONBOARDING
                                    ),
                                    AnalyticsEvent.LessonOpened(
                                        lessonId = onboardingLessonId,
                                        type = LessonType.ONBOARDING_LESSON,
                                        source = LessonSource.ONBOARDING
                                    )
                                ),
                                false
                            )


                            actions.send(
                                StudyPlanAction.OpenLesson(
                                    LessonArguments(
                                        id = onboardingLessonId,
                                        type = LessonType.ONBOARDING_LESSON
                                    )
                                )
                            )
                        }
                    }
                    LessonType.PLACEMENT_TEST -> {
                        analytics.track(
                            arrayOf<AnalyticsEvent>(
                                AnalyticsEvent.LessonStarted(
                                    type = LessonType.PLACEMENT_TEST,
                                    source = LessonSource.ONBOARDING
                                ),
                                AnalyticsEvent.LessonOpened(
                                    type = LessonType.PLACEMENT_TEST,
                                    source = LessonSource.ONBOARDING
                                )
                            ),
                            false
                        )

                        actions.send(
                            StudyPlanAction.OpenPlacementTest(
                                LessonArguments(
                                    type = LessonType.PLACEMENT_TEST
                                )
                            )
                        )
                    }
                    else -> {
                        // Any other lesson type throws inside the collecting coroutine, which ends
                        // the collection.
                        throw IllegalArgumentException("Invalid intro lesson type: $it")
                    }
                }
            }
        }
    }

    override fun onSalesClosed() {
        viewModelScope.launch {
            // After sales closes, unknown time travellers go back to onboarding and all other
            // users go home.
            val user = auth.getCurrentUser()
            if (user.isUnknownTimeTraveller) {
                actions.send(StudyPlanAction.Onboarding)
            } else {
                actions.send(StudyPlanAction.Home)
            }
        }
    }

    override fun selectLessonType(lessonType: LessonType) {
        argument.value = lessonType
    }

    /**
     * titleResId is the level set for the user (a failed update is retried with the same level); the
     * level state and its info then follow the user's level (currentLevelInfoCoroutine).
     */
    override fun onLessonFinished(titleResId: Int?) {
        viewModelScope.launch {
            if (titleResId != null) {
                // collect() runs the level update flow to completion, so level data is reloaded
                // only after the update and any error handling have finished.
                processErrors(auth.setLevel(titleResId), UpdateUserLevelErrorHandler(this@StudyPlanViewModelImpl, titleResId)).collect()
            }

            // This is launched in viewModelScope rather than as a child of the current coroutine,
            // so it runs as a separate job once the update has been awaited.
            viewModelScope.launch {
                currentLevelInfoCoroutine()
            }
        }
    }

    override fun showLoading() {
        _isAnimationFinished.value = true
    }

    override fun hideLoading() {
        _isAnimationFinished.value = false
        // Besides clearing the flag, this tells the screen to reset through the action channel.
        actions.send(StudyPlanAction.Reset)
    }

    override fun clearErrors() {
        // Clearing errors navigates home instead of retrying.
        actions.send(StudyPlanAction.Home)
    }

    override fun onStartStudyButtonClicked() {
        viewModelScope.launch {
            // salesInfo is a StateFlow, so first() returns its current value immediately, possibly
            // null, without waiting for sales to load.
            val currentSales = salesInfo.first()
            analytics.track(
                AnalyticsEvent.StudyPlan(
                    action = AnalyticsEvent.StudyPlan.Action.STUDY_PLAN_CONTINUE
                )
            )

            val user = auth.getCurrentUser()
            // Loaded sales info wins. For example, an unknown time traveller with sales info still
            // gets Sales. Without sales info, an unknown user who is not an organization member
            // gets Onboarding, and everyone else gets Home.
            actions.send(
                if (currentSales != null) {
                    StudyPlanAction.Sales(SalesMode.Preloaded(currentSales))
                } else if (user.isUnknownTimeTraveller && !user.isOrganizationMember) {
                    StudyPlanAction.Onboarding
                } else {
                    StudyPlanAction.Home
                }
            )
        }
    }
}
