package com.belriria.student.feature.speech_recognition

/** Which speech recognition engine an expression is recognised with; null on an expression: the default. */
enum class SrMode { USE_ANDROID_ENGINE, USE_OPEN_AI_ENGINE }
