package com.belriria.student.feature.onboarding.story_intro

/** The pages of the story intro: three story pages, then the kids page or the lesson it leads into. */
enum class ElmeNiaStage { FIRST, SECOND, THIRD, KIDS_LAST_PAGE, ONBOARDING_LESSON, PLACEMENT_TEST }
