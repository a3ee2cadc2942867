package app.feature.languagechooser

import com.belriria.student.feature.dashboard.language_chooser.LanguageChooserViewModelImpl

/** Collects the language progress into [viewModel]; errors are handled by [ScreenCallback1]. */
internal suspend fun run(viewModel: LanguageChooserViewModelImpl) {
    // Each emitted value replaces profileProgress. collect suspends until the flow completes or
    // the coroutine is cancelled.
    viewModel.observeWithHandler(viewModel.observeLanguageProgress(), ScreenCallback1(viewModel, 0)).collect {
        viewModel.profileProgress.value = it
    }
}
