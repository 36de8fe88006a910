/*
 * Base of the moment dialogs: a subclass builds its arguments with createArgs, reads the frame
 * path back through frameFilePath, shows and hides the progress around its requests and hands
 * their subscriptions to disposeOnDismiss. onViewCreated must run through super before
 * momentPreview is used, since it is lateinit and set there. Dismissal clears every subscription
 * added so far.
 */
package co.cytero.videoapp.ui.fragment.moments

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import co.cytero.extenstions.find
import co.cytero.videoapp.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A moment dialog over the frame captured from the video ([frameFilePath], shown in
 * [momentPreview]), with a progress while a request runs. Its subscriptions end with the dialog.
 */
abstract class BaseMomentFragment : DialogFragment() {

    protected lateinit var momentPreview: ImageView
    /**
     * Nullable because findViewById gives null when the layout has no R.id.progress; the show and
     * hide calls then do nothing.
     */
    private var progress: View? = null
    private val dismissDisposables = CompositeDisposable()

    /**
     * Null when there are no arguments or when createArgs got a null path.
     */
    protected val frameFilePath: String?
        get() = arguments?.getString(ARG_FRAME_FILE_PATH)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        momentPreview = view.find(R.id.video_preview)
        progress = view.findViewById(R.id.progress)
    }

    protected fun showLoadingProgress() {
        progress?.visibility = View.VISIBLE
    }

    protected fun hideLoadingProgress() {
        progress?.visibility = View.GONE
    }

    protected fun disposeOnDismiss(disposable: Disposable) {
        dismissDisposables.add(disposable)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // clear rather than dispose, so the same composite still takes subscriptions if the dialog
        // is shown again.
        dismissDisposables.clear()
        super.onDismiss(dialog)
    }

    companion object {
        private const val ARG_FRAME_FILE_PATH = "frame_file_path"

        @JvmStatic
        fun createArgs(frameFilePath: String?): Bundle = Bundle().apply {
            putString(ARG_FRAME_FILE_PATH, frameFilePath)
        }
    }
}
