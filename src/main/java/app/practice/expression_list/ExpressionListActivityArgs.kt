/*
 * Packs the list type into a Bundle under the key "type" and rebuilds these navigation arguments
 * from such a bundle.
 */
package app.practice.expression_list

import android.os.Bundle
import androidx.navigation.NavArgs
import com.belriria.student.feature.dashboard.practice.expression_list.parent.ExpressionListType

/** ExpressionListActivity's arguments: which list it shows. */
data class ExpressionListActivityArgs(val type: ExpressionListType) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply { putSerializable("type", type) }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ExpressionListActivityArgs {
            // The class loader is set before the serialized type is read back from the bundle.
            bundle.classLoader = ExpressionListActivityArgs::class.java.classLoader
            // A missing or null entry throws IllegalArgumentException rather than building
            // arguments without a type.
            @Suppress("DEPRECATION")
            val type = bundle.getSerializable("type") as ExpressionListType?
                ?: throw IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue")
            return ExpressionListActivityArgs(type)
        }
    }
}
