/*
 * Backs a chat screen by holding the current chat client, connecting or disconnecting it as
 * connectivity changes, and replacing it on reconnect(). Old and new message streams follow
 * whichever client was last pushed into chatApis, and each is paired with the current scroll mode
 * and delivered on the main thread. Scroll-state and can-scroll inputs decide between automatic
 * and manual scrolling. Sends and editor taps are checked against the user info and the shared
 * chat-enabled state, and produce keyboard, clear and navigation events. The init blocks run in
 * the order they are declared, so each one uses only fields declared above it.
 */
package co.cytero.videoapp.ui.viewmodel.chat

import co.cytero.core.api.model.User
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.entity.chat.ChatMessagesEnabled
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.rx2.filterTrue
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.chat.ChatApi
import co.cytero.videoapp.chat.ChatApiFactory
import co.cytero.videoapp.chat.ChatMessage
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.chat.Message
import co.cytero.videoapp.ui.chat.viewdata.Scroll
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ChatViewModel(
    private val welcomeMessage: String,
    private val session: Session = Session.getInstance(

    ),
    private val chatApiFactory: ChatApiFactory = ChatApiFactory(CyteroApplication.getInstance().remoteSettings,
        session),
    private val channel: String,
    chatMessagesEnabledProvider: ChatMessagesEnabledProvider,
    stringResources: StringResources,
    timeDateFormatter: TimeDateFormatter
) : BaseViewModel() {

    companion object {

        /**
         * Sends that are empty or longer than this are dropped without notice, so a 141-character
         * message is never sent.
         */
        const val MAX_MESSAGE_LENGTH = 140

        const val LEFT_COUNT_LABEL_VISIBILITY_LIMIT = 20
    }

    private val onEditorClickSubject = PublishSubject.create<Unit>()

    /**
     * replay(1).refCount() shares one upstream subscription among the editor handler, focusability
     * and hint. Late subscribers get the latest state, and the source is released when all of them
     * unsubscribe.
     */
    private val chatMessagesEnabled = chatMessagesEnabledProvider.provideChatMessagesEnabled()
        .replay(1)
        .refCount()

    /**
     * sendMessage, connect and disconnect act on this field, which is null only if the factory
     * returns null.
     */
    private var chatApi: ChatApi? = chatApiFactory.create()
    // The current client; reconnect() replaces it, and the message streams follow the new one.
    private val chatApis = BehaviorSubject.create<ChatApi>().also { s -> chatApi?.let(s::onNext) }

    private val onScrollStateChangedSubject = PublishSubject.create<Scroll>()
    val onScrollStateChangedTrigger: Observer<Scroll> = onScrollStateChangedSubject

    private val canScrollSubject = PublishSubject.create<Boolean>()
    val canScrollTrigger: Observer<Boolean> = canScrollSubject

    private val connectivityStateSubject = PublishSubject.create<Boolean>()
    val connectivityStateTrigger: Observer<Boolean> = connectivityStateSubject

    private val scrollModeSubject = PublishSubject.create<ScrollMode>()
    val scrollMode: Observable<ScrollMode> = scrollModeSubject.startWith(ScrollMode.AUTO)

    private val scrollDownSubject = PublishSubject.create<Unit>()
    val scrollDown: Observable<Unit> = scrollDownSubject

    /**
     * Any emitted value throws away the current client and starts a new one.
     */
    val activityResultListener = Consumer<Any> {
        reconnect()
    }

    val scrollButtonClicksConsumer = Consumer<Any> {
        scrollDownSubject.onNext(Unit)
    }

    val editorClickConsumer = Consumer<Unit> {
        onEditorClickSubject.onNext(it)
    }

    init {
        // startWith(true) connects once at construction, before any real connectivity event. This
        // works only because chatApi is assigned above; run earlier, it would still be null and
        // nothing would connect.
        val connectivityState = connectivityStateSubject.startWith(true)
        plusAssign(connectivityState.subscribeNoErrors { isConnected ->
            if (isConnected) {
                connect()
            } else {
                disconnect()
            }
        })

        // combineLatest emits nothing until both a scroll state and a can-scroll value have
        // arrived.
        val scrollModeChanges = Observable.combineLatest(
            onScrollStateChangedSubject,
            canScrollSubject,
            BiFunction { scroll: Scroll, canScrollDown: Boolean ->
                ScrollState(canScrollDown, scroll)
            })
            .filterTrue { it.scroll != Scroll.SETTLING }
            .map { state ->
                if (isScrollable(state)) {
                    ScrollMode.MANUAL
                } else {
                    ScrollMode.AUTO
                }
            }
        plusAssign(scrollModeChanges.subscribeNoErrors(scrollModeSubject::onNext))
    }

    /**
     * switchMap drops the old client's history stream once reconnect() publishes a new client.
     */
    val oldMessages = chatApis.switchMap { it.oldMessagesObservable }
        .map { messages ->
            if (messages.isEmpty()) {
                // An empty history becomes one welcome entry with a blank username, stamped at the
                // current time.
                listOf(Message(
                    ChatMessage(
                        username = "",
                        value = welcomeMessage
                    ),
                    sendTimestamp = System.currentTimeMillis()
                ))
            } else {
                messages
            }
        }
        .withLatestFrom(scrollMode, BiFunction { oldMessages: List<Message>, scrollMode: ScrollMode ->
            oldMessages to scrollMode
        })
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Each incoming message is paired with the scroll mode at the moment it arrives.
     */
    val newMessages = chatApis.switchMap { it.newMessagesObservable }
        .withLatestFrom(scrollMode, BiFunction { newMessage: Message, scrollMode: ScrollMode ->
            newMessage to scrollMode
        })
        .observeOn(AndroidSchedulers.mainThread())

    private val onSendMessageSubject = PublishSubject.create<String>()
    val onSendMessage: Observer<String> = onSendMessageSubject

    private val navigationSubject = PublishSubject.create<NavigationAction>()
    val navigation: Observable<NavigationAction> = navigationSubject

    private val isKeyBoardVisibleSubject = PublishSubject.create<Boolean>()
    val isKeyBoardVisible: Observable<Boolean> = isKeyBoardVisibleSubject

    private val clearMessageSubject = PublishSubject.create<Unit>()
    val clearMessage: Observable<Unit> = clearMessageSubject


    // Manual mode while the user drags, or when the list rests above its bottom.
    private fun isScrollable(state: ScrollState): Boolean {
        // && binds tighter than ||, so DRAGGING alone gives manual mode, while IDLE gives manual
        // mode only when the list can still scroll down. For example, IDLE with canScrollDown
        // false gives AUTO.
        return state.scroll == Scroll.DRAGGING || state.scroll == Scroll.IDLE && state.canScrollDown
    }

    init {
        // A message passes only if it has 1 to MAX_MESSAGE_LENGTH characters. withLatestFrom then
        // drops any send made before the session has emitted user info.
        plusAssign(onSendMessageSubject.filterTrue {
            it.isNotEmpty() && it.length <= MAX_MESSAGE_LENGTH
        }
            .withLatestFrom(session.onUserInfoChanged(), BiFunction { m: String, u: User ->
                m to u
            })
            .subscribeNoErrors { (message, user) ->
                isKeyBoardVisibleSubject.onNext(false)
                // The keyboard is hidden and the input is cleared even when chatApi is null and
                // nothing is sent.
                clearMessageSubject.onNext(Unit)
                chatApi?.sendMessage(
                    username = user.displayName,
                    message = message,
                    userId = user.id
                )
            })
    }

    /**
     * Disconnects only the client that is current at the time.
     */
    override fun onCleared() {
        disconnect()
        super.onCleared()
    }

    private fun disconnect() {
        chatApi?.disconnect()
    }

    private fun connect() {
        chatApi?.connectIfNeed(channel)
    }

    /**
     * The new client is pushed to chatApis before it connects, so the message streams have already
     * switched to it when it starts connecting.
     */
    private fun reconnect() {
        chatApi?.disconnect()
        chatApi = chatApiFactory.create()
        chatApi?.let(chatApis::onNext)
        chatApi?.connectIfNeed(channel)
    }

    init {
        // Each editor tap is paired with the latest chat-enabled state. Enabled shows the
        // keyboard, Anonymous opens authentication and EmptyName opens name editing. Any other
        // state, such as Banned, leaves the tap with no effect.
        plusAssign(onEditorClickSubject.mapToLatestFrom(chatMessagesEnabled)
            .subscribeNoErrors { chatMessagesEnabled: ChatMessagesEnabled ->
                when (chatMessagesEnabled) {
                    is ChatMessagesEnabled.Enabled -> {
                        isKeyBoardVisibleSubject.onNext(true)
                    }
                    is ChatMessagesEnabled.Disabled.Anonymous -> {
                        navigationSubject.onNext(NavigationAction.GoToAuthScreen)
                    }
                    is ChatMessagesEnabled.Disabled.EmptyName -> {
                        navigationSubject.onNext(NavigationAction.GoToEditNameScreen)
                    }
                    else -> {
                        // do nothing
                    }
                }
            })
    }


    /**
     * Starts as false so the input cannot take focus before the first state arrives.
     * distinctUntilChanged suppresses repeated values.
     */
    val messageInputFocusable: Observable<Boolean> = chatMessagesEnabled
        .map { it is ChatMessagesEnabled.Enabled }
        .startWith(false)
        .distinctUntilChanged()

    val messageInputHint: Observable<String> =
        chatMessagesEnabled.map { chatMessagesEnabled ->
            if (chatMessagesEnabled is ChatMessagesEnabled.Disabled.Banned) {
                // A ban with an end time shows that time with a medium date and a short time. A
                // ban without one falls back to the plain banned hint.
                if (chatMessagesEnabled.until != null) {
                    stringResources.getString(
                        R.string.chat_editor_hint_banned_until, timeDateFormatter.formatDateTime(
                            chatMessagesEnabled.until,
                            TimeDateFormatter.Type.Medium, TimeDateFormatter.Type.Short
                        )
                    )
                } else {
                    stringResources.getString(R.string.chat_editor_hint_banned)
                }
            } else {
                // Every state other than Banned uses the default hint.
                stringResources.getString(R.string.chat_editor_hint)
            }
        }.distinctUntilChanged()

    enum class ScrollMode {
        AUTO, MANUAL
    }

    /**
     * Holds the latest values from both inputs so isScrollable can judge them together.
     */
    data class ScrollState(val canScrollDown: Boolean, val scroll: Scroll)

    /**
     * One-shot targets sent on navigation from editor taps.
     */
    sealed class NavigationAction {
        object GoToAuthScreen : NavigationAction()
        object GoToEditNameScreen : NavigationAction()
    }
}
