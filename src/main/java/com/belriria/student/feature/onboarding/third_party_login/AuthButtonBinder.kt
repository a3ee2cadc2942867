package com.belriria.student.feature.onboarding.third_party_login

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import auth.model.AuthButton
import list.ItemViewBinder

/** The third-party login sheet's rows: one button a login provider, with its label. */
object AuthButtonBinder : ItemViewBinder<AuthButton> {
    override fun create(parent: ViewGroup, viewType: Int): View = Button(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun bind(view: View, item: AuthButton) {
        (view as Button).setText(item.titleRes)
    }
}
