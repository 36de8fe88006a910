/*
 * Runs a live-chat message box. The ViewModel subscribes to the View's click and text streams and
 * to the chat-enabled state, then pushes state back through the View's setters. A send click reads
 * the current text and pairs it with the latest user name and id to build a request for the chat
 * service. While the request runs, the progress indicator shows and the send button hides; the
 * text is cleared only on success. The remaining-character count drives the counter label and the
 * send button, and the chat-enabled state drives input focus, the hint and where taps on the input
 * lead.
 */
package co.cytero.videoapp.ui.viewmodel.playback.livechat

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.data.chat.ChatMessageRequest
import co.cytero.core.data.chat.ChatMessagesEnabledProvider
import co.cytero.core.data.chat.ChatService
import co.cytero.core.data.entity.chat.ChatMessagesEnabled
import co.cytero.core.data.network.NetworkResult
import co.cytero.core.data.platform.StringResources
import co.cytero.core.data.platform.TimeDateFormatter
import co.cytero.core.data.profile.UserIdSource
import co.cytero.core.data.profile.UserNameSource
import co.cytero.core.ui.viewmodels.BaseViewModel
import co.cytero.extenstions.DO_NOTHING
import co.cytero.extenstions.find
import co.cytero.extenstions.hideKeyboard
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.Observables
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.extenstions.rx2.mapToLatestFrom
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity

import com.gojuno.koptional.rxjava2.filterSome
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object LiveChatInputField {

    interface ViewModel : Disposable {

        class Impl(
                private val view: View,
                private val chatService: ChatService,
                private val schedulersSet: SchedulersSet,
                chatMessagesEnabledProvider: ChatMessagesEnabledProvider,
                private val userNameSource: UserNameSource,
                private val userIdSource: UserIdSource,

                private val timeDateFormatter: TimeDateFormatter,
                private val stringResources: StringResources,

                private val handleBanned: Boolean
        ) : BaseViewModel(), ViewModel {

            /**
             * replay(1).refCount() gives all subscribers in observeChatMessagesEnabled one shared
             * upstream subscription, and replays the latest state to subscribers that join later.
             */
            private val chatMessagesEnabled: Observable<ChatMessagesEnabled> = chatMessagesEnabledProvider.provideChatMessagesEnabled().replay(1).refCount()

            /**
             * Each subscription and the keyboard-hiding action are registered with plusAssign, so
             * they are released together with this ViewModel.
             */
            init {
                observeChatMessagesEnabled()
                observeLeftCounts()
                observeSendingMessages()
                plusAssign(Observables.doOnDispose { view.hideKeyboard() })
            }

            private fun observeSendingMessages() {
                // withLatestFrom drops clicks until both the user name and the user id have
                // emitted a present value, because filterSome discards empty optionals. share()
                // makes both branches of the merge below use one request per click, so the text is
                // read only once.
                val sendRequests = view.onSendClicked
                        .map { view.text }
                        .withLatestFrom(userNameSource.userName.filterSome(), userIdSource.id.filterSome()) { message, userName, userId ->
                            ChatMessageRequest(
                                    userName.displayName,
                                    message,
                                    userId
                            )
                        }
                        .share()

                // The merge subscribes to the true branch first, so true is emitted before the
                // service result can map to false. switchMap drops the result of an earlier send
                // if a new click arrives. For example, a click emits true, and a Success result
                // clears the text and emits false. A non-success result also emits false but keeps
                // the text so it can be resent.
                val sendingMessage = Observable.merge(
                        sendRequests.map { true },
                        sendRequests.switchMap { chatService.sendMessage(it) }
                                .observeOn(schedulersSet.main)
                                .doOnNext { result -> if (result is NetworkResult.Success) view.clearText() }
                                .map { false }
                ).distinctUntilChanged().share()

                // startWith(false) sets the idle state before any send: progress hidden and send
                // button shown.
                val sending = sendingMessage.startWith(false)
                        .distinctUntilChanged()
                        .observeOn(schedulersSet.main)
                // setProgressVisibility also disables the text field while a send is in progress.
                plusAssign(sending.subscribeNoErrors(view::setProgressVisibility))

                val notSending = sendingMessage.startWith(false).map { !it }
                        .distinctUntilChanged()
                        .observeOn(schedulersSet.main)
                plusAssign(notSending.subscribeNoErrors(view::setSendButtonVisibility))
            }

            private fun observeChatMessagesEnabled() {
                // The input is focusable when the state is Enabled, or when it is Banned and
                // handleBanned is false. For example, with handleBanned = false a Banned state
                // yields true. startWith(false) keeps the input unfocusable until the first state
                // arrives.
                val enabledState = chatMessagesEnabled.map { enabled ->
                    enabled is ChatMessagesEnabled.Enabled ||
                            !handleBanned && enabled is ChatMessagesEnabled.Disabled.Banned
                }.startWith(false)
                        .distinctUntilChanged()
                        .observeOn(schedulersSet.main)
                plusAssign(enabledState.subscribeNoErrors(view::setFocusableInput))

                // With handleBanned the hint tracks the ban: it shows the end time when until is
                // set, formatted as a medium date and short time. Without handleBanned the plain
                // hint is set once, synchronously.
                if (handleBanned) {
                    val hint = chatMessagesEnabled.map { enabled ->
                        if (enabled is ChatMessagesEnabled.Disabled.Banned) {
                            val until = enabled.until
                            if (until != null) {
                                stringResources.getString(
                                        R.string.chat_editor_hint_banned_until,
                                        timeDateFormatter.formatDateTime(until, TimeDateFormatter.Type.Medium, TimeDateFormatter.Type.Short)
                                )
                            } else {
                                stringResources.getString(R.string.chat_editor_hint_banned)
                            }
                        } else {
                            stringResources.getString(R.string.chat_editor_hint)
                        }
                    }
                            .distinctUntilChanged()
                            .observeOn(schedulersSet.main)
                    plusAssign(hint.subscribeNoErrors(view::setHint))
                } else {
                    view.setHint(stringResources.getString(R.string.chat_editor_hint))
                }

                // Each tap on the input is paired with the chat state. Anonymous opens login and
                // EmptyName opens profile editing. Banned and Enabled take no action, and so does
                // any other state, because no branch matches it.
                plusAssign(view.onInputFieldClicked.mapToLatestFrom(chatMessagesEnabled).subscribeNoErrors { enabled ->
                    if (enabled == ChatMessagesEnabled.Disabled.Anonymous) {
                        view.showLoginScreen()
                    } else if (enabled == ChatMessagesEnabled.Disabled.EmptyName) {
                        view.showFillProfileScreen()
                    } else if(enabled is ChatMessagesEnabled.Disabled.Banned || enabled == ChatMessagesEnabled.Enabled){
                        DO_NOTHING
                    }
                })
            }

            private fun observeLeftCounts() {
                // startWith(view.text) yields a count for the existing text before any edit. The
                // count is MAX_MESSAGE_LENGTH minus the length, floored at -999. For example, 150
                // characters give -10, and 1200 characters give -1060, which is floored to -999.
                // replay(1).refCount() shares one text stream among the four subscribers below.
                val leftCounts = view.textChanges.startWith(view.text)
                        .map { Math.max(MAX_MESSAGE_LENGTH - it.length, -999) }
                        .replay(1).refCount()

                // distinctUntilChanged drops a repeated initial value, which can occur if
                // textChanges also emits the current text on subscription.
                plusAssign(leftCounts.distinctUntilChanged().subscribeNoErrors {
                    view.setLeftCountLabel(it.toString())
                })
                // The counter turns red only when the text is over the limit, that is, when the
                // count is negative.
                plusAssign(leftCounts.map { if (it < 0) R.color.red else R.color.chat_editor_placeholder }
                        .distinctUntilChanged().subscribeNoErrors(view::setLeftCountTextColor))
                // Sending is enabled for counts 0 to 139, which means 1 to 140 characters. Empty
                // text gives a count of 140, so the button stays disabled.
                plusAssign(leftCounts.map { it in 0..(MAX_MESSAGE_LENGTH - 1) }.distinctUntilChanged().subscribeNoErrors(view::setSendButtonEnabled))
                // The counter becomes visible at 20 or fewer characters left (120 or more typed)
                // and stays visible when the count is negative.
                plusAssign(leftCounts.map { it <= LEFT_COUNT_LABEL_VISIBILITY_LIMIT }.distinctUntilChanged().subscribeNoErrors(view::setLeftCountLabelVisibility))
            }

        }

        companion object {
            /**
             * Largest remaining count at which the counter label is shown.
             */
            const val LEFT_COUNT_LABEL_VISIBILITY_LIMIT = 20
            /**
             * Message length limit. The counter and the send-button rule are derived from it.
             */
            const val MAX_MESSAGE_LENGTH = 140
        }

    }

    /**
     * Contract between the ViewModel and the widgets: the Observable members are user events, and
     * the setters apply state computed by the ViewModel.
     */
    interface View {

        val onInputFieldClicked: Observable<Unit>

        val onSendClicked: Observable<Unit>

        val textChanges: Observable<String>

        fun setFocusableInput(focusable: Boolean)

        fun setError(error: String?)

        fun setText(text: String?)

        val text: String

        fun clearText()

        fun setHint(hint: String)

        fun showFillProfileScreen()

        fun showLoginScreen()

        fun setProgressVisibility(visible: Boolean)

        fun setSendButtonVisibility(visible: Boolean)

        fun setSendButtonEnabled(enabled: Boolean)

        fun setLeftCountLabel(text: String)

        fun setLeftCountTextColor(@ColorRes color: Int)

        fun setLeftCountLabelVisibility(visible: Boolean)

        fun hideKeyboard()

        /**
         * Looks up its widgets by id inside the given ViewGroup, so the layout must contain all
         * four ids.
         */
        class Impl(private val view: ViewGroup) : View {

            private val editText = view.find<EditText>(R.id.input_field)
            private val progress = view.find<android.view.View>(R.id.loading_indicator)
            private val sendButtonView = view.find<android.view.View>(R.id.send_button)
            private val leftCountView = view.find<TextView>(R.id.count_left)

            // Clicks on the text field itself, mapped to Unit. The ViewModel uses them to route
            // users who cannot post.
            override val onInputFieldClicked: Observable<Unit> = RxView.clicks(editText).map(AnyToUnit)

            override val onSendClicked: Observable<Unit> = RxView.clicks(sendButtonView).map(AnyToUnit)

            // share() lets several subscribers use a single text-change listener on the field.
            override val textChanges = RxTextView.textChanges(editText).map(CharSequence::toString).share()

            // Disabling the field during a send keeps the text stable until clearText runs on
            // success.
            override fun setProgressVisibility(visible: Boolean) {
                progress.setVisibilityWithFade(visible)
                editText.isEnabled = !visible
            }

            override fun setSendButtonVisibility(visible: Boolean) =
                    sendButtonView.setVisibilityWithFade(visible)

            // Both flags are set, so the field gains focus neither by touch nor by other focus
            // navigation while input is blocked.
            override fun setFocusableInput(focusable: Boolean) {
                editText.isFocusable = focusable
                editText.isFocusableInTouchMode = focusable
            }

            override fun setText(text: String?) =
                    editText.setText(text)

            override val text: String
                get() = editText.text.toString()

            override fun clearText() =
                    editText.setText("")

            override fun setHint(hint: String) {
                editText.hint = hint
            }

            override fun setError(error: String?) {
                editText.error = error
            }

            override fun hideKeyboard() {
                editText.hideKeyboard()
            }

            override fun setSendButtonEnabled(enabled: Boolean) {
                sendButtonView.isEnabled = enabled
            }

            override fun setLeftCountLabel(text: String) {
                leftCountView.text = text
            }

            override fun setLeftCountTextColor(@ColorRes color: Int) =
                    leftCountView.setTextColor(ContextCompat.getColor(leftCountView.context, color))

            override fun setLeftCountLabelVisibility(visible: Boolean) =
                    leftCountView.setVisibilityWithFade(visible)

            // view.context must be an Activity for the cast to succeed. The extras mark the login
            // as started from live chat and set the profile-info flag to true.
            override fun showLoginScreen() {
                val intent = Intent(view.context, EmailAuthActivity::class.java)
                intent.putExtra(EmailAuthActivity.EXTRA_IGNORE_PROFILE_INFO, true)
                intent.putExtra(EmailAuthActivity.EXTRA_FROM, "from_live_chat")
                (view.context as Activity).startActivity(intent)
            }

            // The slide-up transition is applied right after starting the profile editor,
            // replacing the default animation.
            override fun showFillProfileScreen() {
                val intent = Intent(view.context, EditDetailsActivity::class.java)
                (view.context as Activity).startActivity(intent)
                (view.context as Activity).overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)
            }

        }

    }

}
