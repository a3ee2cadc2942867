/*
 * The profile tab wires each button to a view model call or a navigation in onCreateView, through
 * a hand-built ProfileBinding. onViewCreated starts one coroutine for ProfileActionsSubscriber,
 * which receives this fragment, and another that launches one collector per state flow, each
 * writing into the binding. The binding exists only from onCreateView to onDestroyView, and
 * binding() throws outside that span. Start and stop are forwarded to the view model.
 */
package com.belriria.student.feature.dashboard.profile

import app.callbacks2.ClickDispatcher
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import app.profile.actions.ProfileActionsSubscriber
import app.profile.actions.ProfileView
import app.stream.TimerVisibility
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import com.skydoves.balloon.Balloon
import extensions.observe
import items.HeaderItem
import kotlinx.coroutines.launch
import userinfo.SuspendedAnimationRunner
import userinfo.startLevelProgressAnimation

/**
 * The dashboard's profile tab: the user's language and level (each opens its chooser), the level's
 * progress, the review button, the features still missing, settings and the store.
 */
class ProfileFragment : BaseFragment() {
    override lateinit var viewModel: ProfileView
    /**
     * Null before onCreateView and after onDestroyView.
     */
    private var binding: ProfileBinding? = null
    /**
     * One runner per fragment instance, passed to every level-up animation started below.
     */
    val suspendedAnimationRunner = SuspendedAnimationRunner()

    fun profileView(): ProfileView = viewModel
    /**
     * Throws when no view exists.
     */
    fun binding(): ProfileBinding = binding!!

    /** The tooltip that points the user at the settings. */
    fun infoBalloon(): Balloon = Balloon.Builder(requireContext())
        .setText(getString(R.string.profile_settings_tooltip))
        .setLifecycleOwner(viewLifecycleOwner)
        .build()

    /** Asks with [message]; OK runs [onConfirm]. */
    fun showDialog(message: Int, onConfirm: () -> Any?) {
        // Cancel only closes the dialog, and onConfirm's result is ignored.
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Every field of ProfileBinding is looked up here, so a missing id in fragment_profile
        // fails at once.
        val binding = ProfileBinding(inflater.inflate(R.layout.fragment_profile, container, false))
        this.binding = binding
        // Opens the language chooser, then hides the keyboard.
        binding.language.setOnClickListener {
            viewModel.showLanguageSelection()
            viewModel.hideKeyboard()
        }
        binding.level.setOnClickListener(ClickDispatcher(this, 3))
        binding.leaveReview.setOnClickListener { viewModel.showCompletionMessage() }
        binding.leaderboard.setOnClickListener { viewModel.onResume() }
        binding.certificates.setOnClickListener { viewModel.hideProgress() }
        binding.settings.setOnClickListener { viewModel.showSettings() }
        binding.store.setOnClickListener { viewModel.showRetryDialog() }
        binding.streak.setOnClickListener { findNavController().navigate(R.id.action_profileFragment_to_streakCalendarFragment) }
        binding.scroll.setOnScrollChangeListener { view, _, _, _, _ -> viewModel.setLoading(!view.canScrollVertically(1)) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = binding()
        // The action subscriber runs in its own observe block, apart from the state collectors
        // below.
        observe { with(ProfileActionsSubscriber(this@ProfileFragment)) { subscribe() } }
        observe {
            // A null title leaves the previous text in place.
            launch { viewModel.currentLanguage.collect { item -> item.title?.let { binding.language.setText(it) } } }
            launch {
                viewModel.currentLevel.collect { item ->
                    binding.level.text = listOfNotNull(item.title, (item as? HeaderItem)?.subtitle).joinToString(" ")
                    binding.level.setCompoundDrawablesRelativeWithIntrinsicBounds((item as? HeaderItem)?.iconRes ?: 0, 0, 0, 0)
                }
            }
            launch {
                // Each user drives both the streak text and the level bar. A levelUpRatio of 0.374
                // rounds to 37, and a null user or level gives 0.
                viewModel.user.collect {
                    val days = it?.streak ?: 0
                    // Only exactly one day uses the singular string; a null user counts as 0 days
                    // and gets the plural.
                    binding.streak.text = getString(if (days == 1) R.string.day else R.string.days, days)
                    // The level bar shows how far through the level the user is (the level-up animation below moves it too).
                    binding.userInfoHeaderView.progress = Math.round((it?.level?.levelUpRatio ?: 0f) * 100)
                }
            }
            // The level row is clickable only while the view model allows the chooser.
            launch { viewModel.isLevelChooserVisible.collect { binding.level.isEnabled = it } }
            // GONE rather than INVISIBLE, so the hidden row takes no space.
            launch { viewModel.showMissingFeatures.collect { binding.missingFeatures.visibility = if (it) View.VISIBLE else View.GONE } }
            launch {
                viewModel.leaveReviewButtonVisibility.collect {
                    // Any value other than SHOW hides the button.
                    binding.leaveReview.visibility = if (it == TimerVisibility.SHOW) View.VISIBLE else View.GONE
                }
            }
            launch {
                // A level gained since the screen was last left: the old level fades out, the new one in.
                viewModel.showOldLevel.collect { levelledUp ->
                    if (levelledUp) binding.userInfoHeaderView.startLevelProgressAnimation(
                        0f, true, suspendedAnimationRunner, viewModel::onLevelTextViewFadeOut, viewModel::onLevelTextViewFadeIn, 0f, binding.level,
                    ) {}
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    override fun onStop() {
        // The view model is told before the fragment's own stop work runs.
        viewModel.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // Cleared before super, so binding() throws for anything that runs afterwards.
        binding = null
        super.onDestroyView()
    }

    /** The views of fragment_profile. */
    class ProfileBinding(val root: View) {
        /**
         * All lookups happen once, when the binding is built, so a missing id fails in
         * onCreateView rather than on first use.
         */
        val scroll: View = root.requireViewById<View>(R.id.profile_scroll)
        val balloonAnchorLayout: ViewGroup = root.requireViewById<ViewGroup>(R.id.balloon_anchor_layout)
        val userInfoHeaderView: ProgressBar = root.requireViewById<ProgressBar>(R.id.user_info_header_view)
        val language: TextView = root.requireViewById<TextView>(R.id.profile_language)
        val level: TextView = root.requireViewById<TextView>(R.id.profile_level)
        val leaveReview: View = root.requireViewById<View>(R.id.profile_leave_review)
        val missingFeatures: View = root.requireViewById<View>(R.id.profile_missing_features)
        val leaderboard: View = root.requireViewById<View>(R.id.profile_leaderboard)
        val certificates: View = root.requireViewById<View>(R.id.profile_certificates)
        val settings: View = root.requireViewById<View>(R.id.profile_settings)
        val store: View = root.requireViewById<View>(R.id.profile_store)
        val streak: TextView = root.requireViewById<TextView>(R.id.profile_streak)
    }
}
