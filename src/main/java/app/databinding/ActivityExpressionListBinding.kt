/*
 * Stands in for generated code: the binding of layout activity_expression_list, the expression list's host
 * (its nav host); the screen only holds its view model.
 */
package app.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import app.practice.expression_list.ExpressionListViewModel

class ActivityExpressionListBinding(bindingComponent: DataBindingComponent?, root: View) : HolderBinding(bindingComponent, root) {
    var viewModel: ExpressionListViewModel? = null
}
