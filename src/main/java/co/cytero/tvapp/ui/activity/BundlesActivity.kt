/*
 * Lists the offers a piece of content can be bought with and buys the chosen one. onCreate sets a
 * cancelled result up front, reads the BundleArgs and starts two streams. One is the billing
 * status, whose Success sets RESULT_OK and closes the screen. The other is the user's
 * non-purchased subscriptions, filtered to the requested ids with the recommended one first.
 * showOffers turns each offer into a button that starts a Billing purchase. The companion builds
 * the intent and starts the screen for a result from either an activity or a fragment.
 */
package co.cytero.tvapp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.api.model.Subscription
import co.cytero.core.billing.Billing
import co.cytero.core.billing.BillingPurchasesStatus
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.services.purchase.PurchaseRequest
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The purchase of the bundles a video or channel needs, given its BundleArgs: the bundles and
 * products on sale for it that the user has not bought, the recommended one first. Choosing one
 * buys it through Billing; a purchase ends the screen with RESULT_OK, anything else leaves it
 * open with RESULT_CANCELED.
 */
class BundlesActivity : FragmentActivity() {

    @Inject
    lateinit var subscriptionRepository: ISubscriptionRepository

    @Inject
    lateinit var billing: Billing

    @Inject
    lateinit var schedulers: SchedulersSet

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_bundles)
        CyteroApplication.getInstance().appComponent.inject(this)
        // Cancelled is the default, so Back or any exit without a successful purchase reports it.
        setResult(RESULT_CANCELED)
        val args = intent.getParcelableExtra<BundleArgs>(EXTRA_ARGS)!!
        findViewById<TextView>(R.id.bundles_title).text = args.metadata?.title
        // An empty set means the args named no ids, and then every offer is shown.
        val wanted = (args.bundleIds + args.productIds).map { it.id }.toSet()

        // Any Success status closes the screen, whichever offer it came from.
        disposables.add(billing.purchaseStatus.observeOn(schedulers.main).subscribe {
            if (it is BillingPurchasesStatus.Success) {
                setResult(RESULT_OK)
                finish()
            }
        })
        // The stable sort moves the recommended offer to the front and keeps the rest in order;
        // for example A, B, C with B recommended becomes B, A, C. A failed load shows the empty
        // state.
        disposables.add(subscriptionRepository.getNonPurchasedSubscriptions(args.playableId?.id)
            .map { all -> all.filter { wanted.isEmpty() || it.id in wanted }.sortedByDescending { it.id == args.recommendedId?.id } }
            .onErrorReturnItem(emptyList())
            .observeOn(schedulers.main)
            .subscribe { offers -> showOffers(offers, args.playableId?.id) })
    }

    private fun showOffers(offers: List<Subscription>, contentId: String?) {
        findViewById<TextView>(R.id.bundles_empty).setVisible(offers.isEmpty())
        val list = findViewById<LinearLayout>(R.id.bundles_list)
        // Clears earlier buttons, so a repeated emission does not duplicate them.
        list.removeAllViews()
        offers.forEach { offer ->
            list.addView(Button(this).apply {
                // Joins title and price with two spaces and skips whichever one is null.
                text = listOfNotNull(offer.title, offer.price).joinToString("  ")
                setOnClickListener { billing.purchase(PurchaseRequest.of(offer, contentId)) }
            })
        }
        // Focuses the first button for D-pad use; with no offers there is no child and nothing
        // happens.
        list.getChildAt(0)?.requestFocus()
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_CODE = 101
        private const val EXTRA_ARGS = "args"

        private fun intent(context: Context, args: BundleArgs) =
            Intent(context, BundlesActivity::class.java).putExtra(EXTRA_ARGS, args)

        @JvmOverloads
        fun show(activity: Activity, args: BundleArgs, requestCode: Int = REQUEST_CODE) {
            activity.startActivityForResult(intent(activity, args), requestCode)
        }

        fun show(fragment: Fragment, args: BundleArgs) {
            fragment.startActivityForResult(intent(fragment.requireContext(), args), REQUEST_CODE)
        }
    }
}
