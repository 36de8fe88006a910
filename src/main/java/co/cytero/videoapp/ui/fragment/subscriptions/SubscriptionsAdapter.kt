/*
 * Fills each row from its SubscriptionItem, with the title set here and the price and content left
 * to the listener. The buy button reflects whether the item was bought and reports taps with the
 * item's subscription.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.core.api.model.Subscription
import co.cytero.extenstions.find
import co.cytero.videoapp.R

/** The rows of the subscriptions list; a bought bundle can't be bought again. */
class SubscriptionsAdapter(
    private val items: List<SubscriptionItem>,
    private val listener: Listener
) : RecyclerView.Adapter<SubscriptionsAdapter.ViewHolder>() {

    /**
     * Lets the host decide how price and content are shown.
     */
    interface Listener {
        fun onSubscriptionPurchaseClick(subscription: Subscription)
        fun onBindPrice(item: Item, price: TextView, duration: TextView)
        fun onBindBundleContent(bundleContent: TextView, item: Item)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.find(R.id.subscription_title)
        val price: TextView = view.find(R.id.subscription_price)
        val duration: TextView = view.find(R.id.subscription_duration)
        val content: TextView = view.find(R.id.subscription_content)
        val buy: Button = view.find(R.id.subscription_buy)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subscription, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.subscription.title
        listener.onBindPrice(item, holder.price, holder.duration)
        listener.onBindBundleContent(holder.content, item)
        // A bought item gets a disabled button with the purchased label, so it cannot be bought
        // again from this row.
        holder.buy.isEnabled = !item.isPurchased
        holder.buy.setText(if (item.isPurchased) R.string.subscription_purchased else R.string.subscription_buy)
        // Set on every bind, which replaces the handler a recycled holder had, so a tap always
        // reports the item now shown in that row.
        holder.buy.setOnClickListener { listener.onSubscriptionPurchaseClick(item.subscription) }
    }

    override fun getItemCount() = items.size
}
