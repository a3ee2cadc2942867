package app.billing.adapter

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Formats an amount (in currency units, not micros) in its currency for the user's locale. */
class PriceAdapter(private val locale: () -> Locale = { Locale.getDefault() }) {
    fun format(amount: Double, currencyCode: String): String =
        NumberFormat.getCurrencyInstance(locale()).apply {
            runCatching { Currency.getInstance(currencyCode) }.getOrNull()?.let {
                currency = it
                maximumFractionDigits = it.defaultFractionDigits.coerceAtLeast(0)
            }
        }.format(amount)
}
