package auth.state

/** The looks of a loading button: each picks the label colour, background and spinner tint. */
enum class ButtonStyle {
    PRIMARY,
    SECONDARY,
    TERTIARY,
    QUATERNARY,
    GREY
}
