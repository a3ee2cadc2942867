package exercise

/** The exercise screens' log of what the user does (the card fill-the-gap screen is given one). */
class ExerciseLogger
