package com.belriria.student.feature.dashboard.learning.lesson.streak.model

import java.io.Serializable
import streakui.StreakDayStatus

/**
 * One page of the user's streak calendar: whole weeks of days, the oldest first. Page 0 (gap 0) ends with
 * the current week; [hasPreviousPage] says whether an older page has learning in it, [hasNextPage] whether
 * a newer page exists.
 */
data class EarnedStreak(
    val currentStreak: Int,
    val days: List<StreakDayItem>,
    val subTitle: String?,
    val description: String?,
    val hasPreviousPage: Boolean,
    val hasNextPage: Boolean,
) : Serializable

/** What a streak row shows: a day, or a spacer before the first day of a group. */
sealed interface StreakItem

/** [dayIndex] counts days since 1970-01-01 (UTC); [milestone] is the title of a milestone reached that day. */
data class StreakDayItem(
    val dayIndex: Int,
    val date: String,
    val status: StreakDayStatus,
    val milestone: String?,
) : StreakItem, Serializable

data class StreakSpacerItem(val dayIndex: Int) : StreakItem

data class StreakMilestone(val title: String, val day: StreakDayItem)
