/*
 * Loads a font resource through ResourcesCompat and applies it to the ticker.
 */
package app.lambdas2

import androidx.core.content.res.ResourcesCompat
import com.robinhood.ticker.TickerView

fun TickerView.setFont(resId: Int) {
    val font = ResourcesCompat.getFont(context, resId)
    setTypeface(font)
}
