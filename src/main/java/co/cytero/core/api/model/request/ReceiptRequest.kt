/*
 * Carries a receipt whose JSON key names are fixed by the annotations, so renaming a property
 * leaves the JSON unchanged.
 */
package co.cytero.core.api.model.request

import com.google.gson.annotations.SerializedName

data class ReceiptRequest(
        @SerializedName("bundleId") val bundleId: String,
        @SerializedName("planType") val planType: String,
        @SerializedName("gatewayData") val gatewayData: GatewayData,
        @SerializedName("videoUid") val videoUid: String? = null
) {

    override fun equals(other: Any?): Boolean {
        if (other !is ReceiptRequest)
            return false
        // Only bundleId counts, so requests that differ only in planType, gatewayData or videoUid
        // are equal, and a set keeps just one of them.
        return other.bundleId == bundleId
    }

    override fun hashCode(): Int {
        // Only bundleId, as in equals.
        return bundleId.hashCode()
    }

    override fun toString(): String {
        // videoUid is left out of this text.
        return "ReceiptRequest [bundleId=$bundleId, planType=$planType, gatewayData=$gatewayData]"
    }
}
