/*
 * Holds a time marker and its tag text, the fields sent when a moment is added.
 */
package co.cytero.common.data

data class AddMomentBody(val timeMarker: Long, val tagText: String)
