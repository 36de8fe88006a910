package co.cytero.videoapp.util

import com.google.android.exoplayer2.Format

/** Orders a video's qualities for the quality lists: one per height, tallest first. */
object QualitySort {
    @JvmStatic
    fun sort(formats: List<Format>): List<Format> = formats.distinctBy { it.height }.sortedByDescending { it.height }
}
