package app.profile.actions

import com.belriria.student.R
import com.belriria.student.model.core.TargetLanguage

/** The icon of the profile's language row. */
val TargetLanguage.selectedIconRes: Int get() = R.drawable.ic_language_selected
