/*
 * Binds a video card's player controls to a YouTubePlayerActions view model through two
 * StateFlows, the video and the player state. Flow emissions, a new view model or invalidateAll
 * set bits in mDirtyFlags and request a rebind. executeBindings takes and clears those bits,
 * re-registers and reads the matching flows, loads the video into the card, enables the speed
 * buttons and shows or hides the controls. The two speed buttons call back through onClick to
 * start normal or slow playback.
 */
package app.databinding

import com.belriria.student.BR
import adapters.BindingAdapters
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import app.callback.ClickListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.exercise.fill_the_gap.model.YouTubeVideo
import youtube.player.PlayerState
import youtube.player.YouTubePlayerActions

public class FillTheGapVideoBinding private constructor(
  bindingComponent: DataBindingComponent?,
  root: View,
  bindings: Array<Any?>
) : FillTheGapVideoBindingBase(bindingComponent, root, bindings[2] as ImageButton?,
    bindings[3] as ImageButton?, bindings[1] as ConstraintLayout?, bindings[0] as CardView?,
    bindings[5] as YouTubePlayerView?), ClickListener.ClickHandler {
  private val mCallback63: View.OnClickListener

  private val mCallback64: View.OnClickListener

  /**
   * Bits guarded by synchronized(this): 0x1 is a video emission (slot 0), 0x2 a player state
   * emission (slot 1), 0x4 a new view model, and 0x8 a full rebind set by invalidateAll.
   */
  private var mDirtyFlags: Long = -1

  public constructor(bindingComponent: DataBindingComponent?, root: View) : this(bindingComponent,
      root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds))

  init {
    this.normalSpeedButton.setTag(null)
    this.slowSpeedButton.setTag(null)
    this.controlsLayout.setTag(null)
    this.cvVideo.setTag(null)
    setRootTag(root)
    // listeners
    mCallback63 = ClickListener(this, 1)
    mCallback64 = ClickListener(this, 2)
    invalidateAll()
  }

  override fun invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x8L
    }
    requestRebind()
  }

  override fun hasPendingBindings(): Boolean {
    synchronized(this) {
        if (mDirtyFlags != 0L) {
            return true
        }
    }
    return false
  }

  public override fun setVariable(variableId: Int, variable: Any?): Boolean {
    return false
  }

  /**
   * 0x4 is in both read masks, so the next pass rereads both flows from the new view model.
   */
  public override fun setViewModel(ViewModel: YouTubePlayerActions?) {
    this.mViewModel = ViewModel
    synchronized(this) {
        mDirtyFlags = mDirtyFlags or 0x4L
    }
    notifyPropertyChanged(BR.viewModel)
    super.requestRebind()
  }

  // Marks the bindings that depend on a changed observable as dirty
  public override fun onFieldChange(
    localFieldId: Int,
    observable: Any?,
    fieldId: Int
  ): Boolean {
    // Slot 0 is the video flow and slot 1 the player state flow, as registered in executeBindings;
    // only fieldId 0 counts as a change.
    when (localFieldId) {
      0 -> {
        return onChangeVideo(fieldId)
      }
      1 -> {
        if (fieldId == 0) {
          synchronized(this) {
              mDirtyFlags = mDirtyFlags or 0x2L
          }
          return true
        }
      }
    }
    return false
  }

  public fun onChangeVideo(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x1L
      }
      return true
    }
    return false
  }

  override fun executeBindings() {
    var dirtyFlags = 0L
    var viewModelVideo: YouTubeVideo? = null
    var viewModelPlayerState: PlayerState? = null
    synchronized(this) {
        dirtyFlags = mDirtyFlags
        mDirtyFlags = 0
    }
    val viewModel = mViewModel
    // 0xf covers every bit. 0xd (0x8, 0x4, 0x1) selects the video read, and 0xe (0x8, 0x4, 0x2)
    // selects the player state read.
    if ((dirtyFlags and 0xfL) != 0L) {


            if ((dirtyFlags and 0xdL) != 0L) {
                    // read viewModel.video
                    val viewModelVideoFlow = if (viewModel != null) {
                        viewModel.video
                    }
                    else {
                        null
                    }

                    ViewDataBindingKtx.updateStateFlowRegistration(this, 0, viewModelVideoFlow)
                    // read viewModel.video.getValue()
                    viewModelVideo = if (viewModelVideoFlow != null) {
                        viewModelVideoFlow.value
                    }
                    else {
                        null
                    }
            }
            if ((dirtyFlags and 0xeL) != 0L) {
                    // read viewModel.playerState
                    val viewModelPlayerStateFlow = if (viewModel != null) {
                        viewModel.youTubePlayerState
                    }
                    else {
                        null
                    }

                    ViewDataBindingKtx.updateStateFlowRegistration(this, 1, viewModelPlayerStateFlow)
                    // read viewModel.playerState.getValue()
                    if (viewModelPlayerStateFlow != null) {
                        viewModelPlayerState = viewModelPlayerStateFlow.value
                    }
            }
    }
    if ((dirtyFlags and 0xeL) != 0L) {
        // The speed buttons are enabled only while the player is paused; a null state disables
        // them.
        val viewModelPlayerStateIsPaused = viewModelPlayerState is PlayerState.Paused

        this.normalSpeedButton.setEnabled(viewModelPlayerStateIsPaused)
        this.slowSpeedButton.setEnabled(viewModelPlayerStateIsPaused)
        // controls stay visible until playback starts at either speed
        if (viewModelPlayerState == null || viewModelPlayerState is PlayerState.CueVideo) {
            this.controlsLayout.setVisibility(View.VISIBLE)
        }
        else if (viewModelPlayerState is PlayerState.StartPlaybackWithNormalSpeed || viewModelPlayerState is PlayerState.StartPlaybackWithSlowSpeed) {
            this.controlsLayout.setVisibility(View.GONE)
        }
    }
    // Listeners are attached only when 0x8 is set, that is, after invalidateAll.
    if ((dirtyFlags and 0x8L) != 0L) {
        this.normalSpeedButton.setOnClickListener(mCallback63)
        this.slowSpeedButton.setOnClickListener(mCallback64)
    }
    // Runs on a full rebind, a new view model or a video emission; a missing view model or flow
    // passes null to the adapter.
    if ((dirtyFlags and 0xdL) != 0L) {
        BindingAdapters.bindYouTubeVideo(this.cvVideo, viewModelVideo)
    }
  }
  /**
   * Does nothing without a view model; an unknown callback id is ignored.
   */
  public override fun onClick(callbackId: Int) {
    when(callbackId) {
      1 -> {
        val viewModel = mViewModel
        if (viewModel != null) {
            viewModel.startNormalPlayback()
        }
      }
      2 -> {
        val viewModel = mViewModel
        if (viewModel != null) {
            viewModel.startSlowPlayback()
        }
      }
    }
  }
  companion object {
    /**
     * There are no included layouts; sViewsWithIds maps id-only views to slots 4 to 7 of the 8
     * mapped by the constructor.
     */
    private val sIncludes: ViewDataBinding.IncludedLayouts? = null
    private val sViewsWithIds: SparseIntArray
    init {
        sViewsWithIds = SparseIntArray()
        sViewsWithIds.put(R.id.imageView3, 4)
        sViewsWithIds.put(R.id.ytPlayerView, 5)
        sViewsWithIds.put(R.id.speedButtonLayout, 6)
        sViewsWithIds.put(R.id.barrier, 7)
    }
  }
}
