/*
 * Lets callers append a text with its span in one chained call; the span covers exactly that text
 * and does not grow into later appends.
 */
package mob.exchange.tech.conn.utils

import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * A SpannableStringBuilder that appends a text with one span over it.
 */
class ExchangeSpannableStringBuilder : SpannableStringBuilder() {

    fun append(text: CharSequence, span: Any): ExchangeSpannableStringBuilder {
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
