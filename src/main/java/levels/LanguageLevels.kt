package levels

import com.belriria.student.model.core.CourseRes
import n9.Level

/** A module of a special course: it stands at [level] of the general course. */
data class LanguageModule(override val level: Int) : Level

/** The special courses' modules, by course code: each has a module for the general course's levels 0 to 9. */
enum class LanguageLevels(val languageCode: String, val modules: List<LanguageModule>) {
    EN_SP(CourseRes.EN_SP),
    EN_SP_BUSINESS(CourseRes.EN_SP_BUSINESS),
    EN_SP_MEDICAL(CourseRes.EN_SP_MEDICAL),
    EN_SP_LEGAL(CourseRes.EN_SP_LEGAL),
    EN_SP_ACADEMY(CourseRes.EN_SP_ACADEMY),
    EN_SP_TOURISM(CourseRes.EN_SP_TOURISM),
    EN_SP_IT(CourseRes.EN_SP_IT),
    EN_SP_TECHNICAL(CourseRes.EN_SP_TECHNICAL),
    EN_SP_CATERING(CourseRes.EN_SP_CATERING),
    EN_SP_ENGINEERING(CourseRes.EN_SP_ENGINEERING),
    EN_SP_VETERINARY(CourseRes.EN_SP_VETERINARY),
    EN_PA(CourseRes.EN_PA);

    constructor(course: CourseRes) : this(course.code, (0..9).map { LanguageModule(it) })
}
