/*
 * Builds the RemoteViews for a streak widget from a StreakType, a streak length and a layout id.
 * The type supplies every drawable, string and color resource. A tap on the background opens the
 * app's launch activity, or the onboarding screen if the package has no launch intent.
 */
package app.widget.streak

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import app.streak.StreakType
import com.belriria.student.R
import com.belriria.student.feature.onboarding.OnboardingActivity

internal object StreakWidgetViews {
    fun createRemoteViews(context: Context, type: StreakType, streakLength: Int, @LayoutRes layoutId: Int): RemoteViews {
        return RemoteViews(context.packageName, layoutId).apply {
            setInt(R.id.streak_widget_background, "setBackgroundResource", type.bgDrawableRes)
            setImageViewResource(R.id.streak_widget_animation_mask, type.maskDrawableRes)
            setImageViewResource(R.id.streak_widget_professor, type.professorDrawableRes)
            setImageViewResource(R.id.streak_widget_flame, type.flameDrawableRes)
            // A length of 1 or less, including 0, selects the singular string. Both strings
            // receive the length as a format argument.
            setTextViewText(R.id.streak_widget_length, context.getString(if (streakLength <= 1) R.string.day else R.string.days, streakLength))
            setTextViewText(R.id.streak_widget_description, context.getString(type.descriptionStringRes))
            setTextColor(R.id.streak_widget_description, ContextCompat.getColor(context, type.descriptionColorRes))
            // Both branches set the same five views explicitly, so visibility never depends on
            // layout defaults. Inactive streaks hide the count, description and mask, and show the
            // continue view with the description text.
            if (type == StreakType.INACTIVE_STREAK) {
                setTextViewText(R.id.continue_streak, context.getString(type.descriptionStringRes))
                setViewVisibility(R.id.continue_streak, View.VISIBLE)
                setViewVisibility(R.id.continue_streak_bg, View.VISIBLE)
                setViewVisibility(R.id.streak_widget_length, View.GONE)
                setViewVisibility(R.id.streak_widget_description, View.GONE)
                setViewVisibility(R.id.streak_widget_animation_mask, View.GONE)
            } else {
                setViewVisibility(R.id.continue_streak, View.GONE)
                setViewVisibility(R.id.continue_streak_bg, View.GONE)
                setViewVisibility(R.id.streak_widget_animation_mask, View.VISIBLE)
                setViewVisibility(R.id.streak_widget_length, View.VISIBLE)
                setViewVisibility(R.id.streak_widget_description, View.VISIBLE)
            }
            // The new-task flags go only on the fallback intent, since it is started from a widget
            // rather than an activity.
            val intentApp =
                context.packageManager.getLaunchIntentForPackage(context.packageName) ?: Intent(
                    context,
                    OnboardingActivity::class.java
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                }

            // Request code 0 with FLAG_UPDATE_CURRENT makes every widget built here share one
            // PendingIntent, updated to the latest intent. FLAG_IMMUTABLE stops the sender from
            // filling in the intent.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                intentApp,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            setOnClickPendingIntent(
                R.id.streak_widget_background,
                pendingIntent
            )
        }
    }
}
