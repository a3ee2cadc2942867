package items

import com.belriria.student.model.core.CourseRes
import level.CurrentLevelMapper

/** The modules of a special course, one a level, each with its icon. */
enum class LanguageModules(val languageCode: String, val modules: List<LanguageModule>) {
    EN_SP(CourseRes.EN_SP.code),
    EN_SP_BUSINESS(CourseRes.EN_SP_BUSINESS.code),
    EN_SP_MEDICAL(CourseRes.EN_SP_MEDICAL.code),
    EN_SP_LEGAL(CourseRes.EN_SP_LEGAL.code),
    EN_SP_ACADEMY(CourseRes.EN_SP_ACADEMY.code),
    EN_SP_TOURISM(CourseRes.EN_SP_TOURISM.code),
    EN_SP_IT(CourseRes.EN_SP_IT.code),
    EN_SP_TECHNICAL(CourseRes.EN_SP_TECHNICAL.code),
    EN_SP_CATERING(CourseRes.EN_SP_CATERING.code),
    EN_SP_ENGINEERING(CourseRes.EN_SP_ENGINEERING.code),
    EN_SP_VETERINARY(CourseRes.EN_SP_VETERINARY.code),
    EN_PA(CourseRes.EN_PA.code);

    /** A special course's modules follow the general levels from 0 up. */
    constructor(languageCode: String) : this(
        languageCode, CurrentLevelMapper.entries.filter { it.level >= 0 }.map { LanguageModule(it.level, it.iconRes!!) },
    )
}

data class LanguageModule(val level: Int, val iconRes: Int)
