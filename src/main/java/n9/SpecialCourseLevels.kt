/*
 * For each special course, by its course code, the general-course levels a learner can start from.
 * The modules are CurrentLevelMapper entries, so each carries its level number and icon. There is
 * no entry for plain EN_SP, which LanguageLevels does list.
 */
package n9

import com.belriria.student.model.core.CourseRes
import level.CurrentLevelMapper

/** The levels a special course starts from: its modules build on intermediate English. */
enum class SpecialCourseLevels(val languageCode: String, val modules: List<Level>) {
    /**
     * The only course here with three starting levels: it adds level 2 below the 4 and 6 that
     * every other entry offers.
     */
    EN_PA(CourseRes.EN_PA.code, listOf(CurrentLevelMapper.LEVEL_2, CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_BUSINESS(CourseRes.EN_SP_BUSINESS.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_MEDICAL(CourseRes.EN_SP_MEDICAL.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_LEGAL(CourseRes.EN_SP_LEGAL.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_ACADEMY(CourseRes.EN_SP_ACADEMY.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_TOURISM(CourseRes.EN_SP_TOURISM.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_IT(CourseRes.EN_SP_IT.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_TECHNICAL(CourseRes.EN_SP_TECHNICAL.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_CATERING(CourseRes.EN_SP_CATERING.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_ENGINEERING(CourseRes.EN_SP_ENGINEERING.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
    EN_SP_VETERINARY(CourseRes.EN_SP_VETERINARY.code, listOf(CurrentLevelMapper.LEVEL_4, CurrentLevelMapper.LEVEL_6)),
}
