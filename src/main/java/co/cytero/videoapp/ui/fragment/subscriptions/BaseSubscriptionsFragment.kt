/*
 * Holds subscriptions until the fragment detaches, and fills bundle rows from the Subscription.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.widget.TextView
import co.cytero.videoapp.ui.base.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** A screen of bundles: their price and content, and subscriptions ended when it detaches. */
abstract class BaseSubscriptionsFragment : BaseFragment() {

    private val detachDisposables = CompositeDisposable()

    fun disposeOnDetach(disposable: Disposable) {
        // Anything added here stays alive through view recreation and is stopped only in onDetach.
        detachDisposables.add(disposable)
    }

    override fun onDetach() {
        // clear keeps the composite usable if the fragment attaches again.
        detachDisposables.clear()
        super.onDetach()
    }

    fun bindPriceForSubscription(item: Item, price: TextView, duration: TextView) {
        price.text = item.subscription.price
        duration.text = item.subscription.paymentFrequency
    }

    fun bindBundleContent(bundleContent: TextView, item: Item) {
        bundleContent.text = item.subscription.description
    }
}
