/*
 * Mirrors the view model's switch items onto two fixed switches and sends switch changes and the
 * Save click back. The Save button is disabled while loading, and actions are handled by the
 * shared subscriber coroutine launched first.
 */
package com.belriria.student.feature.dashboard.settings.consent_settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import app.consent.settings.ConsentModeSettingsViewModel
import app.consent.settings.SubscribeToActionsCoroutine
import com.belriria.student.R
import com.belriria.student.architecture.base.BaseFragment
import extensions.observe
import kotlinx.coroutines.launch
import settingslist.SwitchSettingsItem

/** The analytical and marketing consents, each a switch; Save stores them and goes back. */
class ConsentModeSettingsFragment : BaseFragment() {
    override lateinit var viewModel: ConsentModeSettingsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_consent_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val analytical = view.requireViewById<CompoundButton>(R.id.consent_analytical)
        val marketing = view.requireViewById<CompoundButton>(R.id.consent_marketing)
        val save = view.requireViewById<View>(R.id.consent_save)
        save.setOnClickListener { viewModel.onSaveButtonClicked() }
        observe {
            launch(block = SubscribeToActionsCoroutine(this@ConsentModeSettingsFragment))
            launch { viewModel.isLoading.collect { save.isEnabled = !it } }
            launch {
                viewModel.items.collect { items ->
                    items.filterIsInstance<SwitchSettingsItem>().forEach { item ->
                        val switch = if (item is SwitchSettingsItem.Analytical) analytical else marketing
                        // The listener is removed before isChecked is set, so copying the view
                        // model's state isn't reported back to it as a user change.
                        switch.setOnCheckedChangeListener(null)
                        switch.isChecked = item.isChecked
                        // The new listener captures this emission's item, so later changes report
                        // the latest item.
                        switch.setOnCheckedChangeListener { _, checked -> viewModel.onItemSwitchStateChanged(item, checked) }
                    }
                }
            }
        }
    }
}
