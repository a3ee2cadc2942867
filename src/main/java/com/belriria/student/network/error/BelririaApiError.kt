package com.belriria.student.network.error

/** An error answer of the backend: its HTTP status code and message. */
class BelririaApiError(val code: Int, override val message: String?) : Exception(message)
