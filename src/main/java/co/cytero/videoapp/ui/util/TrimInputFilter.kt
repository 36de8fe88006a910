package co.cytero.videoapp.ui.util

import android.text.InputFilter
import android.text.Spanned

/** Keeps whitespace from starting the text; spaces after words (between hashtags) stay. */
class TrimInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (dest.subSequence(0, dstart).isNotBlank()) return null
        var from = start
        while (from < end && source[from].isWhitespace()) from++
        return if (from == start) null else source.subSequence(from, end)
    }
}
