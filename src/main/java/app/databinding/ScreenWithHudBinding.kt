/*
 * Binds one lesson screen with a notification HUD to two view models. The lesson model feeds six
 * state flows (alternative mode, button visibility, pause, dialog result, offline, timer), and the
 * HUD model feeds one notification flow. Each setter and each flow change sets bits in dirtyFlags
 * and then asks for a rebind. executeBindings takes those bits and refreshes only the views whose
 * mask they touch. It then runs the two included bindings, loadingState and
 * notificationLayoutBinding, which share this binding's invalidation, pending check and lifecycle
 * owner.
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import binding.BindingAdapters
import callback.Action
import callback.ClickHandler
import com.belriria.student.R
import com.belriria.student.custom_view.button.CustomButton
import dialog.AudioInfo
import dialog.LockedContentItem
import hud.NotificationViewModel
import kotlin.random.Random
import app.lesson.coroutines.LessonSharedViewModel
import notification.LessonProgress
import auth.state.ButtonStyle
import auth.state.ExerciseResult

/**
 * The private constructor takes the 29-slot array from mapBindings and hands typed views to the
 * base class by slot index. Slots 19 and 20 hold the included HUD and loading-button bindings set
 * up in sIncludes, and slot 0 is the root layout kept in mboundView0.
 */
public class ScreenWithHudBinding private constructor(bindingComponent: DataBindingComponent?, view: View,
    bindings: Array<Any?>) : ScreenBindingBase(bindingComponent, view,
      bindings[3] as ConstraintLayout?, bindings[20] as LoadingButtonBinding?, bindings[4] as CustomButton?,
      bindings[11] as TextView?, bindings[12] as TextView?, bindings[9] as TextView?, bindings[8] as View?,
      bindings[7] as View?, bindings[10] as LinearLayout?, bindings[6] as CoordinatorLayout?,
      bindings[15] as FrameLayout?, bindings[17] as View?, bindings[16] as TextView?,
      bindings[28] as LinearLayout?, bindings[19] as RenvaRioHudBinding?,
      bindings[1] as ConstraintLayout?, bindings[2] as View?, bindings[22] as Space?,
      bindings[5] as CustomButton?, bindings[25] as NestedScrollView?, bindings[26] as ConstraintLayout?,
      bindings[13] as TextView?, bindings[14] as TextView?, bindings[24] as ConstraintLayout?,
      bindings[23] as ConstraintLayout?, bindings[18] as View?),
      ClickHandler.Listener, Action.Listener {
  /**
   * Bit set of pending work. 0x1–0x100 mark flow changes from onFieldChange, 0x200 and 0x400 mark
   * a new lesson or HUD view model, and 0x800 marks a full rebind from invalidateAll. Every read
   * and write happens under synchronized(this).
   */
  private var dirtyFlags: Long = -1

  private val mboundView0: ConstraintLayout

  /**
   * The three callbacks are made once in init and attached only during a full rebind. Ids 2 and 3
   * are the source ids that onCallback switches on.
   */
  private val mCallback19: View.OnClickListener

  private val mCallback17: () -> Unit

  private val mCallback18: View.OnClickListener

  /**
   * mapBindings walks the inflated view tree and fills 29 slots, using sIncludes for included
   * layouts and sViewsWithIds for views found by id.
   */
  public constructor(bindingComponent: DataBindingComponent?, view: View) : this(bindingComponent, view,
      ViewDataBinding.mapBindings(bindingComponent, view, 29, sIncludes, sViewsWithIds))

  /**
   * Each setTag(null) clears the tag that mapBindings used to find the view, so those tags no
   * longer point at binding data once the views are mapped.
   */
  init {
    headerState.setTag(null)
    setContainedBinding(loadingState)
    backButton.setTag(null)
    followedByCount.setTag(null)
    followingCount.setTag(null)
    footerState.setTag(null)
    divider.setTag(null)
    divider2.setTag(null)
    progressState.setTag(null)
    progressStateContainer.setTag(null)
    mboundView0 = bindings[0] as ConstraintLayout
    mboundView0.setTag(null)
    layoutOptions.setTag(null)
    menuState.setTag(null)
    menuSubtitle.setTag(null)
    setContainedBinding(notificationLayoutBinding)
    root.setTag(null)
    shadowBg.setTag(null)
    startBt.setTag(null)
    welcomeMessageText.setTag(null)
    welcomeTitleText.setTag(null)
    wooshContainer.setTag(null)
    setRootTag(view)
    mCallback19 = ClickHandler(this, 3)
    mCallback17 = Action(this, 1)
    mCallback18 = ClickHandler(this, 2)
    // Sets dirtyFlags to 0x800 and schedules the first executeBindings, so every view gets its
    // static setup once.
    invalidateAll()
  }

  /**
   * Returns false for every id, so this binding only gets its models through setViewModel and
   * setHudViewModel.
   */
  override fun setVariable(variableId: Int, variable: Any?): Boolean {
    return false
  }

  /**
   * 0x200 is in every lesson-flow mask in executeBindings, so a new lesson model re-subscribes all
   * six flows and refreshes their views. It is not in the notification mask 0xc04.
   */
  public override fun setViewModel(viewModel: LessonSharedViewModel?) {
    this.mViewModel = viewModel
    synchronized(this) {
      dirtyFlags = dirtyFlags or 0x200
    }
    notifyPropertyChanged(BR.sharedViewModel)
    requestRebind()
  }

  /**
   * 0x400 appears only in the notification mask 0xc04, so a new HUD model refreshes only the
   * notification binding.
   */
  public override fun setHudViewModel(hudViewModel: NotificationViewModel?) {
    this.mHudViewModel = hudViewModel
    synchronized(this) {
      dirtyFlags = dirtyFlags or 0x400
    }
    notifyPropertyChanged(BR.viewModel)
    requestRebind()
  }

  override fun executeBindings() {
    // Copies the flags into a local and clears the field under the lock. A change that lands
    // during the rest of this method sets fresh bits and leads to another pass instead of being
    // lost.
    var dirtyFlags: Long = 0
    synchronized(this) {
      dirtyFlags = this.dirtyFlags
      this.dirtyFlags = 0
    }
    val viewmodel = mViewModel
    val hudViewmodel = mHudViewModel
    var isAlternative = false
    var isButtonVisible = false
    var isPaused = false
    var exerciseResultT: ExerciseResult<AudioInfo?>? = null
    var exerciseResultIsOnlineBoolean = false
    var isOffline: Boolean? = null
    var hasTimer = false
    // 0xbab is the union of the lesson-flow masks below. When none of those bits is set, all flow
    // reads are skipped and the locals keep their defaults.
    if ((dirtyFlags and 0xbab) != 0L) {
      if ((dirtyFlags and 0xa21) != 0L) {
        val isAlternativeFlow = viewmodel?.observeIsAlternative()
        // Registers the flow in local slot 0 and replaces any earlier registration there. Later
        // emissions come back through onFieldChange with that slot id.
        ViewDataBindingKtx.updateStateFlowRegistration(this, 0, isAlternativeFlow)
        isAlternative = ViewDataBinding.safeUnbox(isAlternativeFlow?.value)
      }
      if ((dirtyFlags and 0xa22) != 0L) {
        val isButtonVisibleFlow = viewmodel?.observeIsButtonVisible()
        ViewDataBindingKtx.updateStateFlowRegistration(this, 1, isButtonVisibleFlow)
        isButtonVisible = ViewDataBinding.safeUnbox(isButtonVisibleFlow?.value)
      }
      if ((dirtyFlags and 0xa08) != 0L) {
        val isPausedFlow = viewmodel?.observeIsPaused()
        ViewDataBindingKtx.updateStateFlowRegistration(this, 3, isPausedFlow)
        isPaused = ViewDataBinding.safeUnbox(isPausedFlow?.value)
      }
      if ((dirtyFlags and 0xa23) != 0L) {
        val dialogsFlow = viewmodel?.observeDialogs()
        ViewDataBindingKtx.updateStateFlowRegistration(this, 5, dialogsFlow)
        exerciseResultT = dialogsFlow?.value
        // The online flag is only worked out when the dialog result, the model or a full rebind is
        // dirty (0xa20). On a pass that reaches this block only through 0x1 or 0x2, it stays
        // false.
        if ((dirtyFlags and 0xa20) != 0L) {
          exerciseResultIsOnlineBoolean = exerciseResultT?.data?.isOnline() ?: false
        }
      }
      if ((dirtyFlags and 0xa80) != 0L) {
        val offlineFlow = viewmodel?.observeIsOffline()
        ViewDataBindingKtx.updateStateFlowRegistration(this, 7, offlineFlow)
        isOffline = offlineFlow?.value
      }
      if ((dirtyFlags and 0xb00) != 0L) {
        val timerFlow = viewmodel?.observeTimer()
        ViewDataBindingKtx.updateStateFlowRegistration(this, 8, timerFlow)
        hasTimer = timerFlow?.value != null
      }
    }
    // Example: a HUD flow emission sets 0x4. 0x4 & 0xc04 is not zero, so the notification is
    // re-read, while 0x4 & 0xbab is zero, so no lesson flow is touched.
    val notificationDirty = dirtyFlags and 0xc04
    var notification: LessonProgress? = null
    if (notificationDirty != 0L) {
      val renvaRioFlow = hudViewmodel?.renvaRio()
      ViewDataBindingKtx.updateStateFlowRegistration(this, 2, renvaRioFlow)
      notification = renvaRioFlow?.value
    }
    if ((dirtyFlags and 0xb00) != 0L) {
      this.loadingState.setLoading(hasTimer)
    }
    if ((dirtyFlags and 0xa80) != 0L) {
      this.loadingState.setEnabled(isOffline?.not())
    }
    // Runs only on a full rebind. It sets the button text, style and click listeners once, because
    // none of them depends on a flow.
    if ((dirtyFlags and 0x800) != 0L) {
      this.loadingState.setText(getRoot().resources.getString(2132017662))
      this.loadingState.setClickAction(mCallback17)
      this.loadingState.setStyle(ButtonStyle.PRIMARY)
      this.backButton.setOnClickListener(mCallback18)
      this.menuState.setOnClickListener(mCallback19)
    }
    if ((dirtyFlags and 0xa02) != 0L) {
      BindingAdapters.setVisible(this.loadingState.getRoot(), isButtonVisible)
    }
    // Everything in this block is driven by the dialog result. A null result or a null data value
    // counts as not loaded, so every isNullOrEmpty check takes its empty branch.
    if ((dirtyFlags and 0xa20) != 0L) {
      val isLoaded = exerciseResultT is ExerciseResult.Success
      val backButton = this.backButton
      backButton.visibility = if (isLoaded) View.VISIBLE else View.GONE
      // A null result or null data takes the second drawable and color list, just like an offline
      // item.
      if (exerciseResultT?.data?.isOnline() == true) {
        backButton.background = ContextCompat.getDrawable(backButton.context, 2131232069)
        backButton.setTextColor(ContextCompat.getColorStateList(backButton.context, 2131100626))
      } else {
        backButton.background = ContextCompat.getDrawable(backButton.context, 2131232045)
        backButton.setTextColor(ContextCompat.getColorStateList(backButton.context, 2131100583))
      }

      val followedByCount = this.followedByCount
      val lockedItem = exerciseResultT?.data
      // The first string is used only for a LockedContentItem that is not successful. Any other
      // data, including null, gets the second string.
      followedByCount.text = followedByCount.context.getString(
          if (lockedItem is LockedContentItem && !lockedItem.isSuccessful()) 2132018004 else 2132017514)
      followedByCount.visibility =
          if (!exerciseResultT?.data?.target().isNullOrEmpty()) View.VISIBLE else View.GONE

      val followingCount = this.followingCount
      // Bottom padding comes from a dimension only when the note is not empty. For example, a null
      // note gives setPadding(..., 0), which also removes padding left by an earlier bind.
      val bottomPadding = if (!exerciseResultT?.data?.note().isNullOrEmpty()) {
        followingCount.context.resources.getDimension(2131165308).toInt()
      } else {
        0
      }
      followingCount.setPadding(followingCount.paddingLeft, followingCount.paddingTop,
          followingCount.paddingRight, bottomPadding)
      BindingAdapters.setTextValue(followingCount, exerciseResultT?.data?.description())
      followingCount.visibility =
          if (!exerciseResultT?.data?.description().isNullOrEmpty()) View.VISIBLE else View.GONE

      val divider = this.divider
      val context = divider.context
      divider.background = ContextCompat.getDrawable(context,
          if (exerciseResultT?.data?.isSuccessful() == true) 2131231294 else 2131231601)

      val progressState = this.progressState
      // Any one of items, target or details being non-empty is enough to add the dimension
      // padding. All three must be empty for the padding to be 0.
      val progressPadding = if (!exerciseResultT?.data?.items().isNullOrEmpty()
          || !exerciseResultT?.data?.target().isNullOrEmpty()
          || !exerciseResultT?.data?.details().isNullOrEmpty()) {
        progressState.context.resources.getDimension(2131165371).toInt()
      } else {
        0
      }
      progressState.setPadding(progressState.paddingLeft, progressState.paddingTop,
          progressState.paddingRight, progressPadding)

      this.progressStateContainer.visibility = if (isLoaded) View.VISIBLE else View.GONE
      BindingAdapters.setResult(this.layoutOptions, exerciseResultT)
      BindingAdapters.setResult(this.menuSubtitle, exerciseResultT)
      BindingAdapters.setVisible(this.startBt, exerciseResultIsOnlineBoolean)
      this.welcomeMessageText.visibility =
          if (!exerciseResultT?.data?.details().isNullOrEmpty()) View.VISIBLE else View.GONE
      val welcomeTitleText = this.welcomeTitleText
      BindingAdapters.setTextValue(welcomeTitleText, exerciseResultT?.data?.note())
      welcomeTitleText.visibility =
          if (!exerciseResultT?.data?.note().isNullOrEmpty()) View.VISIBLE else View.GONE
      this.wooshContainer.visibility = if (isLoaded) View.VISIBLE else View.GONE
    }
    // The footer text depends on both the dialog result and alternative mode, so this mask joins
    // their bits (0x20 and 0x1) with the model and full-rebind bits.
    if ((dirtyFlags and 0xa21) != 0L) {
      val footerState = this.footerState
      val footerText: String
      // A locked, unsuccessful item picks one of two fixed strings, depending on whether target is
      // null.
      if (exerciseResultT?.data is LockedContentItem && exerciseResultT?.data?.isSuccessful() == false) {
        footerText = if (exerciseResultT?.data?.target() == null) {
          footerState.context.getString(2132018002)
        } else {
          footerState.context.getString(2132018001)
        }
      } else if (exerciseResultT?.data?.isSuccessful() == true) {
        // nextInt(0, size) throws when size is 0, so each string array used here must have at
        // least one entry. The same holds for the unseeded pick below.
        val stringArray = footerState.context.resources.getStringArray(if (isAlternative) 2130903045 else 2130903044)
        // Seeded by the item so the same dialog always shows the same message
        val hashCode = exerciseResultT?.data?.hashCode() ?: 0
        footerText = stringArray[Random(hashCode).nextInt(0, stringArray.size)]
      } else {
        // Unseeded, so the failure message can change on every pass through this block, unlike the
        // seeded success message.
        val stringArray = footerState.context.resources.getStringArray(if (isAlternative) 2130903047 else 2130903046)
        footerText = stringArray[Random.nextInt(stringArray.size)]
      }
      footerState.text = footerText
    }
    if ((dirtyFlags and 0xa08) != 0L) {
      BindingAdapters.setVisible(this.divider2, isPaused)
    }
    if (notificationDirty != 0L) {
      this.notificationLayoutBinding.setNotification(notification)
    }
    // The shadow hides only when the button is hidden and the result is not a Success. Either one
    // on its own keeps it visible.
    if ((dirtyFlags and 0xa22) != 0L) {
      this.shadowBg.visibility =
          if (!isButtonVisible && exerciseResultT !is ExerciseResult.Success) View.GONE else View.VISIBLE
    }
    // Runs after this binding's own updates so each included binding applies any values just
    // passed to it in the same frame.
    executeBindingsOn(this.notificationLayoutBinding)
    executeBindingsOn(this.loadingState)
  }

  /**
   * localFieldId is the slot given to updateStateFlowRegistration. A true return marks the binding
   * dirty, and only fieldId 0 causes that. Slots 4 and 6 have handlers here but are never
   * registered in executeBindings.
   */
  override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
    when (localFieldId) {
      0 -> {
        return onChangeHeaderState(fieldId)
      }
      1 -> {
        return onChangeTitleState(fieldId)
      }
      2 -> {
        return onChangeProgressState(fieldId)
      }
      3 -> {
        return onChangeFooterState(fieldId)
      }
      4 -> {
        return onChangeLoadingState(fieldId)
      }
      5 -> {
        return onChangeStatusState(fieldId)
      }
      6 -> {
        return onChangeContentState(fieldId)
      }
      7 -> {
        return onChangeButtonState(fieldId)
      }
      // Slot 8 is the timer flow. Its bit 0x100 is read by the 0xb00 mask to refresh loading and
      // the timer flag.
      8 -> {
        if (fieldId == 0) {
          synchronized(this) {
            dirtyFlags = dirtyFlags or 0x100
          }
          return true
        }
      }
    }
    return false
  }

  /**
   * The onChange handlers differ only in the bit they set. Each one returns false for any fieldId
   * other than 0, so no rebind is queued for those.
   */
  public fun onChangeLoadingState(fieldId: Int): Boolean {
    when (fieldId) {
      0 -> {
        synchronized(this) {
          dirtyFlags = dirtyFlags or 0x10
        }
        return true
      }
    }
    return false
  }

  public fun onChangeContentState(fieldId: Int): Boolean {
    when (fieldId) {
      0 -> {
        synchronized(this) {
          dirtyFlags = dirtyFlags or 0x40
        }
        return true
      }
    }
    return false
  }

  public fun onChangeStatusState(fieldId: Int): Boolean {
    when (fieldId) {
      0 -> {
        synchronized(this) {
          dirtyFlags = dirtyFlags or 0x20
        }
        return true
      }
    }
    return false
  }

  public fun onChangeButtonState(fieldId: Int): Boolean {
    when (fieldId) {
      0 -> {
        synchronized(this) {
          dirtyFlags = dirtyFlags or 0x80
        }
        return true
      }
    }
    return false
  }

  public fun onChangeHeaderState(fieldId: Int): Boolean {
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

  public fun onChangeFooterState(fieldId: Int): Boolean {
    when (fieldId) {
      0 -> {
        synchronized(this) {
          dirtyFlags = dirtyFlags or 0x8
        }
        return true
      }
    }
    return false
  }

  public fun onChangeTitleState(fieldId: Int): Boolean {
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

  public fun onChangeProgressState(fieldId: Int): Boolean {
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
   * Forwards to the lesson model's loading-button handler and does nothing when no model is set.
   */
  public override fun onRefresh() {
    val viewModel = mViewModel
    if (viewModel != null) {
      viewModel.onLoadingButtonClick()
    }
  }

  /**
   * Source ids 3 and 2 match the menu and back ClickHandlers made in init. Any other id does
   * nothing, as does a missing HUD model.
   */
  override fun onCallback(sourceId: Int) {
    val hudViewModel: NotificationViewModel?
    when(sourceId) {
      3 -> {
        hudViewModel = mHudViewModel
        if (hudViewModel != null) {
          hudViewModel.onMenuClick()
        }
      }
      2 -> {
        hudViewModel = mHudViewModel
        if (hudViewModel != null) {
          hudViewModel.onBackClick()
        }
      }
    }
  }

  /**
   * Replaces, rather than adds to, any pending bits with 0x800. That is safe because every mask in
   * executeBindings includes 0x800.
   */
  override fun invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x800
    }
    notificationLayoutBinding.invalidateAll()
    loadingState.invalidateAll()
    requestRebind()
  }

  /**
   * Pending work in either included binding counts as pending for this one, so a rebind is not
   * skipped while a child is dirty.
   */
  override fun hasPendingBindings(): Boolean {
    synchronized(this) {
      if (dirtyFlags != 0L) {
        return true
      }
    }
    if (notificationLayoutBinding.hasPendingBindings()) {
      return true
    }
    if (loadingState.hasPendingBindings()) {
      return true
    }
    return false
  }

  /**
   * Passes the owner to both included bindings so their observers follow the same lifecycle as
   * this one.
   */
  public override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    super.setLifecycleOwner(lifecycleOwner)
    notificationLayoutBinding.setLifecycleOwner(lifecycleOwner)
    loadingState.setLifecycleOwner(lifecycleOwner)
  }

  public companion object {
    private val sIncludes: ViewDataBinding.IncludedLayouts

    private val sViewsWithIds: SparseIntArray

    init {
      // Slots 1 and 3 are containers whose included layouts fill slots 19 and 20. This ties the
      // HUD and loading-button bindings to the constructor's casts.
      sIncludes =
        ViewDataBinding.IncludedLayouts(29)
      sIncludes.setIncludes(1,
          arrayOf("dropdown_notification_hud"), intArrayOf(19), intArrayOf(R.layout.dropdown_notification_hud))
      sIncludes.setIncludes(3,
          arrayOf("loading_button"), intArrayOf(20), intArrayOf(R.layout.loading_button))
      // Views reached only by id go into slots 21–28, after the slots found by binding tags.
      sViewsWithIds = SparseIntArray()
      sViewsWithIds.put(R.id.contTainer, 21)
      sViewsWithIds.put(R.id.rootScrollView,
          22)
      sViewsWithIds.put(R.id.welcomeToast, 23)
      sViewsWithIds.put(R.id.welcomeToastBounds,
          24)
      sViewsWithIds.put(R.id.titleState, 25)
      sViewsWithIds.put(R.id.wooshContainer,
          26)
      sViewsWithIds.put(R.id.middle_layout, 27)
      sViewsWithIds.put(R.id.menu_subtitle,
          28)
    }
  }
}
