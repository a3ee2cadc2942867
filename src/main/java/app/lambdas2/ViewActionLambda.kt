/*
 * Runs one of several view actions selected by kind on a captured target, such as opening the
 * shop, closing the chat, showing a solution or continuing past the terms screen. Kinds that
 * return a value hand back the target call's result; side-effect kinds return Unit.
 */
package app.lambdas2

import app.routes.RoutePattern
import shop.openShop
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonLazies
import com.belriria.student.feature.billing.parent.ShopActivityStartDestination
import com.belriria.student.feature.dashboard.learn.LearnFragment
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotFragment
import com.belriria.student.feature.dashboard.learning.exercise.memory.SollaRoFragment
import com.belriria.student.feature.onboarding.terms_and_conditions.TermsAndConditionsFragment
import kotlin.jvm.functions.Function0

internal class ViewActionLambda(
    private val target: Any?,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? {
        val target = target
        return when (kind) {
            0 -> {
                (target as LearnFragment).requireActivity().openShop(ShopActivityStartDestination.Shop)
                Unit
            }
            1 -> {
                (target as ChatbotFragment).viewModel.closeChat()
                Unit
            }
            // When argumentsAndRegex returns null, a new empty ArrayList is returned, so this kind
            // never yields null.
            2 -> (target as RoutePattern).argumentsAndRegex()?.first ?: ArrayList<String>()
            3 -> androidx.room.c_2.b(target as androidx.room.c_2)
            4 -> {
                (target as SollaRoFragment).showSolution()
                Unit
            }
            5 -> BalloonLazies.m(target as Balloon)
            else -> {
                (target as TermsAndConditionsFragment).viewModel.onContinueButtonClicked()
                Unit
            }
        }
    }
}
