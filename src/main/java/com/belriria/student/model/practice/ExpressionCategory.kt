package com.belriria.student.model.practice

import java.io.Serializable

/** A group of expressions of the course (a topic), with the count of its expressions. */
data class ExpressionCategory(val id: Long, val name: String, val expressionCount: Int = 0) : Serializable
