package level

import com.belriria.student.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The levels a user can be on: LEVEL_MINUS_1 is the kids course, LEVEL_0 a beginner. [iconRes] is the
 * level's icon, where it has one.
 */
enum class CurrentLevelMapper(override val level: Int, val iconRes: Int? = null) : n9.Level {
    LEVEL_MINUS_1(-1, R.drawable.ic_level_minus_1),
    LEVEL_0(0, R.drawable.ic_level_0),
    LEVEL_1(1, R.drawable.ic_level_1),
    LEVEL_2(2, R.drawable.ic_level_2),
    LEVEL_3(3, R.drawable.ic_level_3),
    LEVEL_4(4, R.drawable.ic_level_4),
    LEVEL_5(5, R.drawable.ic_level_5),
    LEVEL_6(6, R.drawable.ic_level_6),
    LEVEL_7(7, R.drawable.ic_level_7),
    LEVEL_8(8, R.drawable.ic_level_8),
    LEVEL_9(9, R.drawable.ic_level_9);

    companion object {
        /** Every level, in order. */
        val allLevelsFlow: Flow<List<CurrentLevelMapper>> = flowOf(entries)

        /** The entry of [level]; throws for a level that has none. */
        fun fromLevel(level: Int): CurrentLevelMapper =
            entries.firstOrNull { it.level == level } ?: throw IllegalArgumentException("No level $level")
    }
}
