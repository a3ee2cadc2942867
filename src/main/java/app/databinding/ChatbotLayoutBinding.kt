/*
 * Binds the chatbot screen's views to a ChatbotViewModel through StateFlow observation and a bit
 * set of dirty flags. Setting the view model, a flow emitting, or invalidateAll sets bits in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits, rereads and
 * re-registers only the flows whose masks match, and writes the results into the views. The
 * chatbot flow drives most of the layout, switching its styling between StandardChatbot and
 * AiChatbot values. Three included layout bindings share this binding's lifecycle owner,
 * invalidation and pending state, and are rebound at the end of every pass.
 */
package app.databinding

import com.belriria.student.BR
import adapters.BindingAdapters
import android.util.SparseIntArray
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.databinding.ViewDataBindingKtx
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.callback.ClickListener
import com.belriria.student.R
import com.belriria.student.feature.dashboard.learning.chatbot.AiChatbot
import com.belriria.student.feature.dashboard.learning.chatbot.Chatbot
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotAccordionItem
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotGoal
import com.belriria.student.feature.dashboard.learning.chatbot.ChatbotViewModel
import com.belriria.student.feature.dashboard.learning.chatbot.StandardChatbot
import progress.ChatbotProgressModel

/**
 * Receives the slot array filled by mapBindings and passes each slot to the base class by
 * position. Slots 18, 19 and 20 hold the included bindings declared in sIncludes, and slots 21 to
 * 27 hold the id-only views from sViewsWithIds, so a change to either table must keep these
 * positions in step.
 */
public class ChatbotLayoutBinding private constructor(
  bindingComponent: DataBindingComponent?,
  root: View,
  bindings: Array<Any?>
) : ChatbotLayoutBindingBase(bindingComponent, root, bindings[9] as ImageView?,
    bindings[1] as MotionLayout?, bindings[10] as View?, bindings[3] as ConstraintLayout?,
    bindings[4] as ImageView?, bindings[5] as TextView?, bindings[2] as RecyclerView?,
    bindings[8] as TextView?, bindings[18] as ImageWithShimmerBinding?, bindings[13] as View?,
    bindings[11] as View?, bindings[26] as FrameLayout?, bindings[27] as ImageView?,
    bindings[6] as LinearLayout?, bindings[15] as ImageButton?, bindings[23] as ConstraintLayout?,
    bindings[16] as MotionLayout?, bindings[24] as RecyclerView?, bindings[17] as FrameLayout?,
    bindings[14] as ConstraintLayout?, bindings[12] as ConstraintLayout?,
    bindings[21] as RecyclerView?, bindings[7] as TextSwitcher?,
    bindings[19] as RenvaRioHudBinding?, bindings[20] as UserInputViewBinding?),
    ClickListener.ClickHandler {
  /**
   * Routes clicks back into onClick with callback id 1; it is attached to lnNextObjective only in
   * a pass where bit 0x800 is set.
   */
  private val mCallback31: View.OnClickListener

  /**
   * Pending-update bits, read and written only under synchronized(this). Bits 0x1 to 0x100 mark
   * changes in observable slots 0 to 8, 0x400 marks a new view model and 0x800 a full rebind. The
   * initial -1 is replaced with 0x800 by invalidateAll in init.
   */
  private var mDirtyFlags: Long = -1

  private val mboundView0: RelativeLayout

  /**
   * The count 28 is the slot array size; it must cover the highest index used, 27, and match the
   * size of sIncludes.
   */
  public constructor(bindingComponent: DataBindingComponent?, root: View) : this(bindingComponent,
      root, ViewDataBinding.mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds))

  /**
   * Tags are cleared because mapBindings relies on them to find the views, and setContainedBinding
   * ties the three includes to this binding. mCallback31 must exist before invalidateAll schedules
   * the first pass, since that pass attaches it.
   */
  init {
    this.blurView.setTag(null)
    this.chatbotAccordionContainer.setTag(null)
    this.chatbotAccordionLayout.setTag(null)
    this.chatbotArrowLayout.setTag(null)
    this.chatbotArrowView.setTag(null)
    this.chatbotCloseViewV2.setTag(null)
    this.chatbotDropdownList.setTag(null)
    this.chatbotNextObjective.setTag(null)
    this.setContainedBinding(this.chatbotProgress)
    this.chatbotTopLeftGuideline.setTag(null)
    this.chatbotTopRightGuideline.setTag(null)
    this.lnLexiconFailed.setTag(null)
    this.lnNextObjective.setTag(null)
    this.mchatbotProgress.setTag(null)
    this.notificationContainer.setTag(null)
    this.cardViewmessageContainer.setTag(null)
    this.mboundView0 = bindings[0] as RelativeLayout
    this.mboundView0.setTag(null)
    this.pbLexiconFailed.setTag(null)
    this.tvLexiconFailed.setTag(null)
    this.setContainedBinding(this.xpHudLayout)
    this.setContainedBinding(this.xpUserInputView)
    setRootTag(root)
    // listeners
    mCallback31 = ClickListener(this, 1)
    invalidateAll()
  }

  /**
   * Sets only 0x800, yet every mask in executeBindings contains 0x800, so the next pass rereads
   * every flow, rewrites every view and reattaches the click listener. The included bindings are
   * invalidated too.
   */
  override fun invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x800L
    }
    chatbotProgress.invalidateAll()
    xpHudLayout.invalidateAll()
    xpUserInputView.invalidateAll()
    requestRebind()
  }

  /**
   * Reports pending if this binding has any dirty bit or any included binding has pending work;
   * the lock guards only the read of mDirtyFlags.
   */
  override fun hasPendingBindings(): Boolean {
    synchronized(this) {
        if (mDirtyFlags != 0L) {
            return true
        }
    }
    if (chatbotProgress.hasPendingBindings()) {
        return true
    }
    if (xpHudLayout.hasPendingBindings()) {
        return true
    }
    if (xpUserInputView.hasPendingBindings()) {
        return true
    }
    return false
  }

  /**
   * Accepts no variable id and always reports false; the view model is set only through
   * setChatbotViewModel.
   */
  public override fun setVariable(variableId: Int, variable: Any?): Boolean {
    return false
  }

  /**
   * Bit 0x400 is part of every read mask, so the next pass rereads each flow from the new view
   * model and replaces the flow registered in each slot. For a null view model every slot is
   * registered with null, and the values fall back to null or false.
   */
  public override fun setChatbotViewModel(ChatbotViewModel: ChatbotViewModel?) {
    this.mChatbotViewModel = ChatbotViewModel
    synchronized(this) {
        mDirtyFlags = mDirtyFlags or 0x400L
    }
    notifyPropertyChanged(BR.viewModel)
    super.requestRebind()
  }

  /**
   * Passes the owner on to the included bindings as well, since StateFlow registrations here and
   * in them are collected against the lifecycle owner.
   */
  public override fun setLifecycleOwner(lifecycleOwner: LifecycleOwner?) {
    super.setLifecycleOwner(lifecycleOwner)
    this.chatbotProgress.setLifecycleOwner(lifecycleOwner)
    this.xpHudLayout.setLifecycleOwner(lifecycleOwner)
    this.xpUserInputView.setLifecycleOwner(lifecycleOwner)
  }

  // Marks the bindings that depend on a changed observable as dirty
  public override fun onFieldChange(
    localFieldId: Int,
    observable: Any?,
    fieldId: Int
  ): Boolean {
    // Slot numbers follow the second argument to updateStateFlowRegistration in executeBindings,
    // not the handler names. Slot 0 is the input-enabled flow read under mask 0xc01, 1 the text
    // message list, 3 the visible flag, 5 the chatbot, 7 the input-enabled flow again and 8 the
    // progress model message. Returning true tells the caller that a rebind is needed.
    when (localFieldId) {
      0 -> {
        return onChangeViewModelRenvaRioMessage(fieldId)
      }
      1 -> {
        return onChangeViewModelChatbotTextMessage(fieldId)
      }
      2 -> {
        return onChangeShimmerLayout(fieldId)
      }
      3 -> {
        return onChangeViewModelVisible(fieldId)
      }
      4 -> {
        return onChangeXpHudLayout(fieldId)
      }
      5 -> {
        return onChangeViewModelChatbot(fieldId)
      }
      6 -> {
        return onChangeXpUserInputView(fieldId)
      }
      7 -> {
        return onChangeViewModelInputEnabled(fieldId)
      }
      8 -> {
        // Only fieldId 0 counts as a change of the whole flow value; any other field id falls
        // through to return false and schedules nothing.
        if (fieldId == 0) {
          synchronized(this) {
              mDirtyFlags = mDirtyFlags or 0x100L
          }
          return true
        }
      }
    }
    return false
  }

  public fun onChangeShimmerLayout(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x4L
      }
      return true
    }
    return false
  }

  /**
   * Bit 0x1 is tested only by mask 0xc01, so a change in slot 0 re-enables or disables
   * lnNextObjective.
   */
  public fun onChangeViewModelRenvaRioMessage(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x1L
      }
      return true
    }
    return false
  }

  public fun onChangeXpHudLayout(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x10L
      }
      return true
    }
    return false
  }

  public fun onChangeViewModelVisible(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x8L
      }
      return true
    }
    return false
  }

  public fun onChangeViewModelChatbotTextMessage(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x2L
      }
      return true
    }
    return false
  }

  public fun onChangeViewModelChatbot(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x20L
      }
      return true
    }
    return false
  }

  public fun onChangeXpUserInputView(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x40L
      }
      return true
    }
    return false
  }

  public fun onChangeViewModelInputEnabled(fieldId: Int): Boolean {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags = mDirtyFlags or 0x80L
      }
      return true
    }
    return false
  }

  /**
   * Runs in two phases. First it reads each flow whose mask matches the snapshot, registering it
   * in its slot so that later emissions set the matching bit. Then it writes the values it read
   * into the views under the same masks.
   */
  override fun executeBindings() {
    var dirtyFlags = 0L
    var nextObjectiveEnabled: Boolean = false
    var androidxDatabindingViewDataBindingSafeUnboxViewModelVisible: Boolean = false
    var androidxDatabindingViewDataBindingSafeUnboxViewModelInputEnabled: Boolean = false
    var viewModelChatbotTextMessageGetValue: List<ChatbotAccordionItem>? = null
    var viewModelChatbotGetValue: Chatbot? = null
    var viewModelChatbotProgressModelMessageGetValue: ChatbotProgressModel? = null
    // Taking and clearing the bits under one lock means a change that arrives during this pass
    // sets fresh bits and triggers another pass instead of being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags
        mDirtyFlags = 0
    }
    val chatbotViewModel = mChatbotViewModel
    // 0xdab is the union of all read masks. A snapshot holding only 0x4, 0x10 or 0x40 skips every
    // read and reaches only the included-binding calls at the end.
    if ((dirtyFlags and 0xdabL) != 0L) {


            // 0xc01 is 0x800, 0x400 and 0x1, so this runs on a full rebind, a new view model or a
            // slot 0 emission.
            if ((dirtyFlags and 0xc01L) != 0L) {
                    // read chatbotViewModel.getViewModelInputEnabled()
                    val chatbotViewModelGetViewModelInputEnabled = if (chatbotViewModel != null) {
                        chatbotViewModel.viewModelInputEnabled
                    }
                    else {
                        null
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 0, chatbotViewModelGetViewModelInputEnabled)


                    // read androidx.databinding.ViewDataBinding.safeUnbox(chatbotViewModel.getViewModelInputEnabled().getValue())
                    nextObjectiveEnabled = ViewDataBinding.safeUnbox(if (chatbotViewModelGetViewModelInputEnabled != null) chatbotViewModelGetViewModelInputEnabled.value else null)
            }
            if ((dirtyFlags and 0xc02L) != 0L) {
                    // read chatbotViewModel.getViewModelChatbotTextMessage()
                    val chatbotViewModelGetViewModelChatbotTextMessage = if (chatbotViewModel != null) {
                        chatbotViewModel.viewModelChatbotTextMessage
                    }
                    else {
                        null
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 1, chatbotViewModelGetViewModelChatbotTextMessage)


                    if (chatbotViewModelGetViewModelChatbotTextMessage != null) {
                        // read chatbotViewModel.getViewModelChatbotTextMessage().getValue()
                        viewModelChatbotTextMessageGetValue = chatbotViewModelGetViewModelChatbotTextMessage.value
                    }
            }
            if ((dirtyFlags and 0xc08L) != 0L) {
                    // read chatbotViewModel.getViewModelVisible()
                    val chatbotViewModelGetViewModelVisible = if (chatbotViewModel != null) {
                        chatbotViewModel.viewModelVisible
                    }
                    else {
                        null
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 3, chatbotViewModelGetViewModelVisible)


                    // read androidx.databinding.ViewDataBinding.safeUnbox(chatbotViewModel.getViewModelVisible().getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelVisible = ViewDataBinding.safeUnbox(if (chatbotViewModelGetViewModelVisible != null) chatbotViewModelGetViewModelVisible.value else null)
            }
            if ((dirtyFlags and 0xc20L) != 0L) {
                    // read chatbotViewModel.getViewModelChatbot()
                    val chatbotViewModelGetViewModelChatbot = if (chatbotViewModel != null) {
                        chatbotViewModel.viewModelChatbot
                    }
                    else {
                        null
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 5, chatbotViewModelGetViewModelChatbot)


                    if (chatbotViewModelGetViewModelChatbot != null) {
                        // read chatbotViewModel.getViewModelChatbot().getValue()
                        viewModelChatbotGetValue = chatbotViewModelGetViewModelChatbot.value
                    }
            }
            // Reads the same property as the 0xc01 section but registers it as slot 7, so its
            // emissions set 0x80 and update only mchatbotProgress.
            if ((dirtyFlags and 0xc80L) != 0L) {
                    // read chatbotViewModel.getViewModelInputEnabled()
                    val chatbotViewModelGetViewModelInputEnabled = if (chatbotViewModel != null) {
                        chatbotViewModel.viewModelInputEnabled
                    }
                    else {
                        null
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 7, chatbotViewModelGetViewModelInputEnabled)


                    // read androidx.databinding.ViewDataBinding.safeUnbox(chatbotViewModel.getViewModelInputEnabled().getValue())
                    androidxDatabindingViewDataBindingSafeUnboxViewModelInputEnabled = ViewDataBinding.safeUnbox(if (chatbotViewModelGetViewModelInputEnabled != null) chatbotViewModelGetViewModelInputEnabled.value else null)
            }
            if ((dirtyFlags and 0xd00L) != 0L) {
                    // read chatbotViewModel.getViewModelChatbotProgressModelMessage()
                    val chatbotViewModelGetViewModelChatbotProgressModelMessage = if (chatbotViewModel != null) {
                        chatbotViewModel.viewModelChatbotProgressModelMessage
                    }
                    else {
                        null
                    }
                    ViewDataBindingKtx.updateStateFlowRegistration(this, 8, chatbotViewModelGetViewModelChatbotProgressModelMessage)


                    if (chatbotViewModelGetViewModelChatbotProgressModelMessage != null) {
                        // read chatbotViewModel.getViewModelChatbotProgressModelMessage().getValue()
                        viewModelChatbotProgressModelMessageGetValue = chatbotViewModelGetViewModelChatbotProgressModelMessage.value
                    }
            }
    }
    // Runs on a full rebind, a new view model or a chatbot emission. A null chatbot skips the
    // accordion and arrow styling below and leaves those views as they were, while the visibility
    // and text choices treat null as neither chatbot type.
    if ((dirtyFlags and 0xc20L) != 0L) {
        BindingAdapters.bindChatbot(this.blurView, viewModelChatbotGetValue)
        // the accordion is laid out differently for standard and AI chatbots
        val accordionContainer: View = this.chatbotAccordionContainer
        if (viewModelChatbotGetValue != null) {
            val accordionParams = accordionContainer.getLayoutParams() as? RelativeLayout.LayoutParams
            // Only StandardChatbot and AiChatbot are handled; any other non-null Chatbot throws
            // NoWhenBranchMatchedException here, and again when the arrow image is chosen.
            if (viewModelChatbotGetValue is StandardChatbot) {
                accordionContainer.setBackgroundColor(ContextCompat.getColor(accordionContainer.getContext(), 2131099699))
                accordionContainer.setClickable(true)
                accordionContainer.setFocusable(true)
                if (accordionParams != null) {
                    accordionParams.bottomMargin = 0
                }
            }
            else {
                if (viewModelChatbotGetValue !is AiChatbot) {
                    throw NoWhenBranchMatchedException()
                }
                // The AI variant gets a transparent, non-interactive container pinned to the
                // parent top and placed above another view, with a bottom margin taken from a
                // dimension resource instead of zero.
                accordionContainer.setBackgroundColor(0)
                accordionContainer.setClickable(false)
                accordionContainer.setFocusable(false)
                if (accordionParams != null) {
                    accordionParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
                    accordionParams.addRule(RelativeLayout.ABOVE, 2131362417)
                    accordionParams.bottomMargin = accordionContainer.getContext().getResources().getDimensionPixelSize(2131165312)
                }
            }
            accordionContainer.setLayoutParams(accordionParams)
        }
        BindingAdapters.bindChatbot(this.chatbotAccordionLayout, viewModelChatbotGetValue)
        // False for null, so a null chatbot hides the accordion layout and picks the second
        // close-text string.
        val isAiChatbot = viewModelChatbotGetValue is AiChatbot
        this.chatbotAccordionLayout.setVisibility(if (isAiChatbot) View.VISIBLE else View.GONE)
        BindingAdapters.bindChatbot(this.chatbotArrowLayout, viewModelChatbotGetValue)
        if (viewModelChatbotGetValue != null) {
            val arrowImage = if (viewModelChatbotGetValue is StandardChatbot) {
                2131231268
            }
            else {
                if (viewModelChatbotGetValue !is AiChatbot) {
                    throw NoWhenBranchMatchedException()
                }
                2131231267
            }
            this.chatbotArrowView.setImageResource(arrowImage)
        }
        this.chatbotCloseViewV2.setText(this.chatbotCloseViewV2.getResources().getString(if (isAiChatbot) 2132017259 else 2132017260))
        BindingAdapters.bindChatbot(this.chatbotDropdownList, viewModelChatbotGetValue)
        val dropdownList = this.chatbotDropdownList
        // Background, padding and clipping are applied only in the AI case; this section does not
        // reset them when the value changes to another type.
        if (isAiChatbot) {
            dropdownList.setBackgroundColor(ContextCompat.getColor(dropdownList.getContext(), 2131099699))
            dropdownList.setPadding(dropdownList.getResources().getDimension(2131165312).toInt(),
                dropdownList.getResources().getDimension(2131166059).toInt(),
                dropdownList.getResources().getDimension(2131165312).toInt(),
                dropdownList.getResources().getDimension(2131165312).toInt())
            dropdownList.setClipToPadding(false)
        }
        BindingAdapters.bindChatbot(this.chatbotTopRightGuideline, viewModelChatbotGetValue)
        // The lexicon row is shown only for StandardChatbot, and only then is its progress bar
        // given a rule to sit below another view.
        val isStandardChatbot = viewModelChatbotGetValue is StandardChatbot
        this.lnLexiconFailed.setVisibility(if (isStandardChatbot) View.VISIBLE else View.GONE)
        val lexiconFailedProgress: View = this.pbLexiconFailed
        if (isStandardChatbot) {
            val lexiconFailedParams = lexiconFailedProgress.getLayoutParams() as? RelativeLayout.LayoutParams
            if (lexiconFailedParams != null) {
                lexiconFailedParams.addRule(RelativeLayout.BELOW, 2131361842)
            }
            lexiconFailedProgress.setLayoutParams(lexiconFailedParams)
        }
    }
    if ((dirtyFlags and 0xc02L) != 0L) {
        // A null list counts as empty. With three items the objective text becomes "/3"; with none
        // it is "/0".
        val items = viewModelChatbotTextMessageGetValue.orEmpty()
        this.chatbotNextObjective.setText("/" + items.size)
        // number of goals already reached
        val reachedGoals = items.map { it as? ChatbotGoal }.count { it != null && it.isReached }
        this.tvLexiconFailed.setText(reachedGoals.toString())
    }
    if ((dirtyFlags and 0xc08L) != 0L) {
        BindingAdapters.setVisible(this.chatbotProgress.getRoot(), androidxDatabindingViewDataBindingSafeUnboxViewModelVisible)
        BindingAdapters.setVisible(this.chatbotTopLeftGuideline, androidxDatabindingViewDataBindingSafeUnboxViewModelVisible)
    }
    // Only invalidateAll sets 0x800, so the listener is attached on a full rebind and not on view
    // model changes.
    if ((dirtyFlags and 0x800L) != 0L) {
        this.lnNextObjective.setOnClickListener(mCallback31)
    }
    if ((dirtyFlags and 0xc01L) != 0L) {
        this.lnNextObjective.setEnabled(nextObjectiveEnabled)
    }
    if ((dirtyFlags and 0xc80L) != 0L) {
        this.mchatbotProgress.setInteractionEnabled(androidxDatabindingViewDataBindingSafeUnboxViewModelInputEnabled)
    }
    if ((dirtyFlags and 0xd00L) != 0L) {
        this.xpHudLayout.setProgressModel(viewModelChatbotProgressModelMessageGetValue)
    }
    // Forwards every pass to the three included bindings after this binding's own writes, so
    // xpHudLayout binds with the progress model set just above.
    executeBindingsOn(this.chatbotProgress)
    executeBindingsOn(this.xpHudLayout)
    executeBindingsOn(this.xpUserInputView)
  }
  /**
   * Ignores callbackId because mCallback31, with id 1, is the only listener; with no view model
   * the click does nothing.
   */
  public override fun onClick(callbackId: Int) {
    val chatbotViewModel = mChatbotViewModel
    if (chatbotViewModel != null) {
        chatbotViewModel.onNextObjectiveClick()
    }
  }
  companion object {
    /**
     * Each setIncludes entry names the slot holding the container and the slot that receives the
     * included binding. Container 12 gets slot 18, container 14 gets 19 and container 17 gets 20,
     * matching the casts in the primary constructor. The last array holds layout resource ids.
     */
    private val sIncludes: ViewDataBinding.IncludedLayouts = ViewDataBinding.IncludedLayouts(28)
    private val sViewsWithIds: SparseIntArray
    init {
        sIncludes.setIncludes(12, arrayOf("image_with_shimmer"), intArrayOf(18), intArrayOf(2131558568))
        sIncludes.setIncludes(14, arrayOf("dropdown_notification_hud"), intArrayOf(19), intArrayOf(2131558477))
        sIncludes.setIncludes(17, arrayOf("user_input_view"), intArrayOf(20), intArrayOf(2131558742))
        // Views found by id that have no binding expressions, placed after the included slots at
        // indices 21 to 27.
        sViewsWithIds = SparseIntArray()
        sViewsWithIds.put(R.id.blurView, 21)
        sViewsWithIds.put(R.id.chatbot_top_left_guideline, 22)
        sViewsWithIds.put(R.id.chatbot_top_right_guideline, 23)
        sViewsWithIds.put(R.id.container_card_view, 24)
        sViewsWithIds.put(R.id.iv_close, 25)
        sViewsWithIds.put(R.id.chatbot_arrow_layout, 26)
        sViewsWithIds.put(R.id.chatbot_arrow_view, 27)
    }
  }
}
