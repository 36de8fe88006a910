/*
 * Wraps a PubNub client for one live chat channel and turns its callbacks into Rx subjects that
 * screens observe. connectIfNeed subscribes to a channel, and the listener registered at
 * construction then receives status changes. Each status change flips the connected state and, on
 * success, loads up to 100 history messages into oldMessagesObservable, while each live message
 * goes to newMessagesObservable. Connected state is derived from the stored channel, so disconnect
 * clears the channel and a later connectIfNeed subscribes afresh.
 */
package co.cytero.videoapp.chat

import co.cytero.core.data.chat.ChatMessageRequest
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ui.chat.Message
import com.pubnub.api.PubNub
import com.pubnub.api.PubNubException
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.history.PNHistoryResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

open class ChatApi (private val pubNub: PubNub, private val ioScheduler: Scheduler = Schedulers.io()){
    companion object {
        const val TAG = "live_chat"

        /**
         * PubNub timestamps are very big numbers.
         * But they can be converted to normal unix timestamps by dividing by 10000
         */
        private const val TIMESTAMP_DIVIDER = 10000
    }

    /**
     * The channel is read by publish and history requests, and null means not connected.
     */
    private var channel: String? = null
    /**
     * Holds the connect subscription and the history loads, so disposing it cancels both; while it
     * is null, a history load is never started, because the safe call skips add.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Chat counts as connected while a channel is set; disconnecting clears the channel.
     */
    private var isConnected:Boolean = false
        get() = channel != null
        set(value) {
            // The getter ignores this field, so only clearing the channel changes what isConnected
            // returns.
            field = value
            if (!value) {
                channel = null
            }

            // Every assignment is pushed to connectObservable, including repeated false values.
            connectObservable.onNext(value)
        }


    protected val apiListener: SubscribeCallback = object : PubNubSubscribeCallbackAdapter() {
        override fun status(pubnub: PubNub, pnStatus: PNStatus) {
            super.status(pubnub, pnStatus)
            // An error status clears the channel, so the next connectIfNeed subscribes again.
            isConnected = !pnStatus.isError
            onConnectStatusChanged(pnStatus)
        }

        override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
            super.message(pubnub, pnMessageResult)
            onMessageAdded(pnMessageResult)
        }
    }

    // Keeps the last history, so a screen that subscribes after it arrived still gets it.
    val oldMessagesObservable= BehaviorSubject.create<ArrayList<Message>>()
    val newMessagesObservable= PublishSubject.create<Message>()
    val connectObservable= PublishSubject.create<Boolean>()
    val sendMessageObservable= PublishSubject.create<Boolean>()

    init {
        pubNub.addListener(apiListener)
    }

    fun connectIfNeed(channel: String) {
        if (!isConnected) {
            // Drops the earlier connect and any pending history load before subscribing again.
            disposables?.dispose()
            disposables = CompositeDisposable().apply {
                add(connect(channel).subscribe())
            }
        }
    }

    fun sendMessage(username: String, message: String, userId: String) {
        if (isConnected && channel != null) {
            pubNub.publish()
                .channel(channel)
                .shouldStore(true)
                .message(ChatMessageRequest(username, message, userId))
                .async { _, status -> sendMessageObservable.onNext(!status.isError) }
        } else {
            // Fails at once when no channel is set, so the screen still gets an answer.
            sendMessageObservable.onNext(false)
        }
    }

    fun disconnect() {
        pubNub.disconnect()
        // Clearing the flag also nulls the channel and emits false.
        isConnected = false
        disposables?.dispose()
        disposables = null
    }

    private fun onConnectStatusChanged(status: PNStatus) {
        if (!status.isError) {
            // History is loaded only after a successful status, and the behavior subject replays
            // it to late subscribers.
            disposables?.add(loadHistory().subscribe( {
                oldMessagesObservable.onNext(it)
            }, {
                onChatHistoryLoadFailed(it)
            }))
        }
    }

    private fun loadHistory(): Single<ArrayList<Message>> {
        // With no channel, emits an empty list without querying PubNub.
        if (channel == null) return Single.just(ArrayList())

        return Single.create(::requestHistory)
            .map { response ->
                response.messages?.sortedBy { it.timetoken }?.filterNotNull()?.map {
                    ChatMessage.map(it.entry)?.let {
                        message ->  Message(message, it.timetoken / TIMESTAMP_DIVIDER)
                    }
                }
                    ?.filterNotNull()
                    ?.toList()
                    ?.let { ArrayList(it) } ?: ArrayList()
            }
            .subscribeOn(ioScheduler)
    }

    private fun requestHistory(emitter: SingleEmitter<PNHistoryResult>) {
        try {
            // sync() blocks, which is why loadHistory subscribes on ioScheduler; a null result
            // becomes an error.
            pubNub.history()
                .channel(channel)
                .count(100)
                .start(null)
                .includeTimetoken(true)
                .sync()
                ?.let(emitter::onSuccess)
                ?: emitter.onError(IllegalStateException("No chat history"))
        } catch (ex: PubNubException) {
            // The subscriber logs it.
            emitter.onError(ex)
        }
    }

    private fun onChatHistoryLoadFailed(ex: Throwable) {
        DPLog.et(TAG, "Failed to load chat history", ex)
    }

    private fun connect(channel: String): Single<Unit> {
        // The channel is stored before subscribing, so isConnected reads true immediately, before
        // PubNub confirms.
        this.channel = channel
        // Runs the subscribe call on ioScheduler; the outcome arrives through apiListener, not
        // through this Single.
        return Single.create<Unit> {
            pubNub.subscribe()
                .channels(listOf(channel))
                .execute()
        }
            .subscribeOn(ioScheduler)
    }

    private fun onMessageAdded(message: PNMessageResult) {
        // Payloads without a username and value are ignored.
        val newMessage = ChatMessage.map(message.message) ?: return
        newMessagesObservable.onNext(Message(newMessage, message.timetoken / TIMESTAMP_DIVIDER))
    }
}
