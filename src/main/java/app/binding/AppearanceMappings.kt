package app.binding

import com.robinhood.ticker.TickerView

/** The Learn header's tickers: each shows its number, and nothing while there is none. */
object AppearanceMappings {
    @JvmStatic
    fun setTextAppearance(view: TickerView, value: Int?) {
        view.setText(value?.toString().orEmpty(), false)
    }
}
