package app.lambdas

/** A skill the lesson trained, by its kind, under the name the backend gives it. */
sealed class SkillItem {
    abstract val name: String

    data class Writing(override val name: String) : SkillItem()
    data class Vocabulary(override val name: String) : SkillItem()
    data class Speaking(override val name: String) : SkillItem()
    data class Listening(override val name: String) : SkillItem()
    data class Reading(override val name: String) : SkillItem()
}
