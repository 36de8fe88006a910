/*
 * Builds the EPG screen from a left menu and one swappable child that is either the guide content
 * or an error view. On creation, the view model makes the left menu view model once and shares it
 * with every child, so back in either child reopens it. It shows content first and replaces it
 * with the error child whenever the EPG source reports an error. The content asks for bundles
 * through the view, which opens the bundles activity. The result for BundlesActivity.REQUEST_CODE
 * comes back on fragmentHolder.activityResult and is fed into the content as a purchase flag.
 */
package co.cytero.tvapp.ui.viewmodel.epg

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.leanback.app.BrowseSupportFragment
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.analytics.ScreenAnalytics
import co.cytero.core.analytics.core.Screen
import co.cytero.core.data.entity.BundleId
import co.cytero.core.data.entity.EpgChannelId
import co.cytero.core.data.epg.EpgSource
import co.cytero.core.ui.viewmodel.bundles.BundleArgs
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.core.util.FragmentHolder
import co.cytero.extenstions.rx2.AddDisposable
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.newChildSwapDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.tvapp.ui.activity.BundlesActivity
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

object EpgRoot {

    interface ViewModel : Disposable, AddDisposable {

        class Impl(
            val view: View,
            private val fragmentHolder: FragmentHolder,
            private val viewModelFactory: EpgViewModelFactory,
            private val epgSource: EpgSource,
            private val screenAnalytics: ScreenAnalytics,
            private val schedulers: SchedulersSet
        ) : BaseViewModel(), ViewModel {

            /**
             * Holds the current child, content or error, and each set call puts a new child in
             * place of the one held before.
             */
            private val childDisposable = newChildSwapDisposable()

            init {
                // distinctUntilChanged before filterTrue tracks the screen once per change to
                // visible, so the sequence true, true, false, true tracks it twice.
                this += fragmentHolder.visibility
                    .distinctUntilChanged()
                    .filterTrue()
                    .subscribeNoErrors { screenAnalytics.trackScreen(Screen.Epg) }
                // Made once and reused by every showContent or showError call.
                val leftMenuViewModel = viewModelFactory.createLeftMenuViewModel(this.view.provideLeftMenuView())
                this += leftMenuViewModel
                // An EPG source error swaps the content for the error view. Errors are subscribed
                // to first, so an error of the content's first guide load is not lost.
                this += epgSource.error
                    .observeOn(schedulers.main)
                    .subscribeNoErrors { showError(leftMenuViewModel) }
                // Runs last, after the error subscription is in place.
                showContent(leftMenuViewModel)
            }

            private fun showContent(leftMenuViewModel: LeftMenu.ViewModel) {
                // A new subject for each content view model. It carries true only when the bundles
                // screen returns Success for BundlesActivity.REQUEST_CODE.
                val bundlePurchased = PublishSubject.create<Boolean>()
                childDisposable.set {
                    // The second argument is true while the left menu is Gone. startWith(false)
                    // gives the content a value before the menu emits anything, so it starts as if
                    // the menu were open.
                    viewModelFactory.createContentViewModel(
                        view.provideContentView(),
                        leftMenuViewModel.visibility
                            .map { it == LeftMenu.ViewModel.Visibility.Gone }
                            .startWith(false),
                        bundlePurchased
                    ).apply {
                            // Back in the guide reopens the shared left menu.
                            this += onBackPressed
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { leftMenuViewModel.show() }
                            // Each emission destructures into bundle ids, product ids and a
                            // channel id, which are passed on to open the bundles screen.
                            this += bundlesRequired
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { (bundleIds, productIds, channelId) ->
                                    this@Impl.view.showBundles(bundleIds, productIds, channelId)
                                }
                            // Result of the bundles screen opened by showBundles
                            this += fragmentHolder.activityResult
                                .filterTrue { it.requestCode == BundlesActivity.REQUEST_CODE }
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { bundlePurchased.onNext(it.result == ActivityHolder.Result.Success) }
                    }
                }
            }

            /**
             * Called on every EPG source error, so repeated errors each build a new error child in
             * the holder.
             */
            private fun showError(leftMenuViewModel: LeftMenu.ViewModel) {
                childDisposable.set {
                    viewModelFactory.createErrorViewModel(view.provideErrorView())
                        .apply {
                            this += onBackPressed
                                .observeOn(schedulers.main)
                                .subscribeNoErrors { leftMenuViewModel.show() }
                        }
                }
            }

        }

    }

    interface View {

        fun provideContentView(): EpgContent.View
        fun provideErrorView(): EpgError.View
        fun provideLeftMenuView(): LeftMenu.View

        fun showBundles(
            bundleIds: List<BundleId>,
            productIds: List<BundleId>,
            channelId: EpgChannelId
        )

        /**
         * fragment may be null and is passed through unchanged to the left menu view.
         */
        class Impl(
            private val motion: MotionLayout,
            private val fragmentHolder: FragmentHolder,
            private val fragment: BrowseSupportFragment?,
            fragmentAdapter: BrowseSupportFragment.MainFragmentAdapter<*>
        ) : View {

            // Turns off scaling and hides the title, then tells the browse host the view is
            // created and its data is ready. Each host call is skipped when fragmentHost is null.
            init {
                fragmentAdapter.setScalingEnabled(false)
                fragmentAdapter.fragmentHost?.showTitleView(false)
                fragmentAdapter.fragmentHost?.notifyViewCreated(fragmentAdapter)
                fragmentAdapter.fragmentHost?.notifyDataReady(fragmentAdapter)
            }

            // Each call wraps the same MotionLayout in a new view, so every swap of the child gets
            // a fresh wrapper.
            override fun provideContentView(): EpgContent.View = EpgContent.View.Impl(motion)
            override fun provideErrorView(): EpgError.View = EpgError.View.Impl(motion)
            override fun provideLeftMenuView(): LeftMenu.View = LeftMenu.View.Impl(fragment)

            override fun showBundles(
                bundleIds: List<BundleId>,
                productIds: List<BundleId>,
                channelId: EpgChannelId
            ) {
                // The activity is opened from fragmentHolder.fragment. Only bundle ids, product
                // ids and the channel id are filled in, and the second and fifth BundleArgs
                // arguments stay null.
                BundlesActivity.show(
                    fragmentHolder.fragment,
                    BundleArgs(
                        bundleIds,
                        null,
                        productIds,
                        channelId,
                        null
                    )
                )
            }

        }

    }

}
