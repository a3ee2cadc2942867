package com.belriria.student.model.learning.lesson

/** One cell of a lesson's table. */
data class TableCell(val text: String?)
