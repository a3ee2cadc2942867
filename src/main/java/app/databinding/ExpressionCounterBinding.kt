/*
 * Stands in for generated code: the binding of layout practice_expression_counter, one vocabulary counter
 * (its count, the list it names, a tap opens that list). Its values are set by the page's binding.
 */
package app.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.belriria.student.R
import com.robinhood.ticker.TickerView
import practice.expressions.ExpressionFilter

class ExpressionCounterBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    val valueTicker: TickerView = root.findViewById<TickerView>(R.id.counter_value)!!
    val label: TextView = root.findViewById<TextView>(R.id.counter_label)!!

    fun setCount(count: String?) {
        valueTicker.text = count ?: ""
    }

    fun setOnClick(onClick: Function0<*>?) {
        root.setOnClickListener(onClick?.let { { _: View -> it() } })
    }

    fun setCategory(category: ExpressionFilter?) {
        label.setText(
            when (category) {
                ExpressionFilter.ACTIVE -> R.string.expression_list_title_active
                ExpressionFilter.PASSIVE -> R.string.expression_list_title_passive
                ExpressionFilter.FAVOURITE -> R.string.expression_list_title_favourite
                null -> R.string.expression_list_title
            }
        )
    }
}
