package learning

/** What the user has learned so far, as the profile would show it (nothing sets it yet). */
class LearningResults
