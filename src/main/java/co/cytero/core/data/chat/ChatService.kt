/*
 * Wraps one PubNub client and one channel. Live messages reach newMessage through a listener added
 * at construction. History is fetched on demand by a blocking call on the io scheduler. Both paths
 * turn raw payloads into messages with ChatMessage.map and skip the ones it can't read. connect
 * ties the channel subscription to the network state until disconnect ends it, and sending
 * publishes asynchronously with storage on, so sent messages are kept in the channel's history.
 */
package co.cytero.core.data.chat

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.NetworkConnectionSource
import co.cytero.core.util.DPLog
import co.cytero.videoapp.chat.ChatMessage
import co.cytero.videoapp.chat.PubNubSubscribeCallbackAdapter
import co.cytero.videoapp.ui.chat.Message
import com.pubnub.api.PubNub
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

/** One chat channel over PubNub: its history, the messages arriving while connected, and sending. */
interface ChatService {

    /** Messages published on the channel while connected. */
    val newMessage: Observable<Message>

    /** The last 100 messages, oldest first. */
    fun historyMessages(): Single<NetworkResult<List<Message>>>

    /**
     * Cold: each subscription publishes again, then emits one result and completes once PubNub
     * answers.
     */
    fun sendMessage(request: ChatMessageRequest): Observable<NetworkResult<Unit>>

    /** Subscribes to the channel, again whenever the network comes back. */
    fun connect()

    /**
     * Stops following the network and leaves the channel; connect works again afterwards.
     */
    fun disconnect()

    class Impl(
        private val pubNub: PubNub,
        private val channel: String,
        private val networkConnectionSource: NetworkConnectionSource,
        private val schedulers: SchedulersSet
    ) : ChatService {

        // A PublishSubject only passes on messages that arrive after a subscriber joins, so
        // earlier ones come from historyMessages.
        override val newMessage = PublishSubject.create<Message>()

        // Non-null while connect's network subscription runs, so a second connect is a no-op.
        private var connection: Disposable? = null

        init {
            pubNub.addListener(object : PubNubSubscribeCallbackAdapter() {
                override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
                    // Messages for any other channel are dropped.
                    if (pnMessageResult.channel != channel) return
                    val message = ChatMessage.map(pnMessageResult.message) ?: return
                    // Timetoken 15000000000000000 divided by 10000 gives 1500000000000 ms; integer
                    // division drops the sub-millisecond part.
                    newMessage.onNext(Message(message, pnMessageResult.timetoken / TIMESTAMP_DIVIDER))
                }
            })
        }

        override fun historyMessages(): Single<NetworkResult<List<Message>>> =
            Single.fromCallable<NetworkResult<List<Message>>> {
                // sync() blocks the thread, so subscribeOn moves the whole callable to io.
                val history = pubNub.history()
                    .channel(channel)
                    .count(HISTORY_COUNT)
                    .includeTimetoken(true)
                    .sync()
                // Sorting by timetoken puts the oldest first whatever order PubNub returns, and a
                // null response gives an empty success.
                NetworkResult.Success(history?.messages.orEmpty()
                    .sortedBy { it.timetoken }
                    .mapNotNull { item -> ChatMessage.map(item.entry)?.let { Message(it, item.timetoken / TIMESTAMP_DIVIDER) } })
            }
                .onErrorReturn {
                    // Any thrown error becomes an Error result, so the Single never fails.
                    DPLog.et(TAG, "Failed to load chat history", it)
                    NetworkResult.Error(it)
                }
                .subscribeOn(schedulers.io)

        override fun sendMessage(request: ChatMessageRequest): Observable<NetworkResult<Unit>> =
            Observable.create { emitter ->
                pubNub.publish()
                    .channel(channel)
                    .shouldStore(true)
                    .message(request)
                    .async { _, status ->
                        emitter.onNext(if (status.isError) NetworkResult.Error(status.errorData?.throwable ?: IllegalStateException("Not sent")) else NetworkResult.Success(Unit))
                        // Completing right after the one result means subscribers get exactly one
                        // item.
                        emitter.onComplete()
                    }
            }

        @Synchronized
        override fun connect() {
            if (connection != null) return
            // Each isConnected emission joins or leaves the channel, so the chat rejoins when the
            // network comes back.
            connection = networkConnectionSource.isConnected
                .observeOn(schedulers.io)
                .subscribe({ connected ->
                    if (connected) {
                        pubNub.subscribe().channels(listOf(channel)).execute()
                    } else {
                        pubNub.unsubscribe().channels(listOf(channel)).execute()
                    }
                }, { DPLog.et(TAG, "Chat connection failed", it) })
        }

        @Synchronized
        override fun disconnect() {
            connection?.dispose()
            connection = null
            // Leaves the channel even if connect was never called.
            pubNub.unsubscribe().channels(listOf(channel)).execute()
        }

        private companion object {
            const val TAG = "live_chat"
            const val HISTORY_COUNT = 100

            /** PubNub timetokens count 100 ns units; dividing gives milliseconds. */
            const val TIMESTAMP_DIVIDER = 10000
        }
    }
}
