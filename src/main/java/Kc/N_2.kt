/*
 * Predicate over functions that returns true only when every check in a chain passes. yc.m_2.D
 * must accept the function, its name must be in P_2.b(), and id.e_2.b with g_2.c must find a
 * non-null result. Tc.C_2.b must also produce a signature for that result. Any failed step leaves
 * the kind unset and yields false.
 */
package Kc

object N_2 : (Bc.b_2) -> Boolean {
    override fun invoke(function: Bc.b_2): Boolean {
        if (!yc.m_2.D(function)) {
            return false
        }
        var parameterKind: P_2.b_2? = null
        if (P_2.b().contains(function.getName())) {
            val overridden = id.e_2.b(function, g_2.c)
            if (overridden != null) {
                val builtinSignature = Tc.C_2.b(overridden)
                if (builtinSignature != null) {
                    parameterKind = if (P_2.a().contains(builtinSignature)) {
                        P_2.b_2.ONE_COLLECTION_PARAMETER
                    } else if (kotlin.collections.K_2.e(P_2.g(), builtinSignature) == P_2.c_2.NULL) {
                        P_2.b_2.OBJECT_PARAMETER_GENERIC
                    } else {
                        P_2.b_2.OBJECT_PARAMETER_NON_GENERIC
                    }
                }
            }
        }
        // True exactly when one of the three kinds was assigned, which happens whenever a builtin
        // signature was found.
        return parameterKind != null
    }
}
