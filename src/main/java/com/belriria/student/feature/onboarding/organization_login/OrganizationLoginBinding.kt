/*
 * A hand-built view binding for the organisation login layout. inflate inflates the layout and
 * binds its three included sub-layouts by id with data binding, so the fragment can configure the
 * code field, the password field and the login button through typed properties.
 */
package com.belriria.student.feature.onboarding.organization_login

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.viewbinding.ViewBinding
import app.databinding.LoadingButtonBinding
import app.databinding.ValidationInputBinding
import com.belriria.student.R

/** The views of layout organization_login: the organisation code and password inputs and the login button. */
class OrganizationLoginBinding private constructor(
    private val rootView: View,
    val inputLayout: ValidationInputBinding,
    val passwordLayout: ValidationInputBinding,
    val loginButton: LoadingButtonBinding,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * attachToParent goes straight to the inflater. Each !! makes a missing id, or an include
         * that is not a data-binding layout, fail here with a NullPointerException rather than
         * later in the fragment.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OrganizationLoginBinding {
            val root = inflater.inflate(R.layout.organization_login, parent, attachToParent)
            return OrganizationLoginBinding(
                root,
                DataBindingUtil.bind<ValidationInputBinding>(root.findViewById(R.id.organization_login_input)!!)!!,
                DataBindingUtil.bind<ValidationInputBinding>(root.findViewById(R.id.organization_login_password)!!)!!,
                DataBindingUtil.bind<LoadingButtonBinding>(root.findViewById(R.id.organization_login_button)!!)!!,
            )
        }
    }
}
