/*
 * Pairs a text label with an id exposed through HasId.
 */
package app.lambdas2

import auth.state.HasId

data class SectionIndicator(
    override val id: Int,
    val text: String,
) : HasId
