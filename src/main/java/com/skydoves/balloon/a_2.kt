package com.skydoves.balloon

import android.view.View
import androidx.fragment.app.Fragment
import com.belriria.student.R
import com.belriria.student.databinding.ItemConversationSpeedBinding

/**
 * The app's own click listeners, merged by R8 into one class that it placed in Balloon's package (Balloon has no
 * such class); [kind] picks the listener. Kind 2 is the speed row's info button: it shows what the speeds do in
 * a tooltip under the button.
 */
class a_2(private val kind: Int, private val fragment: Fragment, private val binding: Any) : View.OnClickListener {

    override fun onClick(view: View) {
        val speedBinding = binding as ItemConversationSpeedBinding
        Balloon.Builder(fragment.requireContext())
            .setText(fragment.getString(R.string.conversation_speed_info))
            .setLifecycleOwner(fragment.viewLifecycleOwner)
            .build()
            .showAlignBottom(speedBinding.infoButton)
    }
}
