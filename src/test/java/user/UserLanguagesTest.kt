/*
 * Checks the catalogue functions directly, without Robolectric. targetLanguagesFor lists target
 * languages for a source language code and three membership flags. resolveTargetLanguage maps a
 * code and a level to a course or a parent language, returns null for some inputs and throws for
 * an unknown code.
 */
package user

import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.user.User
import com.belriria.student.model.user.createDefaultUser
import com.belriria.student.model.user.isKidsUser
import com.belriria.student.model.user.resolveTargetLanguage
import com.belriria.student.model.user.targetLanguagesFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** A67: the language and course catalogue. */
class UserLanguagesTest {

    @Test
    fun catalogueDependsOnMembershipAndSourceLanguage() {
        // codes keeps only each entry's parentLanguageRes, and every flag defaults to false.
        fun codes(source: String, pa: Boolean = false, dkt: Boolean = false, neptun: Boolean = false) =
            targetLanguagesFor(source, pa, dkt, neptun).map { it.parentLanguageRes }
        // A hu learner with pa and dkt gets exactly these four languages, in this order.
        assertEquals(listOf(LanguageRes.EN, LanguageRes.DE, LanguageRes.ES, LanguageRes.FR), codes("hu", pa = true, dkt = true))
        assertEquals(LanguageRes.HU, codes("en", dkt = true).last())
        // For en, setting dkt and neptun gives the same list as no flags.
        assertEquals(codes("en"), codes("en", dkt = true, neptun = true))
        assertEquals(LanguageRes.DE, codes("hu")[1])
        assertEquals(LanguageRes.ES, codes("en")[1])
    }

    @Test
    fun codesResolveToCoursesBeforeLanguages() {
        val it = resolveTargetLanguage(false, false, false, CourseRes.EN_SP_IT.code, 2)!!
        assertEquals(CourseRes.EN_SP_IT, it.course!!.courseRes)
        assertTrue(it.isSpecialCourse)
        // A null code with level -1 resolves to the EN_KIDS course, but with level 0 it resolves
        // to nothing.
        assertEquals(CourseRes.EN_KIDS, resolveTargetLanguage(false, false, false, null, -1)!!.course!!.courseRes)
        assertNull(resolveTargetLanguage(false, false, false, null, 0))
        assertEquals(LanguageRes.FR, resolveTargetLanguage(false, false, false, "fr", 0)!!.parentLanguageRes)
        // The unknown code xx throws instead of returning null.
        assertTrue(runCatching { resolveTargetLanguage(false, false, false, "xx", 0) }.isFailure)
        assertFalse(User.createDefaultUser().isKidsUser())
    }
}
