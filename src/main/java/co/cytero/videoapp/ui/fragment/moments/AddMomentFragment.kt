/*
 * Screen for saving a moment, meaning a time marker in a video plus tag text, through the data
 * repository. newInstance packs the video id, title, time marker and frame path into arguments,
 * and onAttach reads them back. onViewCreated loads the frame preview, sized to the frame's aspect
 * ratio, and adds hashtag chips from the view model's stream. Tapping a chip appends it to the
 * text field, and the save button sends the moment and dismisses on success. Every subscription
 * goes to disposeOnDismiss so it ends with the screen.
 */
package co.cytero.videoapp.ui.fragment.moments

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.data.Session
import co.cytero.videoapp.ui.fragment.moments.binders.HashTagItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.HashTagViewItemBinderFacade
import co.cytero.videoapp.ui.fragment.moments.binders.impl.CloseViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.impl.EmptyViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.impl.HashTagViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.binders.impl.SharpViewItemBinder
import co.cytero.videoapp.ui.fragment.moments.entities.HashTag
import co.cytero.videoapp.ui.fragment.moments.entities.HashtagViewItem
import co.cytero.videoapp.ui.fragment.moments.viewmodel.AddMomentViewModel
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.util.TrimInputFilter
import co.cytero.videoapp.ui.util.ViewUtil
import co.cytero.videoapp.util.ActivityUtil
import com.bumptech.glide.Glide
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class AddMomentFragment : BaseMomentFragment() {

    @Inject
    lateinit var dataRepository: IDataRepository

    private lateinit var hashTagsLayout: ViewGroup
    private lateinit var tagText: EditText
    private lateinit var saveButton: ImageButton

    /**
     * Turns each hashtag item from the view model into a view; the hashtag and close binders get
     * the click listeners defined at the end of this class.
     */
    private val viewItemBindersFacade: HashTagViewItemBinderFacade =
        HashTagViewItemBinderFacade(
            SharpViewItemBinder(),
            HashTagViewItemBinder(HashTagClickListener()),
            EmptyViewItemBinder(),
            CloseViewItemBinder(CloseViewItemClickListener())
        )

    /**
     * The view model is created on first use in onViewCreated, after the fragment is attached;
     * only the main thread touches it, so no locking is needed.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(AddMomentViewModel::class.java)
    }

    /**
     * These defaults stay in place only until onAttach copies the arguments over them.
     */
    private var videoUid: String = ""
    private var videoTitle: String = ""
    private var timeMarker: Long = 0

    companion object {
        private const val ARG_VIDEO_UID = "video_uid"
        private const val ARG_VIDEO_TITLE = "video_title"
        private const val ARG_TIME_MARKER = "time_marker"

        @JvmStatic
        fun newInstance(videoUid: String, videoTitle: String, timeMarker: Long, frameFilePath: String?): AddMomentFragment {
            // The base class builds the bundle holding the frame path, and this fragment's keys
            // are added to that same bundle.
            val args = BaseMomentFragment.createArgs(frameFilePath)
            args.apply {
                putString(ARG_VIDEO_UID, videoUid)
                putString(ARG_VIDEO_TITLE, videoTitle)
                putLong(ARG_TIME_MARKER, timeMarker)
            }
            val addMomentFragment = AddMomentFragment()
            addMomentFragment.arguments = args
            return addMomentFragment
        }
    }

    override fun onAttach(context: Context) {
        // Injection runs first, so dataRepository is set before anything later in the lifecycle
        // uses it.
        CyteroApplication.getInstance().appComponent.inject(this)

        super.onAttach(context)

        // If no arguments were set, an empty bundle makes every field fall back to "" or 0.
        val args = arguments ?: Bundle()
        videoUid = args.getString(ARG_VIDEO_UID, "")
        videoTitle = args.getString(ARG_VIDEO_TITLE, "")
        timeMarker = args.getLong(ARG_TIME_MARKER, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_moment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hashTagsLayout = view.find(R.id.hashtags)
        tagText = view.find(R.id.tag)
        saveButton = view.find(R.id.btn_save_moment)

        // Posting defers this work until after layout, so measuredWidth holds the real preview
        // width that the height calculation needs.
        momentPreview.post {
            val frameFilePath = frameFilePath
            if (frameFilePath != null) {
                Glide.with(requireContext())
                    .load(frameFilePath)
                    .into(momentPreview)

                // Resize preview height according with frame aspect ratio
                val optionsBitmap = BitmapFactory.Options()
                // With inJustDecodeBounds set, decodeFile reads only the frame's dimensions into
                // outWidth and outHeight and builds no pixel data.
                optionsBitmap.inJustDecodeBounds = true
                BitmapFactory.decodeFile(frameFilePath, optionsBitmap)
                DPLog.d("Frame size: %s x %s", optionsBitmap.outWidth, optionsBitmap.outHeight)
                DPLog.d("Preview size: %s x %s", momentPreview.measuredWidth, momentPreview.measuredHeight)
                // Height is computed as width × frameHeight / frameWidth in integer math,
                // multiplying first. For example, a 1080-wide preview and a 1920×1080 frame give
                // 1080*1080/1920 = 607.
                val previewHeight = momentPreview.measuredWidth * optionsBitmap.outHeight / optionsBitmap.outWidth
                val previewWidth = momentPreview.measuredWidth
                momentPreview.layoutParams = LinearLayout.LayoutParams(previewWidth, previewHeight)
            }
        }

        setupEvents()

        val disposable =
            viewModel
                .hashTags
                .subscribe { hashtags ->
                    for (hashtag in hashtags) {
                        // Each emitted item is bound and appended in order after the views already
                        // in the layout.
                        val hashtagView = viewItemBindersFacade.bind(hashtag, requireContext(), hashTagsLayout)
                        hashTagsLayout.addView(hashtagView)
                    }
                }

        disposeOnDismiss(disposable)
    }

    override fun onResume() {
        super.onResume()
        // The keyboard opens on resume and closes on pause, so typing can start at once and the
        // keyboard does not stay open once the screen pauses.
        ActivityUtil.showSoftKeyboardNow(activity, tagText)
    }

    override fun onPause() {
        super.onPause()
        ActivityUtil.hideSoftKeyboard(activity, tagText)
    }

    private fun setupEvents() {
        saveButton.setOnClickListener {
            saveMoment()
        }
        tagText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Save is enabled only while the field holds at least one character.
                saveButton.isEnabled = !TextUtils.isEmpty(s)
            }
        })
        tagText.filters = arrayOf<InputFilter>(TrimInputFilter())
    }

    private fun saveMoment() {
        ActivityUtil.hideSoftKeyboard(activity, tagText)
        // The progress indicator is hidden in both the success and error callbacks.
        showLoadingProgress()

        val userId = Session.getInstance().userId
        val text = ViewUtil.getText(tagText)

        val disposable =
            dataRepository
                .addMoment(videoUid, userId, timeMarker, text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoadingProgress()
                    dismiss()
                }, {
                    hideLoadingProgress()
                    AlertHelper.toast(this, R.string.error_adding_moment)
                })

        // If the screen is dismissed first, the pending request is disposed and its callbacks do
        // not run.
        disposeOnDismiss(disposable)
    }

    private inner class HashTagClickListener : HashTagItemBinder.OnClickListener {
        override fun onClick(item: HashtagViewItem) {
            // Only HashTag items insert text; other item kinds are ignored here.
            if (item !is HashTag) return

            val existedText = ViewUtil.getText(tagText)
            // A space is added only when needed. For example, "fun" becomes "fun #tag ", while
            // "fun " stays "fun " before "#tag " is added.
            if (existedText.isNotEmpty() && !existedText.endsWith(" ")) tagText.append(" ")

            tagText.append("#${item.value} ")
            tagText.setSelection(tagText.text.length) // Move cursor to the end
        }
    }

    private inner class CloseViewItemClickListener : HashTagItemBinder.OnClickListener {
        override fun onClick(item: HashtagViewItem) {
            // The close item dismisses the screen without saving.
            dismiss()
        }
    }
}
