/*
 * A settings dialog that lets the viewer turn comments on or off, pick closed captions and choose
 * video quality, acting on the playback manager of the host MainActivity. onViewCreated connects
 * the captions view model to that playback manager, then builds the comments, captions and quality
 * radio groups in that order. Each radio button stores its meaning in its tag: a Boolean, a
 * caption item, or a quality index, with null for Auto. The listeners read that tag back to apply
 * the choice. Captions arrive through an Rx subscription held in compositeDisposable. onPrepared
 * rebuilds the quality list on demand.
 */
package co.cytero.videoapp.ui.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import co.cytero.common.utils.Prefs
import co.cytero.common.viewmodels.ClosedCaptionsViewModel
import co.cytero.core.util.DPLog
import co.cytero.core.util.hideSystemUiForOnActivityCreated
import co.cytero.extenstions.setVisible
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.PlayerUtil

import com.google.android.exoplayer2.Format

import io.reactivex.disposables.CompositeDisposable

class PlayerSettingsDialog : DialogFragment() {

    companion object {

        /**
         * Argument key where show stores the caller's origin; setCommentsVisibility compares the
         * stored value with FROM_EPG.
         */
        private const val FROM = "came_from"
        const val FROM_EPG = "epg"

        /**
         * Puts the origin into the fragment arguments rather than a field, so it is still there
         * when the fragment is recreated, then shows the dialog under tag.
         */
        fun show(fragmentManager: FragmentManager, tag: String, from: String) {
            val dialog = PlayerSettingsDialog()
            val args = Bundle()
            args.putString(FROM, from)
            dialog.arguments = args
            dialog.show(fragmentManager, tag)
        }

    }

    private lateinit var ccBlock: View
    private lateinit var ccGroup: RadioGroup

    private lateinit var qualityBlock: View
    private lateinit var qualityGroup: RadioGroup

    private lateinit var commentsBlock: View
    private lateinit var commentsGroup: RadioGroup

    private lateinit var autoRadioButton: RadioButton

    private lateinit var closedCaptionsViewModel: ClosedCaptionsViewModel

    /**
     * Set once initQualities has built the list; onPrepared clears it so a rebuild happens even
     * when the selected format has not changed.
     */
    private var isinit = false
    private var selectedQuality: Format? = null
    /**
     * The list the quality buttons were built from; the quality listener indexes into it with a
     * button's tag, so it must match the buttons on screen.
     */
    private var qualities: List<Format>? = null

    /**
     * Holds the captions subscription; both dismiss and onDestroyView clear it.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.PlayerSettingDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_player_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closedCaptionsViewModel = ViewModelProviders.of(this)[ClosedCaptionsViewModel::class.java]

        view.findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }

        CyteroApplication.getInstance().appComponent.inject(this)
        // This requires the host activity to be a MainActivity. Otherwise this line throws.
        closedCaptionsViewModel.setClosedCaptionsHelper((activity as MainActivity).playbackManager)

        // initComments must run here because it assigns commentsBlock, which setCommentsVisibility
        // reads, including later from onConfigurationChanged.
        initComments()
        initCC()
        initQuality()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.hideSystemUiForOnActivityCreated(activity)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun initComments() {
        commentsBlock = requireView().findViewById(R.id.comments_block)
        val groupsName = commentsBlock.findViewById<TextView>(R.id.groups_name)
        groupsName.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(
                groupsName.context,
                R.drawable.ic_comment
            ), null, null, null
        )
        groupsName.setText(R.string.player_settings_comments)
        commentsGroup = commentsBlock.findViewById(R.id.group)
        // Visibility is decided before the buttons are added; it depends on whether moments are
        // allowed, the orientation and the origin.
        setCommentsVisibility()

        // The tags true and false are the values written to Prefs when the user taps a button.
        val buttonOn = addRadioButton(
            layoutInflater, commentsGroup, true, "ON"
        )
        val buttonOff = addRadioButton(
            layoutInflater, commentsGroup, false, "OFF"
        )
        // This initial check happens before the listener is attached, so it only shows the stored
        // setting.
        if (AppSettings.isMomentsEnabled()) {
            buttonOn.isChecked = true
        } else {
            buttonOff.isChecked = true
        }
        commentsGroup.setOnCheckedChangeListener { _, checkedId ->
            val button = commentsGroup.findViewById<RadioButton>(checkedId)
            // isPressed filters out checks made from code, so only a real tap stores the
            // preference.
            if (button != null && button.isPressed) {
                val isEnabled = button.tag as Boolean
                Prefs.set(Prefs.Keys.MomentsEnabled, isEnabled)
                DPLog.d("Show comments setting was changed for the session to $isEnabled")
            }
        }

    }

    private fun initCC() {
        ccBlock = requireView().findViewById(R.id.cc_block)
        val groupsName = ccBlock.findViewById<TextView>(R.id.groups_name)
        groupsName.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(
                groupsName.context,
                R.drawable.ic_closed_caption
            ), null, null, null
        )
        groupsName.setText(R.string.player_settings_closed_captions)
        ccGroup = ccBlock.findViewById(R.id.group)
        // Every emission rebuilds the captions group from scratch. If the list is empty, the block
        // is hidden and its old buttons are left as they were.
        compositeDisposable.add(
            closedCaptionsViewModel.closedCaptions.subscribe({ captions ->
                ccBlock.visibility = if (captions.items.isEmpty()) View.GONE else View.VISIBLE
                if (captions.items.isNotEmpty()) {
                    ccGroup.removeAllViews()

                    // The OFF button carries an item with a null language; the listener passes
                    // that item to changeCCSettings like any other choice.
                    val buttonOff = addRadioButton(
                        layoutInflater,
                        ccGroup,
                        ClosedCaptionsViewModel.Item(null, "OFF"),
                        context?.getString(
                            R.string.player_settings_closed_captions_off
                        )
                    )
                    for (item in captions.items) {
                        val language = item.language
                        // The language is cut to at most two characters, so "eng" becomes "en",
                        // "e" stays "e", and null stays null.
                        val button = addRadioButton(
                            layoutInflater,
                            ccGroup,
                            ClosedCaptionsViewModel.Item(
                                language?.substring(0, if (language.length > 2) 2 else language.length),
                                item.id
                            ),
                            item.id
                        )
                        // The comparison uses the caption from the emission, not the rebuilt item
                        // in the tag, so a caption matching suitableItem is checked.
                        if (item == captions.suitableItem) {
                            button.isChecked = true
                        }
                    }
                    // With no suitable caption, OFF is the checked choice.
                    if (captions.suitableItem == null) {
                        buttonOff.isChecked = true
                    }
                }
            },
                { e ->
                    DPLog.e(e, "closed captions crashed")
                })
        )
        // The listener is attached once to the group, so it keeps working after each rebuild;
        // isPressed again ignores checks made while building.
        ccGroup.setOnCheckedChangeListener { group, checkedId ->
            val button = group.findViewById<RadioButton>(checkedId)
            if (button != null && button.isPressed) {
                val item = button.tag as ClosedCaptionsViewModel.Item
                closedCaptionsViewModel.changeCCSettings(item)
                DPLog.d("Subtitles were changed to $item")
            }
        }
    }

    private fun initQuality() {
        qualityBlock = requireView().findViewById(R.id.quality_block)
        qualityBlock.visibility = View.VISIBLE
        val groupsName = qualityBlock.findViewById<TextView>(R.id.groups_name)
        groupsName.setCompoundDrawablesWithIntrinsicBounds(
            ContextCompat.getDrawable(
                groupsName.context,
                R.drawable.ic_gear
            ), null, null, null
        )
        groupsName.setText(R.string.quality)
        qualityGroup = qualityBlock.findViewById(R.id.group)
        // This listener has no isPressed guard, so it is detached while buttons are built;
        // otherwise setting the initial check would call selectQuality.
        qualityGroup.setOnCheckedChangeListener(null)
        initQualityAuto()
        initQualities()
        qualityGroup.setOnCheckedChangeListener(qualityCheckedChangeListener)
    }

    private fun initQualityAuto() {
        // A null tag marks Auto; the quality listener turns a null tag into selectQuality on the
        // first format with true.
        autoRadioButton = addRadioButton(layoutInflater, qualityGroup, null, getString(R.string.auto))
        autoRadioButton.isChecked = false
        // Stays disabled until initQualities has actually built the list.
        autoRadioButton.isEnabled = false
    }

    private fun initQualities(){
        val mainActivity = activity as? MainActivity
        val qualities = mainActivity?.playbackManager?.qualities
        val quality = mainActivity?.playbackManager?.getSelectedQuality()
        val qualityFormat = findQuality(quality, qualities)

        // Rebuild only when the selection changed or a rebuild was requested
        if (this.selectedQuality == qualityFormat && isinit) {
            return
        }
        // Removing all views also removes the Auto button, so it is created again first to stay at
        // the top.
        qualityGroup.removeAllViews()
        initQualityAuto()
        isinit = true
        this.qualities = qualities
        this.selectedQuality = qualityFormat
        autoRadioButton.isEnabled = true


        // Each button's tag is its index in qualities, and its label comes from the format height,
        // for example 720 formatted through n_p.
        qualities?.forEachIndexed { index, item ->
            val label = getString(R.string.n_p, item.height)
            val radioButton = addRadioButton(layoutInflater, qualityGroup, index, label)
            radioButton.isAllCaps = false
            // When the selected quality is 0, no format button is checked even if one matches;
            // Auto is checked below instead.
            if (item == qualityFormat && quality != 0) {
                radioButton.isChecked = true
            }
        }
        // Auto is also checked when no format matched, which includes the case where the list is
        // null.
        if (qualityFormat == null || quality == 0) {
            autoRadioButton.isChecked = true
        }
    }


    private fun findQuality(quality: Int?, qualities: List<Format>?): Format? {
        return PlayerUtil.findQuality(quality, qualities)
    }

    /**
     * A button with an Int tag selects qualities[index] with false. The Auto button's null tag
     * selects the first format with true. If qualities is null, nothing is selected.
     */
    private val qualityCheckedChangeListener: (RadioGroup, Int) -> Unit = { group: RadioGroup, id: Int ->
        val index = group.findViewById<View>(id).tag as? Int
        val mainActivity = activity as? MainActivity
        val playbackManager = mainActivity?.playbackManager

        qualities?.let {
            if (index != null) {
                playbackManager?.selectQuality(it[index], false)
            } else {
                playbackManager?.selectQuality(it.first(), true)
            }
        }
    }

    /**
     * Clearing isinit defeats the early return in initQualities, and detaching the listener keeps
     * the rebuild's own checks from being applied as user choices. The view must already exist,
     * because qualityGroup is lateinit.
     */
    fun onPrepared() {
        qualityGroup.setOnCheckedChangeListener(null)
        isinit = false
        initQualities()
        qualityGroup.setOnCheckedChangeListener(qualityCheckedChangeListener)
    }

    /**
     * The comments block is shown only in landscape, so it is checked again after a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setCommentsVisibility()
    }

    private fun setCommentsVisibility() {
        // Any one of these conditions hides the block; for example, portrait hides it even when
        // moments are allowed and the dialog was not opened from the EPG.
        commentsBlock.setVisible(when {
            !AppSettings.isMomentsAllowed() -> false
            !isLandscape() -> false
            arguments?.getString(FROM) == FROM_EPG -> false
            else -> true
        })
    }

    private fun isLandscape() =
            resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * A parent fragment that implements OnDismissListener is told about the dismissal as well.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (parentFragment as? DialogInterface.OnDismissListener)?.onDismiss(dialog)
        DPLog.d("PlayerSettingsDialog dismissed")
    }

    override fun onDestroyView() {
        // A dialog closed with Back or outside, or recreated, stops following the captions too.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Clears the subscription before the dialog goes away, so captions emitted afterwards no
     * longer touch the removed views.
     */
    override fun dismiss() {
        compositeDisposable.clear()
        super.dismiss()
    }

    private fun addRadioButton(
        inflater: LayoutInflater,
        radioGroup: RadioGroup,
        tag: Any?,
        text: String?
    ): RadioButton {
        // Inflated without a parent, so addView gives the button the group's default layout
        // params; the width can only be set after that call.
        val radioButton = inflater.inflate(
            R.layout.item_player_settings_radio_button,
            null
        ) as RadioButton
        radioButton.tag = tag
        radioButton.text = text
        radioGroup.addView(radioButton)
        radioButton.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        return radioButton
    }

}
