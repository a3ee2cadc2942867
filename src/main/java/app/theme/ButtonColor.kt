package app.theme

import androidx.annotation.ColorRes
import com.belriria.student.R

/** The colour a button's text is drawn in. */
enum class ButtonColor(@ColorRes val textColor: Int) {
    BLUE(R.color.button_blue),
}
