/*
 * Drives a play button and a progress bar from four StateFlows on a player view model: a seeking
 * flag, an enabled flag, the player state, and a progress visibility flag. Each flow is registered
 * under local field id 0 to 3, and onFieldChange turns a change on that id into dirty bit 0x1,
 * 0x2, 0x4 or 0x8. setViewModel sets 0x10, and invalidateAll sets 0x20. executeBindings takes and
 * clears the bits under the lock, re-reads only the flows whose masks contain a set bit, and
 * updates only the view properties those bits affect. A click on the button is forwarded to the
 * view model.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import app.bindingadapters.ViewBindingAdapters
import app.callback.ClickListener
import playback.PlaybackState
import audioplayer.PlayerState
import audioplayer.PlayerViewModel
import kotlinx.coroutines.flow.StateFlow

public class PlayerControlBindingImpl private constructor(
    component: DataBindingComponent?,
    view: View,
    os: Array<Any?>
) : PlayerControlBinding(component, view, os[1] as ImageButton, os[2] as SeekBar),
    ClickListener.ClickHandler {
    private val boundView0: LinearLayout
    private var dirtyFlags: Long = -1L
    private val callback35: View.OnClickListener

    public constructor(component: DataBindingComponent?, view: View) :
        this(component, view, ViewDataBinding.mapBindings(component, view, 3, sIncludes, sViewsWithIds))

    init {
        this.boundView0 = os[0] as LinearLayout
        this.boundView0.setTag(null)
        this.playButton.setTag(null)
        this.progressBar.setTag(null)
        this.setRootTag(view)
        // listeners
        this.callback35 = ClickListener(this, 1)
        invalidateAll()
    }
    public override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            if (dirtyFlags != 0L) {
                return true
            }
        }
        return false
    }
    public override fun invalidateAll() {
        synchronized(this) {
            // Assigned rather than or-ed, because every mask tested in executeBindings contains
            // 0x20, so this single bit re-reads all flows and rewrites all views.
            dirtyFlags = 0x20
        }
        requestRebind();
    }
    public override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        // Local ids follow the registration order in executeBindings: 0 is the user-input flow, 1
        // the enabled flow, 2 the player state flow and 3 the visibility flow. Only fieldId 0
        // marks a change; any other fieldId returns false and schedules nothing.
        when (localFieldId) {
            0 -> {
                `object` as StateFlow<*>?
                return onProgressChanged(fieldId)
            }
            1 -> {
                `object` as StateFlow<*>?
                return onEnabledChanged(fieldId)
            }
            2 -> {
                `object` as StateFlow<*>?
                return onButtonStateChanged(fieldId)
            }
            3 -> {
                `object` as StateFlow<*>?
                if (fieldId == 0) {
                    synchronized(this) {
                        dirtyFlags = dirtyFlags or 0x8
                    }
                    return true
                }
            }
        }
        return false
    }
    /**
     * Handles local field 0, the flow taken from isUserInputInProgress, by setting bit 0x1.
     */
    public fun onProgressChanged(fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x1
                }
                return true
            }
        }
        return false
    }
    public fun onEnabledChanged(fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x2
                }
                return true
            }
        }
        return false
    }
    public fun onButtonStateChanged(fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    dirtyFlags = dirtyFlags or 0x4
                }
                return true
            }
        }
        return false
    }

    /**
     * No variable is set through the generic path, and the view model arrives only through
     * setViewModel, so every id reports not handled.
     */
    public override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    public override fun setViewModel(viewModel: PlayerViewModel?) {
        this.viewModel = viewModel
        synchronized(this) {
            // Bit 0x10 is in every mask below, so a new view model re-registers all four flows
            // against the new instance.
            dirtyFlags = dirtyFlags or 0x10
        }
        notifyPropertyChanged(BR.viewModel)
        super.requestRebind()
    }

    public override fun executeBindings(): Unit {
        var dirtyFlagsAny: Long
        synchronized(this) {
            // Read and clear dirty flags
            dirtyFlagsAny = this.dirtyFlags
            this.dirtyFlags = 0
        }
        val viewModel = this.viewModel
        var seeking: Boolean
        var playEnabled: Boolean
        var playerState: PlayerState?
        var playbackState: PlaybackState?
        var showProgress: Boolean
        // 0x3f covers all six bits. If none is set, every derived value keeps its default and no
        // flow is touched.
        if (dirtyFlagsAny and 0x3fL != 0L) {
            // 0x35 means a seeking change, player state change, new view model or full refresh.
            // The seeking flag is read here because the progress update at the end depends on it.
            if (dirtyFlagsAny and 0x35L != 0L) {
                val seekingFlow = viewModel?.isUserInputInProgress
                // Registering under id 0 routes later emissions of this flow to onFieldChange with
                // local id 0, replacing whatever was registered under that id before.
                ViewDataBindingKtx.updateStateFlowRegistration(this, 0, seekingFlow)
                // safeUnbox turns a null value, including one from a null view model, into false.
                seeking = ViewDataBinding.safeUnbox(seekingFlow?.value)
            } else {
                seeking = false
            }
            if (dirtyFlagsAny and 0x36L != 0L) {
                val playEnabledFlow = viewModel?.isPlaybackButtonEnabled
                ViewDataBindingKtx.updateStateFlowRegistration(this, 1, playEnabledFlow)
                playEnabled = ViewDataBinding.safeUnbox(playEnabledFlow?.value)
            } else {
                playEnabled = false
            }
            if (dirtyFlagsAny and 0x37L != 0L) {
                val buttonStateFlow = viewModel?.playerState
                ViewDataBindingKtx.updateStateFlowRegistration(this, 2, buttonStateFlow)
                playerState = buttonStateFlow?.value
                // The playback state is used only for the button background, so it is extracted
                // only when that background's mask 0x36 is set; otherwise it stays null even
                // though the player state was read.
                playbackState = if (dirtyFlagsAny and 0x36L != 0L && playerState != null) playerState.playbackState else null
            } else {
                playerState = null
                playbackState = null
            }
            if (dirtyFlagsAny and 0x38L != 0L) {
                val showProgressFlow = viewModel?.showSeekbarForPlayer
                ViewDataBindingKtx.updateStateFlowRegistration(this, 3, showProgressFlow)
                showProgress = ViewDataBinding.safeUnbox(showProgressFlow?.value)
            } else {
                showProgress = false
            }
        } else {
            playerState = null
            playbackState = null
            showProgress = false
            playEnabled = false
            seeking = false
        }
        // 0x32 means an enabled change, a new view model or a full refresh.
        if (dirtyFlagsAny and 0x32L != 0L) {
            this.playButton.setEnabled(playEnabled)
        }
        if (dirtyFlagsAny and 0x20L != 0L) {
            this.playButton.setOnClickListener(callback35)
        }
        // Order of choice: a disabled button takes the first literal whatever the state, and an
        // enabled button takes the second when PLAYING and the third for any other or null
        // playback state. For example, an enabled button with a null player state gets the third
        // literal.
        if (dirtyFlagsAny and 0x36L != 0L) {
            val playButton: View = this.playButton
            playButton.setBackground(ContextCompat.getDrawable(playButton.getContext(),
                if (!playEnabled) 2131231247 else if (playbackState == PlaybackState.PLAYING) 2131231245 else 2131231246))
        }
        if (dirtyFlagsAny and 0x38L != 0L) {
            ViewBindingAdapters.setVisible(this.progressBar, showProgress)
        }
        // Uses the same mask as the block that read the seeking flag and player state, so both
        // values are current here.
        if (dirtyFlagsAny and 0x35L != 0L) {
            val progressBar: ProgressBar = this.progressBar
            // While the user is seeking, the bar is left untouched, so player updates do not
            // overwrite the position being dragged.
            if (!seeking) {
                // A null state or a duration of zero or less gives progress 0, which also keeps
                // the division from dividing by zero. For example, position 45000 with duration
                // 180000 gives 45000 * 1000 / 180000 = 250, with the product computed as Long.
                val progressState = if (playerState != null && playerState.duration > 0) playerState else null
                // position as thousandths of the duration
                progressBar.setProgress(if (progressState != null) (progressState.position.toLong() * 1000 / progressState.duration).toInt() else 0)
            }
        }
    }

    companion object {
        @JvmStatic private val sIncludes: ViewDataBinding.IncludedLayouts? = null
        @JvmStatic private val sViewsWithIds: SparseIntArray? = null
    }

    /**
     * sourceId is ignored, since this handler is attached only to the play button. With no view
     * model set, the click does nothing.
     */
    public override fun onClick(sourceId: Int): Unit {
        var viewModel = this.viewModel;
        if (viewModel != null) {
            viewModel.onPlaybackButtonClicked();
        }
    }
}
