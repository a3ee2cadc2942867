package com.belriria.student.feature.dashboard.learning.exercise.memory

import com.belriria.student.model.learning.exercise.Audio
import com.belriria.student.model.learning.exercise.Exercise
import com.belriria.student.model.learning.exercise.Image
import model.ExerciseType
import sollaro.MemoryItemPart

/** The memory card game: every pair's two parts are cards that share the pair's id (SollaRo). */
data class SollaRo(
    override val id: Long,
    override val sessionId: String,
    override val type: ExerciseType,
    val memoryItems: List<MemoryItem>,
) : Exercise

data class MemoryItem(
    val id: Long,
    val part: MemoryItemPart,
    val text: String? = null,
    val image: Image? = null,
    val audio: Audio? = null,
)
