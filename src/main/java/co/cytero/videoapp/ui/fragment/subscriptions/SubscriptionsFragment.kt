/*
 * Shows the list of subscription bundles and products a user can buy, and starts purchase
 * confirmation for the one they pick. The list comes from zipping the repository's bundles with
 * its non-purchased subscriptions, marking each bundle as purchased or not, then filtering by the
 * ids in bundleArgs. A purchase click either opens the confirm screen right away or, for an
 * anonymous session, first launches email auth. The chosen item and the auth outcome are kept in
 * fields so onResume can reopen confirmation after auth returns. The loaded list, args and flags
 * go through the saved-state bundle so they survive recreation.
 */
package co.cytero.videoapp.ui.fragment.subscriptions

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.data.subscription.ISubscriptionRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.core.Screen
import co.cytero.core.api.model.Subscription
import co.cytero.core.data.entity.PlayableId
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodel.bundles.ContentMetadata
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.extenstions.setVisible
import co.cytero.extenstions.show
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.SubscriptionsActivity
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.util.ActivityUtil
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

@Deprecated("See subscription on TV and reuse it")
class SubscriptionsFragment : BaseSubscriptionsFragment(),
    SubscriptionsAdapter.Listener {

    /**
     * KEY_FROM is public and read from this fragment's arguments; the other keys are used only for
     * this fragment's saved state.
     */
    companion object {
        const val KEY_FROM = "key_from"

        private const val KEY_BUNDLE_ARG = "bundle_ids"
        private const val KEY_ALL_SUBSCRIPTIONS = "all_subscriptions"
        private const val KEY_SELECTED_SUBSCRIPTION = "key_selected_subscription"
        /** Key bool value */
        private const val KEY_AUTH_SUCCESS = "key_auth_success"
    }

    /**
     * Bound in onViewCreated, so any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applyCouponButton: View
    private lateinit var couponView: EditText
    private lateinit var emptyBundlesView: View
    private lateinit var fakeActionBar: View
    private lateinit var fragmentTitleView: TextView
    private lateinit var loadingView: View
    private lateinit var subscriptionsRecyclerView: RecyclerView
    private lateinit var backButton: ImageButton

    @Inject
    lateinit var subscriptionRepository: ISubscriptionRepository

    /**
     * Gives the id filters, metadata and playable id; it is replaced by the saved copy on
     * recreation.
     */
    var bundleArgs: BundleArgs?= null
    var from: String? = null

    /**
     * The full unfiltered list from the last load, cached so a recreated fragment can show it
     * without fetching again.
     */
    private var allSubscriptions: List<SubscriptionItem>? = null
    private var subscriptionsAdapter: SubscriptionsAdapter? = null

    /**
     * The item picked while anonymous, held until onResume after auth either opens its confirm
     * screen or drops it.
     */
    private var selectedBundle: Subscription? = null
    /**
     * Set from the auth activity result and read both when choosing cache versus reload and when
     * deciding to reopen confirmation.
     */
    private var isAuthSuccess = false

    /**
     * A null bundleArgs or a null list both give false, since isNullOrEmpty is true for null.
     */
    private fun hasBundleIds(): Boolean {
        return !bundleArgs?.bundleIds.isNullOrEmpty()
    }

    private fun hasProductIds(): Boolean {
        return !bundleArgs?.productIds.isNullOrEmpty()
    }

    /**
     * For request codes other than 1086 and 1090 the flag stays as it was; choosing to skip
     * sign-in counts as success, the same as RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1086 || requestCode == 1090) {
            val isAuthWasSuccess = resultCode == Activity.RESULT_OK
            val isSkipButtonClicked = data != null && data.getBooleanExtra(EmailAuthActivity.EXTRA_SKIP_BUTTON_CLICKED, false)
            isAuthSuccess = isAuthWasSuccess || isSkipButtonClicked
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so subscriptionRepository is set before any
        // lifecycle step that loads data.
        CyteroApplication.getInstance().appComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyCouponButton = view.find(R.id.applyCouponButton)
        couponView = view.find(R.id.couponView)
        emptyBundlesView = view.find(R.id.emptyBundlesView)
        fakeActionBar = view.find(R.id.fakeActionBar)
        fragmentTitleView = view.find(R.id.fragmentTitleView)
        loadingView = view.find(R.id.loadingView)
        subscriptionsRecyclerView = view.find(R.id.subscriptionsRecyclerView)
        backButton = view.find(R.id.back_button)
        // Must come after the finds above because it touches backButton and fakeActionBar.
        updateFakeActionBar()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DPLog.checkpoint()

        if (!hasBundleIds() && !hasProductIds()) {
            val appName = getString(R.string.app_name)
            fragmentTitleView.text = getString(R.string.subscriptions_default_title, appName)
        } else {
            fragmentTitleView.setText(R.string.subscriptions_for_video_title)
        }

        backButton.setOnClickListener {
            requireActivity().onBackPressed()
        }

        subscriptionsRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.divider)!!)
        subscriptionsRecyclerView.addItemDecoration(itemDecoration)

        // Saved values override whatever the fields held, including a bundleArgs set by the
        // caller.
        if (savedInstanceState != null) {
            allSubscriptions = savedInstanceState.getSerializable(KEY_ALL_SUBSCRIPTIONS) as ArrayList<SubscriptionItem>?
            bundleArgs = savedInstanceState.getParcelable(KEY_BUNDLE_ARG) as BundleArgs?
            selectedBundle = savedInstanceState.getSerializable(KEY_SELECTED_SUBSCRIPTION) as? Subscription
            isAuthSuccess = savedInstanceState.getBoolean(KEY_AUTH_SUCCESS, false)
            from = savedInstanceState.getString(KEY_FROM)
        }

        val subscriptions = allSubscriptions
        // After a successful auth the cache is skipped and the list is fetched again; with no
        // cache the fetch also runs.
        if (subscriptions != null && !isAuthSuccess) {
            showSubscriptions(subscriptions)
        } else {
            requestSubscriptions()
        }

        setupEvents()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateFakeActionBar()
    }

    private fun updateFakeActionBar() {
        // Unless the argument equals this literal the back button is shown; otherwise the fake
        // action bar is visible only in landscape, and the back button keeps its current state.
        if ("friom_left_menu" != arguments?.getString(KEY_FROM)) {
            backButton.show()
        } else {
            fakeActionBar.setVisible(isLandscape())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_BUNDLE_ARG, bundleArgs)
        // Copied into an ArrayList so it is Serializable; a null list is stored as null.
        outState.putSerializable(KEY_ALL_SUBSCRIPTIONS, allSubscriptions?.let { ArrayList(it) })
        outState.putSerializable(KEY_SELECTED_SUBSCRIPTION, selectedBundle)
        outState.putSerializable(KEY_AUTH_SUCCESS, isAuthSuccess)
        outState.putString(KEY_FROM, from)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // restore selected bundle for further purchase
        val bundle = selectedBundle
        if (bundle != null) {
            // Cleared first so the confirm screen opens at most once per selection; if auth did
            // not succeed the selection is simply dropped.
            selectedBundle = null
            if (isAuthSuccess) {
                // Posted to the view queue so the fragment transaction runs after onResume
                // finishes; shouldAuth is false because auth just happened.
                view?.post {
                    val metadata = bundleArgs?.metadata
                    showConfirmFragment(bundle, metadata, bundleArgs?.playableId, shouldAuth = false, isAllAnim = false)
                }
            }
        }
    }

    override fun getLoadingProgressView(): View? {
        return loadingView
    }

    private fun requestSubscriptions() {
        // Loads on the IO scheduler and delivers on the main thread; on error it hides the
        // progress view and shows a toast. The subscription is disposed when the fragment
        // detaches.
        val subscription = getSubscriptionObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showSubscriptions(it)
                }, {
                    hideLoadingProgress()
                    AlertHelper.toast(activity, R.string.error_cannot_get_subscriptions)
                })
        disposeOnDetach(subscription)
    }

    private fun getSubscriptionObservable(): Single<List<SubscriptionItem>> {
        val bundleObservable = subscriptionRepository.getBundles()
        val subscriptionsObservable = subscriptionRepository.getNonPurchasedSubscriptions(null)

        // zip emits only once both sources succeed, and an error from either fails the whole load.
        return Single.zip(bundleObservable, subscriptionsObservable,
                BiFunction { bundles: List<Subscription>, nonPurchased: List<Subscription> -> mapItems(bundles, nonPurchased) })
    }

    private fun mapItems(bundles: List<Subscription>, available: List<Subscription>?): List<SubscriptionItem> {
        return bundles.map {
            val isProduct = it.type == "PRODUCT"
            // Products are never purchased. Other items count as purchased only when the available
            // list exists and lacks their id: with bundles [A, B] and available [B], A is
            // purchased and B is not. A null available list makes the comparison null == false, so
            // nothing is marked purchased.
            val isPurchased = !isProduct && available?.any { item -> item.id == it.id } == false
            SubscriptionItem(it, isPurchased, bundleArgs?.metadata)
        }
    }

    override fun onSubscriptionPurchaseClick(subscription: Subscription) {
        if (Session.getInstance().isAnonymous) {
            // Remembered so onResume can resume this purchase after the auth activity returns with
            // request code 1086.
            selectedBundle = subscription
            val intent = Intent(context, EmailAuthActivity::class.java).apply {
                putExtra(EmailAuthActivity.EXTRA_IGNORE_PROFILE_INFO, true)
                putExtra(EmailAuthActivity.EXTRA_FROM, "from_subscription")
                putExtra(EmailAuthActivity.EXTRA_SHOW_SKIP_BUTTON, true)
            }
            startActivityForResult(intent, 1086)
        } else {
            val metadata = bundleArgs?.metadata
            showConfirmFragment(subscription, metadata, bundleArgs?.playableId, shouldAuth = true, isAllAnim = true)
        }
    }

    private fun showSubscriptions(subs: List<SubscriptionItem>) {
        hideLoadingProgress()

        allSubscriptions = subs

        val forProducts = bundleArgs?.productIds ?: emptyList()
        val forVideo = bundleArgs?.bundleIds ?: emptyList()
        val shouldShowVideoSubs = forProducts.isEmpty()
        // With productIds [P] and no bundleIds, only product P shows, because the empty video list
        // filters out every non-product. With bundleIds [X] and no productIds, only X shows and
        // every product is dropped. With both lists empty, all non-products show and no products
        // do.
        val filteredItems = subs.filter { item ->
            val id = item.subscription.id
            when {
                item.subscription.type == "PRODUCT" -> forProducts.any { it.id == id }
                !shouldShowVideoSubs || forVideo.isNotEmpty() -> forVideo.any { it.id == id }
                else -> true
            }
        }

        // INVISIBLE keeps the empty view's layout space instead of collapsing it.
        emptyBundlesView.visibility = if (filteredItems.isEmpty()) View.VISIBLE else View.INVISIBLE

        // A new adapter is built on every load rather than updating the existing one.
        subscriptionsAdapter = SubscriptionsAdapter(filteredItems, this)
        subscriptionsRecyclerView.adapter = subscriptionsAdapter
    }

    private fun showConfirmFragment(bundle: Subscription, metadata: ContentMetadata?, playableItemId: PlayableId?, shouldAuth: Boolean, isAllAnim: Boolean) {
        val confirmFragment = ConfirmSubscriptionFragment.newInstance(
                bundle,
                metadata,
                playableItemId?.id,
                shouldAuth
        )

        val arguments = confirmFragment.arguments ?: Bundle()
        arguments.apply {
            // Inside apply, getArguments() resolves to this fragment's arguments, so the caller's
            // KEY_FROM value is forwarded as "extra_from".
            putString("extra_from", getArguments()?.getString(KEY_FROM))
        }
        confirmFragment.arguments = arguments

        val mainActivity = activity as? MainActivity
        // Only MainActivity and SubscriptionsActivity can host the confirm screen; under any other
        // activity nothing is shown.
        if (mainActivity != null) {
            mainActivity.showConfirmSubscriptionScreen(confirmFragment, isAllAnim)
        } else {
            (activity as? SubscriptionsActivity)?.showConfirmSubscriptionScreen(confirmFragment, isAllAnim)
        }
    }

    override fun onBindPrice(item: Item, price: TextView, duration: TextView) {
        // Delegates to the base class binding helper; this fragment adds no formatting of its own.
        bindPriceForSubscription(item, price, duration)
    }

    override fun onBindBundleContent(bundleContent: TextView, item: Item) {
        bindBundleContent(bundleContent, item)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // The analytics screen event fires only when the fragment becomes visible, not when it is
        // hidden.
        if (visible) {
            AnalyticsHelper.goingToScreen(Screen.Subscription)
        }
    }

    fun setupEvents() {
        // The apply button is enabled only while the coupon text is non-empty. A click hides the
        // keyboard and reruns requestSubscriptions. Both streams are disposed on detach, and each
        // onActivityCreated adds a new pair.
        val disposables = arrayOf(
                RxTextView.textChanges(couponView).subscribe {
                    applyCouponButton.isEnabled = !TextUtils.isEmpty(it)
                },
                RxView.clicks(applyCouponButton).subscribe {
                    ActivityUtil.hideSoftKeyboard(activity, couponView)
                    requestSubscriptions()
                }
        )
        disposables.forEach { disposeOnDetach(it) }
    }

}
