/*
 * Holds one nullable flag that Gson reads from the JSON key "watchList".
 */
package co.cytero.core.api.model

import com.google.gson.annotations.SerializedName

data class Permissions(@SerializedName("watchList") val watchLaterEnabled: Boolean? = null)
