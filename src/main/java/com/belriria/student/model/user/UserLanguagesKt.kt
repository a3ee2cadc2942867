/*
 * Holds the fixed catalogue of target languages and courses and turns a language or course code
 * into a TargetLanguage for a user. targetLanguagesFor picks the list from the membership flags,
 * then the source language code. resolveTargetLanguage searches that list first by course code,
 * then by language code, and sets the matched course on a copy. It also builds a default User.
 */
package com.belriria.student.model.user

import com.belriria.student.model.core.Course
import com.belriria.student.model.core.CourseRes
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.SourceLanguage
import com.belriria.student.model.core.TargetLanguage

import level.CurrentLevelMapper

const val ZERO = 0

/**
 * Shared English entry for the default lists: a general course, an EN_SP course with ten
 * subcourses, and a kids course.
 */
private val ENSPTargetLanguage = TargetLanguage(
    LanguageRes.EN,
    listOf(
        Course(CourseRes.EN),
        Course(
            CourseRes.EN_SP,
            listOf(
                Course(CourseRes.EN_SP_BUSINESS),
                Course(CourseRes.EN_SP_MEDICAL),
                Course(CourseRes.EN_SP_LEGAL),
                Course(CourseRes.EN_SP_ACADEMY),
                Course(CourseRes.EN_SP_TOURISM),
                Course(CourseRes.EN_SP_IT),
                Course(CourseRes.EN_SP_TECHNICAL),
                Course(CourseRes.EN_SP_CATERING),
                Course(CourseRes.EN_SP_ENGINEERING),
                Course(CourseRes.EN_SP_VETERINARY)
            )
        ),
        Course(CourseRes.EN_KIDS)
    ),
    single = true
)

/**
 * Placeholder user with id 0, 100 available XP, sound on, every other flag false and empty strings
 * for email, name and product id.
 */
fun User.Defaults.createDefaultUser() =
    User(
        id = ZERO.toLong(),
        availableXP = 100,
        hasSeenOnboarding = false,
        isTrialUsed = false,
        isGuest = false,
        isTeacher = false,
        isSchoolMember = false,
        email = "",
        isNewsletterSubscribed = false,
        isSoundEnabled = true,
        streak = 0,
        currentLevelNameDetails = LevelNameDetails(0, "", "", ""),
        subscriptionState = SubscriptionState(
            Payment(isPayInitialized = false, subscriptionProvider = SubscriptionProvider.BELRIRIA, productId = ""),
            Promotion(isApplied = false)
        ),
        fullName = ""
    )

/**
 * Returns null when no LanguageRes has this code, including when code is null.
 */
fun sourceLanguageByCode(code: String?) =
    LanguageRes.values().find { it.code == code }?.let { SourceLanguage(it) }

/**
 * Passes a null currentLevel.
 */
fun User.targetLanguageForUser(code: String?): TargetLanguage? =
    resolveTargetLanguage(isPublicAdministrationMember,
        isDktMember,
        isNeptunMember,
        code,
        null)

fun resolveTargetLanguage(
    isPublicAdministrationMember: Boolean,
    isDktMember: Boolean,
    isNeptunMember: Boolean,
    code: String?,
    currentLevel: Int?
): TargetLanguage? {
    when {
        // This check runs before the null-code check, so a matching level yields English with the
        // EN_KIDS course even when code is null.
        currentLevel == CurrentLevelMapper.LEVEL_MINUS_1.level ->
            return TargetLanguage(LanguageRes.EN, listOf(), single = true, Course(CourseRes.EN_KIDS))
        code == null -> return null
    }

    // With an empty source code, the non-membership path always takes the ES, FR, DE, HU ordering.
    val targetLanguages = targetLanguagesFor("", // TODO kinek kell ne ez?
        isPublicAdministrationMember = isPublicAdministrationMember,
        isDktMember = isDktMember,
        isNeptunMember = isNeptunMember)

    val allCourses =
        targetLanguages.flatMap {
            // Only one level of subcourses is flattened, so nested subcourses of subcourses are
            // never matched.
            it.courses?.flatMap { course ->
                (listOf(course) + (course.subCourses ?: emptyList()))
            } ?: emptyList<Course>()
        }

    // Course codes win over language codes: a code equal to EN_SP_LEGAL's course code returns a
    // copy of the EN_SP entry whose course is that legal subcourse.
    allCourses.find { it.courseRes.code == code }
        ?.let { course ->
            return targetLanguages.find { it.courses?.find { it == course || it.subCourses?.contains(course) == true } != null }
                ?.copy(
                    course = course
                )
        }
    // With no course match, the code must equal a parent language code, or the call throws.
    return targetLanguages.find { it.parentLanguageRes.code == code }
        ?: throw java.lang.IllegalArgumentException("Can't find target language for this language or course code: $code")
}

fun targetLanguagesFor(
    currentSourceLanguageCode: String,
    isPublicAdministrationMember: Boolean,
    isDktMember: Boolean,
    isNeptunMember: Boolean
) =
    when {
        // Public administration wins over the other flags; DKT applies only when the user is not
        // also a Neptun member, so a user with both falls through to the default lists.
        isPublicAdministrationMember -> listOf(
            TargetLanguage(LanguageRes.EN, listOf(
                Course(CourseRes.EN),
                Course(CourseRes.EN_PA),
                Course(CourseRes.EN_KIDS)
            ), single = true),
            TargetLanguage(LanguageRes.DE, listOf(), single = true),
            TargetLanguage(LanguageRes.ES, listOf(), single = true),
            TargetLanguage(LanguageRes.FR, listOf(), single = true)
        )
        isDktMember && isNeptunMember.not() -> listOf(
            TargetLanguage(LanguageRes.EN, listOf(
                Course(CourseRes.EN),
                Course(CourseRes.EN_KIDS)
            ), single = true),
            TargetLanguage(LanguageRes.DE, listOf(), single = true),
            TargetLanguage(LanguageRes.ES, listOf(), single = true),
            TargetLanguage(LanguageRes.FR, listOf(), single = true),
            TargetLanguage(LanguageRes.HU, listOf(), single = true)
        )
        else -> {
            // Both branches hold the same languages and differ only in order.
            when (currentSourceLanguageCode) {
                LanguageRes.HU.code ->
                    listOf(
                        ENSPTargetLanguage,
                        TargetLanguage(LanguageRes.DE, listOf(), single = true),
                        TargetLanguage(LanguageRes.ES, listOf(), single = true),
                        TargetLanguage(LanguageRes.FR, listOf(), single = true),
                        TargetLanguage(LanguageRes.HU, listOf(), single = true)
                    )
                else ->
                    listOf(
                        ENSPTargetLanguage,
                        TargetLanguage(LanguageRes.ES, listOf(), single = true),
                        TargetLanguage(LanguageRes.FR, listOf(), single = true),
                        TargetLanguage(LanguageRes.DE, listOf(), single = true),
                        TargetLanguage(LanguageRes.HU, listOf(), single = true)
                        )
            }
        }
    }

/**
 * False when the user has no target language.
 */
fun User.isKidsUser() = targetLanguage?.isKidsCourse == true
