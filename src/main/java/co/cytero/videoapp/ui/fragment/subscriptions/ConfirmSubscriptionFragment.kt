/*
 * Builds a confirm screen from the arguments set by newInstance and drives one purchase through
 * the shared purchase service. The service's status stream is watched while the view exists, and
 * the buy button starts a purchase for the subscription and the playable id. Each status is turned
 * into a message, and only a successful completion marks the activity's result as RESULT_OK.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import co.cytero.core.api.model.Subscription
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.extenstions.find
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.services.purchase.PurchaseRequest
import co.cytero.videoapp.services.purchase.PurchaseStatus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The confirm screen of one bundle: its title and price, and the purchase through the
 * PurchaseService. A purchase accepted by the backend sets RESULT_OK on the activity; one that is
 * not paid or accepted only says so.
 */
class ConfirmSubscriptionFragment : Fragment() {

    /**
     * Taken from the app component when the fragment is constructed.
     */
    private val purchaseService = CyteroApplication.getInstance().appComponent.purchaseService()
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_confirm_subscription, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when there are no arguments, and the cast throws when the
        // subscription is missing.
        val subscription = requireArguments().getSerializable(KEY_SUBSCRIPTION) as Subscription
        // With no metadata, or no metadata title, the title shows only the subscription's title,
        // for example "Bundle" instead of "Bundle: Film".
        val metadata = requireArguments().getSerializable(KEY_METADATA) as ContentMetadata?
        view.find<TextView>(R.id.confirm_title).text = listOfNotNull(subscription.title, metadata?.title).joinToString(": ")
        // A null frequency leaves only the price, for example "4.99" instead of "4.99 / month".
        view.find<TextView>(R.id.confirm_price).text = listOfNotNull(subscription.price, subscription.paymentFrequency).joinToString(" / ")
        val status = view.find<TextView>(R.id.confirm_status)
        // Observed on the main thread because the handler writes to the view. The subscription is
        // cleared in onDestroyView, so a recreated view subscribes again.
        disposables.add(purchaseService.status.observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it) {
                is PurchaseStatus.Completed -> {
                    status.setText(if (it.success) R.string.subscription_purchase_done else R.string.subscription_purchase_failed)
                    // The activity may already be gone, in which case no result is set.
                    if (it.success) activity?.setResult(Activity.RESULT_OK)
                }
                // Any other status leaves the message as it is.
                PurchaseStatus.Failed, PurchaseStatus.Cancelled -> status.setText(R.string.subscription_purchase_failed)
                else -> {}
            }
        })
        view.find<View>(R.id.confirm_buy).setOnClickListener {
            // The playable id is read again on each tap and may be null.
            purchaseService.purchaseItem(PurchaseRequest.of(subscription, requireArguments().getString(KEY_PLAYABLE_ID)))
        }
    }

    override fun onDestroyView() {
        // Clearing here stops status updates from reaching a view that no longer exists.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        private const val KEY_SUBSCRIPTION = "subscription"
        private const val KEY_METADATA = "metadata"
        private const val KEY_PLAYABLE_ID = "playable_id"
        private const val KEY_SHOULD_AUTH = "should_auth"

        fun newInstance(subscription: Subscription, metadata: ContentMetadata?, playableId: String?, shouldAuth: Boolean) =
            ConfirmSubscriptionFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_SUBSCRIPTION, subscription)
                    putSerializable(KEY_METADATA, metadata)
                    putString(KEY_PLAYABLE_ID, playableId)
                    putBoolean(KEY_SHOULD_AUTH, shouldAuth)
                }
            }
    }
}
