/*
 * Shows a live chat as a list of messages with an input field, a scroll-to-bottom button and
 * automatic scrolling. View.Impl turns the RecyclerView's touches, scroll states and button clicks
 * into observables, and it sizes the list's padding around the input field and the window insets.
 * When ViewModel.Impl.bind is called, it loads the chat history into a list, appends each new
 * message, connects or disconnects the chat service as the activity's visibility changes, and
 * wires up the input field. A shared scrollMode subject decides whether new messages scroll the
 * list to the end: scrolling away sets Manual and shows the button, while reaching the bottom or
 * tapping the button sets Auto. Nothing runs until bind gets a view, and unbind drops everything
 * that bind set up.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.playback.ChatsController
import co.cytero.core.ui.viewmodels.BaseList
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.core.util.ActivityHolder
import co.cytero.extenstions.dpToPx
import co.cytero.extenstions.doOnApplyWindowInsets
import co.cytero.extenstions.find
import co.cytero.extenstions.hide
import co.cytero.extenstions.setPadding
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.show
import co.cytero.extenstions.rx2.filterEqualTo
import co.cytero.extenstions.rx2.newChildDisposable
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.withLatestFrom
import co.cytero.videoapp.R
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

object LiveChat {
    interface View {
        enum class ScrollState {
            Idle,
            Scrolling
        }

        /**
         * Only the finger-up and move actions are reported; the view model treats either one as a
         * cue to recheck whether the list is still at its bottom.
         */
        enum class TouchEvent {
            Up,
            Move
        }

        class ListViewHolder(parent: ViewGroup) :
            BaseList.ViewHolder<ChatItemViewData, Unit>(parent, R.layout.item_chat) {

            private val message: TextView = itemView.find(R.id.chatMessage)
            private val userName: TextView = itemView.find(R.id.chatName)
            private val chatSeparator: TextView = itemView.find(R.id.chatSeparator)
            private val time: TextView = itemView.find(R.id.chatDate)

            override fun unbind() {
            }

            /**
             * Holders are recycled, so a message row must show the name, time and separator again
             * after an earlier welcome item hid them.
             */
            override fun bind(item: ChatItemViewData, onItemSelected: (Unit) -> Unit) {
                when (item) {
                    is ChatItemViewData.MessageItem -> {
                        userName.show()
                        time.show()
                        chatSeparator.show()

                        message.text = item.message
                        time.text = item.time
                        userName.text = item.name
                    }

                    is ChatItemViewData.WelcomeItem -> {
                        userName.hide()
                        time.hide()
                        chatSeparator.hide()
                        message.text = item.message
                    }
                }
            }

        }

        class Impl(
            private val root: ViewGroup
        ) : LiveChat.View {
            private val scrollToBottom: android.view.View = root.find(R.id.scroll_to_bottom)
            private val recyclerView: RecyclerView = root.find(R.id.list)
            private val inputFieldContainer: android.view.View = root.find(R.id.input_field_container)

            /**
             * Emits Unit on each tap of the scroll-to-bottom button.
             */
            override val onScrollToBottomClicked: Observable<Unit> = scrollToBottom.clicks()

            /**
             * The listener is attached when the first subscriber arrives and removed on cancel;
             * share() lets several subscribers use one listener.
             */
            override val onChatTouchEvents: Observable<TouchEvent> =
                Observable.create<TouchEvent> { emitter ->
                    val listener = object : RecyclerView.SimpleOnItemTouchListener() {
                        override fun onInterceptTouchEvent(
                            rv: RecyclerView,
                            e: MotionEvent
                        ): Boolean {
                            when (e.action) {
                                MotionEvent.ACTION_UP -> emitter.onNext(TouchEvent.Up)
                                MotionEvent.ACTION_MOVE -> emitter.onNext(TouchEvent.Move)
                            }
                            // Returns the default result, so the listener only watches touches and
                            // never takes them from the list.
                            return super.onInterceptTouchEvent(rv, e)
                        }
                    }

                    recyclerView.addOnItemTouchListener(listener)
                    emitter.setCancellable { recyclerView.removeOnItemTouchListener(listener) }
                }
                    .share()

            /**
             * This stream is not shared, so each subscriber registers its own scroll listener, and
             * cancellation removes it.
             */
            override val onScrollStateChanges: Observable<ScrollState> =
                Observable.create { emitter ->
                    val onScrollListener = object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            emitter.onNext(
                                when (newState) {
                                    RecyclerView.SCROLL_STATE_IDLE -> ScrollState.Idle
                                    // Dragging and settling both count as Scrolling; any other
                                    // state falls back to Idle.
                                    RecyclerView.SCROLL_STATE_DRAGGING, RecyclerView.SCROLL_STATE_SETTLING -> ScrollState.Scrolling
                                    else -> ScrollState.Idle
                                }
                            )
                        }
                    }

                    recyclerView.addOnScrollListener(onScrollListener)
                    emitter.setCancellable { recyclerView.removeOnScrollListener(onScrollListener) }
                }

            /**
             * Direction 1 means downward, so this is true while content remains below the visible
             * rows, that is, while the list is not at its bottom.
             */
            override fun canScrollDown(): Boolean = recyclerView.canScrollVertically(1)

            override fun setScrollToBottomButtonVisibility(visible: Boolean) {
                scrollToBottom.setVisibilityWithFade(visible)
            }

            init {
                // Base gap under the last message; the input field's height is added on top of it
                // below.
                val defaultBottomPadding = 8.dpToPx(root.context)
                // With clipping off, rows draw through the padding area, so the list can scroll
                // under the input field.
                recyclerView.clipToPadding = false
                root.clipToPadding = false
                root.clipChildren = false

                // The root takes the left, right and bottom system insets as padding but keeps a
                // top padding of zero.
                root.doOnApplyWindowInsets { view, insets, _ ->
                    view.setPadding(
                        insets.systemWindowInsetLeft,
                        0,
                        insets.systemWindowInsetRight,
                        insets.systemWindowInsetBottom
                    )
                }

                // Keeps the list's bottom padding in step with the input field's height.
                inputFieldContainer.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
                    val newH = top - bottom
                    // Both values are top minus bottom, so each is the negative of the height; a
                    // 48 px field gives newH = -48 and a bottom padding of defaultBottomPadding +
                    // 48.
                    val oldH = oldTop - oldBottom
                    // Padding is reset only when the height changes, not on every layout pass or
                    // move.
                    if (newH != oldH) {
                        recyclerView.setPadding(
                            bottom = defaultBottomPadding - newH
                        )
                    }
                }
            }

            /**
             * Builds the list view on chat_list with the chat_loading_failed error text and an
             * adapter that creates a ListViewHolder for each row.
             */
            override fun createBaseListView(): BaseList.View<ChatItemViewData, Unit> =
                BaseList.View.Impl<ChatItemViewData, Unit>(
                    root.find(R.id.chat_list),
                    "",
                    root.context.getString(R.string.chat_loading_failed),
                    true,
                    BaseList.Adapter<ChatItemViewData, Unit> {
                        ListViewHolder(it)
                    }
                )

            override fun createInputFieldView(): LiveChatInputField.View =
                LiveChatInputField.View.Impl(root)
        }

        fun createBaseListView(): BaseList.View<ChatItemViewData, Unit>

        val onChatTouchEvents: Observable<TouchEvent>
        val onScrollStateChanges: Observable<ScrollState>
        val onScrollToBottomClicked: Observable<Unit>

        fun canScrollDown(): Boolean
        fun setScrollToBottomButtonVisibility(visible: Boolean)
        fun createInputFieldView(): LiveChatInputField.View
    }

    interface ViewModel : Disposable {
        fun bind(view: View)
        fun unbind()

        class Impl(
            private val listFactory: BaseList.Factory,
            private val liveChatFactory: LiveChatViewModelFactory,
            private val chat: ChatsController.Chat,
            private val schedulersSet: SchedulersSet,
            private val activityHolder: ActivityHolder,
            private val timeDateFormatter: TimeDateFormatter,
            private val stringResources: StringResources
        ) : BaseViewModel(),
            ViewModel {
            // Auto keeps the list pinned to the newest message, while Manual leaves the position
            // alone and shows the scroll-to-bottom button.
            enum class ScrollMode {
                Manual, Auto
            }

            // Seeded with Auto, so a mode already exists before the user touches the list, and a
            // fresh chat follows new messages.
            private val scrollMode: BehaviorSubject<ScrollMode> =
                BehaviorSubject.createDefault(ScrollMode.Auto)

            // Collects every subscription made in bind so that unbind can drop them all together.
            private val innerDisposable = newChildDisposable()

            override fun bind(view: View) {
                val list = listFactory.createList(
                    view.createBaseListView(),
                    {
                        // The loader maps the history result: a success with no messages becomes a
                        // single welcome item, and errors pass through unchanged.
                        chat
                            .service
                            .historyMessages()
                            .map { result ->
                                when (result) {
                                    is NetworkResult.Success ->
                                        NetworkResult.Success(
                                            result.data
                                                .run {
                                                    if (isEmpty()) listOf(
                                                        ChatItemViewData.WelcomeItem(
                                                            stringResources.getString(
                                                                if (chat is ChatsController.Chat.Public) {
                                                                    R.string.chat_welcome_message
                                                                } else {
                                                                    R.string.chat_welcome_message_with_invite
                                                                }
                                                            )
                                                        )
                                                    ) else
                                                        map {
                                                            ChatItemViewData.MessageItem.from(
                                                                it,
                                                                timeDateFormatter
                                                            )
                                                        }
                                                }
                                        )
                                    is NetworkResult.Error -> result
                                }
                            }
                    },
                    BaseList.ScrollDirection.Last
                ).also { innerDisposable += it }

                // The input field is told whether the chat is Public and shares the same service
                // used for history and new messages.
                innerDisposable += liveChatFactory.createLiveChatInputField(
                    view.createInputFieldView(),
                    chat.service,
                    chat is ChatsController.Chat.Public
                )

                // Each incoming message is paired with the current scroll mode, then appended on
                // the main scheduler.
                innerDisposable += chat
                    .service
                    .newMessage
                    .withLatestFrom(scrollMode)
                    .observeOn(schedulersSet.main)
                    .subscribeNoErrors { (message, scrollMode) ->
                        list.addItem(
                            ChatItemViewData.MessageItem.from(
                                message,
                                timeDateFormatter
                            )
                        )
                        // In Manual mode the message is still added, but the position the user
                        // scrolled to is kept.
                        if (scrollMode == ScrollMode.Auto) {
                            list.scroll(BaseList.ScrollDirection.Last, animate = true)
                        }
                    }

                // startWith(true) connects as soon as bind runs, and distinctUntilChanged stops a
                // repeated value from reconnecting or disconnecting twice; the calls run on the io
                // scheduler.
                innerDisposable += activityHolder
                    .visibility
                    .startWith(true)
                    .distinctUntilChanged()
                    .observeOn(schedulersSet.io)
                    .subscribeNoErrors {
                        if (it) {
                            chat.service.connect()
                        } else {
                            chat.service.disconnect()
                        }
                    }

                // Mode rule: whenever scrolling settles or the finger moves or lifts, the mode
                // becomes Manual if the list can still scroll down and Auto otherwise. For
                // example, if the user drags up and lets go, canScrollDown is true, so the mode is
                // Manual.
                innerDisposable += Observable.merge(
                    Observable.merge(
                        view.onScrollStateChanges.filterEqualTo(View.ScrollState.Idle),
                        view.onChatTouchEvents
                    )
                        .map {
                            if (view.canScrollDown()) ScrollMode.Manual else ScrollMode.Auto
                        },
                    view.onScrollToBottomClicked.doOnNext {
                        list.scroll(BaseList.ScrollDirection.Last, animate = true)
                    }.map { ScrollMode.Auto }
                ).subscribeNoErrors(scrollMode)

                // distinctUntilChanged makes the button fade only on a real mode switch, not on
                // every touch event that repeats the same mode.
                innerDisposable += scrollMode
                    .distinctUntilChanged()
                    .observeOn(schedulersSet.main)
                    .subscribeNoErrors {
                        when (it) {
                            ScrollMode.Manual -> {
                                view.setScrollToBottomButtonVisibility(true)
                            }
                            ScrollMode.Auto -> {
                                view.setScrollToBottomButtonVisibility(false)
                            }
                        }
                    }

                // The first history load starts only after every stream above is wired.
                list.refresh()
            }

            override fun unbind() {
                // Clears the subscriptions that bind added, including the connect/disconnect
                // stream.
                innerDisposable.clear()
            }

        }
    }
}
