package items

import com.belriria.student.model.core.TargetLanguage
import n9.ItemState

/** A row of the profile's header (not the chooser lists' n9 rows): shimmers while [isFirstLoading]; [title] is its text (a string id or a text). */
sealed interface ProfileItem<T> {
    val state: ItemState
    val isFirstLoading: Boolean
    val title: T?
}

/** The language row: the language's icon and name. */
data class ChoiceItem(
    override val state: ItemState,
    val selectedIconRes: Int?,
    override val isFirstLoading: Boolean,
    val nameResId: Int?,
    val targetLanguage: TargetLanguage,
) : ProfileItem<Int> {
    override val title: Int? get() = nameResId
}

/** The level row: the level's number and name and its icon. */
data class HeaderItem(
    override val state: ItemState,
    override val title: String? = null,
    val subtitle: String? = null,
    override val isFirstLoading: Boolean = true,
    val level: Int? = null,
    val iconRes: Int,
) : ProfileItem<String>
