package co.cytero.videoapp.services.purchase

/** What the user sees of a purchase: started, failed, cancelled, or done with the backend's answer. */
sealed class PurchaseStatus {
    object Initiated : PurchaseStatus()
    object Failed : PurchaseStatus()
    object Cancelled : PurchaseStatus()
    data class Completed(val success: Boolean) : PurchaseStatus()
}
