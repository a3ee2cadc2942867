/*
 * Hosts a lesson. In onCreate it loads the lesson into the shared view model from the activity
 * arguments and starts collecting its actions. It then inflates the HUD layout and colours the
 * system bars by lesson type. It hides the toolbar on some navigation destinations. It passes the
 * flash card pager's fragment results to the view model, to play audio and to store favourites.
 * Back presses, including the toolbar's navigation button, all go through one dispatcher callback.
 * The destination listener is added in onCreate and removed in onDestroy, before the binding it
 * reads is cleared.
 */
package com.belriria.student.feature.dashboard.learning.lesson

import app.practice.expression_list.MultiActionLambda
import analytics.AnalyticsTracker
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.updateLayoutParams
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.navArgs
import base.BaseActivity
import com.belriria.student.R
import com.belriria.student.model.core.LessonType
import app.databinding.BaseLessonHudBinding
import extensions.overrideTransition
import extensions.setNavigationBarColor
import extensions.setStatusBarColor
import extensions.setupToolbar
import javax.inject.Inject
import keyboard.KeyboardManager
import app.lesson.coroutines.LessonActivityArgs
import app.lesson.coroutines.LessonSharedViewModel
import app.lesson.coroutines.LessonSharedViewModelImpl
import com.belriria.student.feature.dashboard.learning.flash_card.FlashCardsPagerViewModelImpl
import app.lesson.coroutines.SubscribeToActionsCoroutine
import kotlinx.coroutines.flow.filterNotNull
import lifecycle.launchOnLifecycle
import theme.ThemeManager

class LessonActivity : BaseActivity<LessonSharedViewModel>() {

    override lateinit var viewModel: LessonSharedViewModel

    @Inject
    lateinit var themeManager: ThemeManager

    @Inject
    lateinit var keyboardManager: KeyboardManager

    @Inject
    lateinit var analyticsTracker: AnalyticsTracker

    private var currentBinding: BaseLessonHudBinding? = null
    /**
     * Throws if read before setContentView in onCreate or after onDestroy clears the binding.
     */
    val binding get() = currentBinding!!

    private val args by navArgs<LessonActivityArgs>()

    /**
     * The lookup needs the inflated layout, so it stays lazy; its first read at
     * addOnDestinationChangedListener comes after setContentView.
     */
    private val navController: NavController? by lazy {
        findNavController(R.id.lesson_content_container)
    }

    /**
     * Hides the toolbar on the listed destinations and shows it on every other one. For example,
     * reaching finishLessonFragment hides it, and going back to any unlisted destination shows it
     * again.
     */
    private val onDestinationChangedListener =
        NavController.OnDestinationChangedListener { _, destination, _ ->
            binding.toolbar.isGone = destination.id in listOf(
                R.id.loadingFragment,
                R.id.finishLessonFragment,
                R.id.nextLessonFragment,
                R.id.xeropediaFragment,
                R.id.practiceIdiomsFragment,
                R.id.practiceYouthFragment,
                R.id.grammarFragment,
            )
        }

    /**
     * Fades in and out, and pops the back stack up to and including lessonContentContaier.
     */
    val firstNavOptions =
        NavOptions.Builder()
                .setEnterAnim(R.anim.lesson_fade_in)
                .setExitAnim(R.anim.lesson_fade_out)
                .setPopUpTo(R.id.lessonContentContaier, true)
                .build()

    override fun finish() {
        super.finish()
        // The exit animation is set right after super.finish(), so it applies to this closing.
        overrideTransition(R.anim.fade_out, R.anim.wait)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overrideTransition(R.anim.fade_in, R.anim.wait)

        // The lesson is requested before the layout exists, so loading starts as early as
        // possible.
        viewModel.loadLesson(args.lessonArguments)

        launchOnLifecycle {
            subscribeToActions()
        }

        keyboardManager.attach(this)

        currentBinding = DataBindingUtil.setContentView(this, R.layout.base_lesson_hud)
        binding.lifecycleOwner = this
        binding.sharedViewModel = viewModel

        setupToolbar(binding.toolbar)

        // The content container takes the navigation-bar insets as left, bottom and right margins,
        // leaving the top alone. The insets are returned unconsumed so other views still get them.
        // For example, a bottom inset of 48px gives bottomMargin 48. This cast needs the
        // container's parent to be a LinearLayout.
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentContainer) { view, insets ->
            val navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.updateLayoutParams<LinearLayout.LayoutParams> {
                this.leftMargin = navigationInsets.left
                this.bottomMargin = navigationInsets.bottom
                this.rightMargin = navigationInsets.right
            }
            insets
        }

        val lessonType = args.lessonArguments.lessonType
        // Chat bot and AI chat bot lessons get chat_bot_primary, and every other type gets
        // main_background; subscribeLessonTypeChangeAction uses the same choice later.
        val backgroundColorRes = when (lessonType) {
            LessonType.CHAT_BOT, LessonType.AI_CHAT_BOT -> R.color.chat_bot_primary
            else -> R.color.main_background
        }

        setStatusBarColor(backgroundColorRes)
        setNavigationBarColor(R.color.dark_mode_surface)

        // Sends the toolbar button through the back dispatcher, so it reaches the same callback as
        // a system back press.
        binding.toolbar.setNavigationOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        binding.toolbar.setOnMenuItemClickListener {
            when(it.itemId) {
                R.id.menu_report -> {
                    viewModel.reportLesson()
                    true
                }
                R.id.menu_lesson -> {
                    viewModel.openLessonMenu()
                    true
                }
                else -> false
            }
        }

        launchOnLifecycle {
            subscribeLessonTypeChangeAction()
        }

        // Uses a safe call because the property is typed as nullable.
        navController?.addOnDestinationChangedListener(onDestinationChangedListener)

        // An expression lesson's flash cards (their pager is a destination of the graph): each card shown plays its
        // expression, and their end hands the player the stars, which goes on with the lesson.
        supportFragmentManager.setFragmentResultListener("FLASH_CARDS_PAGER_CURRENT_ITEM_KEY", this) { _, result ->
            val id = result.getLong("FLASH_CARDS_PAGER_CURRENT_ITEM")
            (viewModel as LessonSharedViewModelImpl).currentLessonState().value?.expressions?.find { it.id == id }
                ?.let(viewModel::playExpressionAudio)
        }
        // The state is read type-safely with BundleCompat. If it is missing or of another type,
        // the result is null and nothing reaches the view model.
        supportFragmentManager.setFragmentResultListener("FLASH_CARDS_PAGER_REQUEST_KEY", this) { _, result ->
            BundleCompat.getParcelable(result, "FLASH_CARDS_PAGER_FINISHED", FlashCardsPagerViewModelImpl.ExpressionsFavouriteState::class.java)
                ?.let(viewModel::setExpressionsFavouriteState)
        }

        // Tied to this activity's lifecycle, this callback is enabled while the activity is
        // started, so it takes the place of the default back handling.
        onBackPressedDispatcher.addCallback(this) {
            MultiActionLambda(this@LessonActivity, 7).invoke(this)
        }
    }

    override fun onDestroy() {
        // Removed before the binding is cleared, since the listener reads binding.toolbar.
        navController?.removeOnDestinationChangedListener(onDestinationChangedListener)
        currentBinding = null
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    /** Follows the player's actions: navigation, dialogs, the banner, finishing. */
    private suspend fun subscribeToActions() = SubscribeToActionsCoroutine(this)()

    /** The status bar follows the lesson's type when it changes while the lesson plays. */
    private suspend fun subscribeLessonTypeChangeAction() = viewModel.observeLessonType().filterNotNull().collect { type ->
        setStatusBarColor(if (type == LessonType.CHAT_BOT || type == LessonType.AI_CHAT_BOT) R.color.chat_bot_primary else R.color.main_background)
    }

    companion object {
        const val NO_VALUE = 0
    }
}
