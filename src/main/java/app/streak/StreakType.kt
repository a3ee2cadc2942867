/*
 * Bundles the background, mask, professor, flame, text and text-colour resources of each streak
 * widget look, so a view sets them all from one value.
 */
package app.streak

import com.belriria.student.R

/** The look of the streak widget: today learned (active), not yet learned (pending), or no streak. */
enum class StreakType(
    val bgDrawableRes: Int,
    val maskDrawableRes: Int,
    val professorDrawableRes: Int,
    val flameDrawableRes: Int,
    val descriptionStringRes: Int,
    val descriptionColorRes: Int,
) {
    /**
     * Mask and professor drawables are the same in all three looks; background, text and colour
     * differ in each.
     */
    ACTIVE_STREAK(
        R.drawable.streak_widget_bg_active, R.drawable.streak_widget_mask, R.drawable.streak_widget_professor,
        R.drawable.streak_widget_flame_active, R.string.streak_widget_active, R.color.streak_widget_active,
    ),
    /**
     * Shares the active flame but has its own background, text and colour.
     */
    PENDING_STREAK(
        R.drawable.streak_widget_bg_pending, R.drawable.streak_widget_mask, R.drawable.streak_widget_professor,
        R.drawable.streak_widget_flame_active, R.string.streak_widget_pending, R.color.streak_widget_pending,
    ),
    /**
     * The only look with the inactive flame.
     */
    INACTIVE_STREAK(
        R.drawable.streak_widget_bg_inactive, R.drawable.streak_widget_mask, R.drawable.streak_widget_professor,
        R.drawable.streak_widget_flame_inactive, R.string.streak_widget_inactive, R.color.streak_widget_inactive,
    ),
}
