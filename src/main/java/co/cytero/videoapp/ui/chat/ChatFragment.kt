/*
 * Shows a live chat for one channel: it binds the layout's views, sends scroll, connectivity,
 * click and typing events into ChatViewModel, and draws the message list and editor state from the
 * view model's streams. A global layout listener on the window's decor view moves the editor (and,
 * if needed, the parent fragment's view) above the soft keyboard. Setup runs in order:
 * onCreateView caches the views and adds that listener, then onViewCreated attaches the adapter
 * and subscribes through initObservers. onDestroyView undoes both steps. onStart and onStop pair
 * the network receiver registration with soft-input and system-UI changes.
 */
package co.cytero.videoapp.ui.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import co.cytero.common.schedulers.SchedulersSet
import co.cytero.core.util.DPLog
import co.cytero.core.util.NavigationBarHelper
import co.cytero.core.util.WindowUtil
import co.cytero.extenstions.find
import co.cytero.extenstions.isVisible
import co.cytero.extenstions.setVisibilityWithFade
import co.cytero.extenstions.rx2.plusAssign
import co.cytero.extenstions.rx2.subscribeNoErrors
import co.cytero.videoapp.EmailAuthActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.services.NetworkChangeReceiver
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.chat.viewdata.Scroll
import co.cytero.videoapp.ui.userinfo.edit.details.EditDetailsActivity
import co.cytero.videoapp.ui.viewmodel.chat.ChatViewModel
import co.cytero.videoapp.ui.viewmodel.chat.ChatViewModelFactory
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.isKeyboardVisible
import co.cytero.videoapp.util.unsafeLazy

import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import kotlin.math.max

class ChatFragment : BaseFragment() {

    // initialized in onCreate()
    private lateinit var schedulersSet: SchedulersSet

    /**
     * Emptied with clear() in onDestroyView rather than disposed, so the same container can hold
     * the subscriptions of a later view.
     */
    private val disposables = CompositeDisposable()
    /**
     * One receiver for the fragment's whole life: its listener is set in onViewCreated, it is
     * registered in onStart and unregistered in onStop.
     */
    private val networkChangeReceiver = NetworkChangeReceiver.create()

    /**
     * Built on first access, which is in onViewCreated, so requireContext() is safe there. A
     * missing argument gives an empty channel key. The factory is only used when this fragment's
     * ViewModelStore has no ChatViewModel yet.
     */
    private val viewModel: ChatViewModel by unsafeLazy {
        val channelKey = arguments?.getString(CHANNEL_KEY, "").orEmpty()
        ChatViewModelFactory(
            context = requireContext(),
            channelKey = channelKey,
            chatMessagesEnabledProvider = CyteroApplication
                .getInstance()
                .appComponent
                .provideChatMessagesEnabledProvider(),
            resources = CyteroApplication.getInstance().appComponent.provideStringResources(),
            timeDateFormatter = CyteroApplication.getInstance().appComponent.provideTimeDateFormatter()
        ).let {
            ViewModelProvider(this, it).get(ChatViewModel::class.java)
        }
    }

    /**
     * Outlives the view and is attached again to the new RecyclerView in onViewCreated.
     */
    private val adapter: ChatMessagesAdapter = ChatMessagesAdapter()

    // initialized in onCreateView()
    private lateinit var editorContainer: View
    private lateinit var leftCount: TextView
    private lateinit var messageEditor: EditText
    private lateinit var scrollButton: View
    private lateinit var sendButton: View
    private lateinit var chatRecycler: RecyclerView

    /**
     * Assigned before any view exists, because initObservers needs schedulersSet.main.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        schedulersSet = CyteroApplication.getInstance().appComponent.provideSchedulersSet()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chat, container, false).apply {
            editorContainer = find(R.id.editorContainer)
            leftCount = find(R.id.leftCount)
            messageEditor = find(R.id.messageEditor)
            scrollButton = find(R.id.scrollButton)
            sendButton = find(R.id.sendButton)
            chatRecycler = find(R.id.chatRecycler)
            // The listener goes on the decor view, not the fragment view, so it sees the whole
            // window shrink when the keyboard opens. getRoot() is null without an activity, and
            // then the add is skipped.
            getRoot()?.viewTreeObserver?.addOnGlobalLayoutListener(screenObserver)
        }
    }

    private fun setActiveViewState(root: View) {
        // Negative while the keyboard covers the window. Example: decor height 2000, visible frame
        // 1200, navigation bar 100 gives diff = -700.
        val diff: Int = computeUsableHeight(root) - root.height + NavigationBarHelper.getNavigationBarSize(root.context).y
        view?.let { fragmentView ->
            val height = fragmentView.height
            // Space from the top of the list to the bottom of the fragment. Example: fragment
            // height 1000, list at y 600 gives 400.
            val yPos = height - chatRecycler.y
            // Asks whether the keyboard (700) covers more than the room below the list minus the
            // editor height (400 - 100 = 300). If it does, moving the editor alone would push it
            // past the list's top.
            val overlapExceedsSpace = -diff > yPos - editorContainer.height
            if (overlapExceedsSpace) {
                val posYDiff = diff + yPos
                // With the numbers above: -700 + 400 - 100 = -400, so the parent view shifts up by
                // 400 while the editor moves up by 300 and sits at the list's top.
                val parentTranslationY = posYDiff - editorContainer.height
                parentFragment?.view?.translationY = parentTranslationY
                editorContainer.translationY = -(yPos - editorContainer.height)
            } else {
                // Small overlap: with diff -200 and room 300, only the editor moves, up by 200.
                editorContainer.translationY = diff.toFloat()
            }
        }
    }

    /**
     * Restores every translation that setActiveViewState may have set, on both the editor and the
     * parent fragment's view.
     */
    private fun setDefaultViewState() {
        editorContainer.translationY = 0f
        editorContainer.alpha = 1f
        parentFragment?.view?.translationY = 0f
    }

    private fun computeUsableHeight(view: View): Int {
        Rect().let {
            view.getWindowVisibleDisplayFrame(it)
            // Height of the part of the window that the keyboard and system bars leave visible.
            return it.bottom - it.top
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chatRecycler.adapter = adapter
        chatRecycler.setHasFixedSize(true)
        // The same listener on the root and on the list, so a tap on either can close the keyboard
        // (see touchListener).
        view.setOnTouchListener(touchListener)
        chatRecycler.setOnTouchListener(touchListener)
        chatRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Scroll states that Scroll.from cannot map give null and are not forwarded.
                Scroll.from(newState)?.let {
                    viewModel.onScrollStateChangedTrigger.onNext(it)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Reports after each scroll whether the list can still move toward its bottom,
                // i.e. whether the user is at the latest message.
                viewModel.canScrollTrigger.onNext(recyclerView.canScrollVertically(DOWN_DIRECTION))
            }
        })
        networkChangeReceiver.setListener(viewModel.connectivityStateTrigger::onNext)
        initObservers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1086 is the request code used in openAuthorizationScreen; only a successful sign-in
        // notifies the view model.
        if (requestCode == 1086 && resultCode == Activity.RESULT_OK) {
            viewModel.activityResultListener.accept(Unit)
        }
    }

    override fun onDestroyView() {
        // The listener is removed before the subscriptions that touch the views being destroyed
        // are cleared.
        getRoot()?.viewTreeObserver?.removeOnGlobalLayoutListener(screenObserver)
        disposables.clear()
        super.onDestroyView()
    }

    private fun getRoot() = activity?.window?.decorView

    /**
     * Runs on every layout pass of the window and picks the keyboard or the default layout each
     * time.
     */
    private val screenObserver = ViewTreeObserver.OnGlobalLayoutListener {
        val root = getRoot()
        if (root != null) {
            if (root.isKeyboardVisible()) {
                setActiveViewState(root)
            } else {
                setDefaultViewState()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Switched back to ADJUST_RESIZE in onStop, so this mode is in force only while the chat
        // is visible.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED)
        activity?.window?.apply {
            if (!isLandscape()) {
                WindowUtil.showSystemUi(this)
            }
        }
        context?.let {
            NetworkChangeReceiver.register(it, networkChangeReceiver)
        }
    }

    /**
     * On ACTION_UP while the editor has focus, the keyboard is hidden. The return value consumes
     * the touch only while the editor is focused; otherwise the list scrolls normally.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        val hasFocus = messageEditor.hasFocus()
        if (event.action == MotionEvent.ACTION_UP && hasFocus) {
            hideKeyboard()
        }
        hasFocus
    }

    private fun initObservers() {
        disposables += RxView.clicks(scrollButton)
            .map(AnyToUnit)
            .subscribeNoErrors(viewModel.scrollButtonClicksConsumer)

        // The text is read when the button is clicked, not from the stream of text changes.
        disposables += RxView.clicks(sendButton)
            .map(AnyToUnit)
            .map { messageEditor.text.toString() }
            .subscribeNoErrors { viewModel.onSendMessage.onNext(it) }

        disposables += RxView.clicks(messageEditor)
            .map(AnyToUnit)
            .subscribeNoErrors(viewModel.editorClickConsumer)

        disposables += viewModel.messageInputFocusable
            .observeOn(schedulersSet.main)
            .subscribeNoErrors {
                // Also turning off long click keeps the editor from getting focus or a selection
                // menu while the view model disallows input.
                messageEditor.run {
                    isFocusable = it
                    isFocusableInTouchMode = it
                    isLongClickable = it
                }
            }

        disposables += viewModel.messageInputHint
            .observeOn(schedulersSet.main)
            .subscribeNoErrors(messageEditor::setHint)

        disposables += viewModel.isKeyBoardVisible.subscribeNoErrors {
            if (it) {
                showKeyboard()
            } else {
                hideKeyboard()
            }
        }

        // Remaining characters out of 140, floored at -999; startWith shows the full
        // allowance before any text arrives. Example: 150 chars gives -10, 2000 chars gives -999.
        val leftSymbols = RxTextView
            .textChanges(messageEditor)
            .map { max(ChatViewModel.MAX_MESSAGE_LENGTH - it.length, -999) }
            .share()
            .startWith(ChatViewModel.MAX_MESSAGE_LENGTH)

        // distinctUntilChanged skips redundant UI updates, since each text change emits a value.
        disposables += leftSymbols
            .distinctUntilChanged()
            .subscribeNoErrors { leftCount.text = it.toString() }

        disposables += leftSymbols
            .map { if (it < 0) R.color.red else R.color.chat_editor_placeholder }
            .distinctUntilChanged()
            .subscribeNoErrors {
                leftCount.setTextColor(ContextCompat.getColor(requireContext(), it))
            }

        disposables += leftSymbols
            .map { it >= 0 && it < ChatViewModel.MAX_MESSAGE_LENGTH }
            .distinctUntilChanged()
            .subscribeNoErrors(sendButton::setEnabled)

        disposables += leftSymbols
            .map { it <= ChatViewModel.LEFT_COUNT_LABEL_VISIBILITY_LIMIT }
            .distinctUntilChanged()
            .subscribeNoErrors {
                leftCount.isVisible = it
            }

        disposables += viewModel.clearMessage
            .subscribeNoErrors { messageEditor.setText("") }

        disposables += viewModel.scrollDown
            .subscribeNoErrors { smoothScrollToTheBottom() }

        disposables += viewModel.scrollMode
            .map { it == ChatViewModel.ScrollMode.MANUAL }
            .distinctUntilChanged()
            .subscribeNoErrors(scrollButton::setVisibilityWithFade)

        disposables += viewModel.navigation
            .subscribeNoErrors {
                when (it) {
                    ChatViewModel.NavigationAction.GoToAuthScreen -> openAuthorizationScreen()
                    ChatViewModel.NavigationAction.GoToEditNameScreen -> openEditNameScreen()
                }
            }

        // A batch replaces the whole list, while newMessages below adds one item. In AUTO mode
        // both jump to the end without animation. Errors are logged with DPLog.e.
        disposables += viewModel.oldMessages.subscribe({ (messages, scrollMode) ->
            adapter.setItems(messages)
            if (scrollMode == ChatViewModel.ScrollMode.AUTO) {
                scrollToTheBottom()
            }
        }, DPLog::e)

        disposables += viewModel.newMessages.subscribe({ (message, scrollMode) ->
            adapter.appendItem(message)
            if (scrollMode == ChatViewModel.ScrollMode.AUTO) {
                scrollToTheBottom()
            }
        }, DPLog::e)
    }

    private fun scrollToTheBottom() {
        // Index of the last item, so the view jumps straight to the newest message.
        chatRecycler.scrollToPosition(adapter.itemCount - 1)
    }

    private fun smoothScrollToTheBottom() {
        // Animated version, used when the view model emits scrollDown, for example after a click
        // on the scroll button.
        chatRecycler.smoothScrollToPosition(adapter.itemCount - 1)
    }

    override fun onStop() {
        super.onStop()
        // Undoes the soft-input mode and system UI set in onStart. Hiding the keyboard keeps it
        // from staying open after the chat leaves the screen.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        activity?.window?.apply { WindowUtil.hideSystemUiForce(this) }
        context?.let {
            NetworkChangeReceiver.unregister(it, networkChangeReceiver)
        }
        hideKeyboard()
    }

    fun hideKeyboard() {
        // Clearing focus first also makes touchListener stop consuming touches.
        messageEditor.clearFocus()
        ActivityUtil.hideSoftKeyboard(activity, messageEditor)
    }

    private fun showKeyboard() {
        messageEditor.requestFocus()
        // The cast gives null without an activity, and then no keyboard is requested, though the
        // editor still asks for focus.
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(messageEditor, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun openAuthorizationScreen() {
        val intent = Intent(context, EmailAuthActivity::class.java)
        intent.putExtra(EmailAuthActivity.EXTRA_IGNORE_PROFILE_INFO, true)
        // The extras tell EmailAuthActivity to skip profile info and name the chat as the source.
        intent.putExtra(EmailAuthActivity.EXTRA_FROM, "from_live_chat")
        activity?.startActivityForResult(intent, 1086)
    }

    private fun openEditNameScreen() {
        val intent = Intent(context, EditDetailsActivity::class.java)
        // Started with no request code, so no result comes back to this fragment.
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out)
    }

    companion object {

        private const val CHANNEL_KEY = "channel_key"
        /**
         * A positive value for canScrollVertically means toward the bottom of the list.
         */
        private const val DOWN_DIRECTION = 1

        @JvmStatic
        fun newInstance(channel: String) = ChatFragment().apply {
            arguments = Bundle().apply {
                putString(CHANNEL_KEY, channel)
            }
        }
    }

    /**
     * Despite its name, it sets the list's top margin, and it requests a layout only when the
     * margin changes.
     */
    fun setContentHeight(topMargin: Int) {
        chatRecycler.layoutParams?.let {
            if (it is ViewGroup.MarginLayoutParams && it.topMargin != topMargin) {
                it.topMargin = topMargin
                chatRecycler.requestLayout()
            }
        }
    }
}
