/*
 * Casts the function to Bc.b0_2 and is true only when yc.m_2.D holds and id.e_2.b returns
 * non-null.
 */
package Kc

object M_2 : (Bc.b_2) -> Boolean {
    override fun invoke(function: Bc.b_2): Boolean {
        val functionDescriptor = function as Bc.b0_2
        return yc.m_2.D(functionDescriptor) && id.e_2.b(functionDescriptor, d_2(functionDescriptor)) != null
    }
}
