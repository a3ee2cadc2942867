/*
 * Fills a lesson intro layout from one LessonIntroArgs value: a title, a subtitle and an icon
 * image. The args arrive through setLessonIntroArgs or setVariable, which set a dirty bit and
 * request a rebind. executeBindings then reads the bits, runs LessonIntroMapper.map on the args to
 * get a LessonIntroType, and picks the strings from that type and, for some types, the target
 * language. The icon is chosen separately from the args' lessonType. Every read and write of the
 * dirty bits happens inside synchronized(this).
 */
package app.databinding

import com.belriria.student.BR
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.google.android.material.imageview.ShapeableImageView
import com.belriria.student.R
import com.belriria.student.custom_view.button.CustomButton
import com.belriria.student.model.core.LanguageRes
import com.belriria.student.model.core.LessonType
import com.belriria.student.model.learning.lesson.LessonIntroArgs
import intro.LessonIntroMapper
import usersettings.LessonIntroType

/**
 * Receives the seven slots filled by mapBindings and passes slots 6, 3, 2 and 1 to the base class
 * as its button, two text views and image.
 */
class LessonIntroBinding private constructor(
    bindingComponent: DataBindingComponent?,
    root: View,
    bindings: Array<Any?>,
) : LessonIntroBindingBase(
    bindingComponent,
    root,
    bindings[6] as CustomButton,
    bindings[3] as TextView,
    bindings[2] as TextView,
    bindings[1] as ShapeableImageView,
) {

    /**
     * mapBindings walks root and fills an array of 7 slots, using sViewsWithIds to place the views
     * it finds by id.
     */
    constructor(bindingComponent: DataBindingComponent?, root: View) : this(
        bindingComponent,
        root,
        ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds),
    )

    /**
     * Bit 0x1 means the args changed and bit 0x2 means a full invalidation; the start value of -1
     * sets every bit, so the first pass refreshes all views.
     */
    private var mDirtyFlags = -1L
    private val rootLayout: ConstraintLayout

    init {
        // Clears the tags mapBindings used to find the bound views, then marks everything dirty so
        // the first pass fills them.
        titleText.setTag(null)
        subtitleText.setTag(null)
        iconImage.setTag(null)
        rootLayout = bindings[0] as ConstraintLayout
        rootLayout.setTag(null)
        setRootTag(root)
        invalidateAll()
    }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        // Only the lessonIntroArgs id is handled; any other id returns false to tell the caller
        // this binding has no such variable.
        if (variableId == BR.lessonIntroArgs) {
            setLessonIntroArgs(value as LessonIntroArgs?)
            return true
        }
        return false
    }

    override fun setLessonIntroArgs(lessonIntroArgs: LessonIntroArgs?) {
        this.lessonIntroArgs = lessonIntroArgs
        // ORing keeps a pending 0x2 from invalidateAll, so both bits can be set at once.
        synchronized(this) {
            mDirtyFlags = mDirtyFlags or 0x1L
        }
        // notifyPropertyChanged informs observers of this binding, and requestRebind schedules
        // executeBindings, which does the view work.
        notifyPropertyChanged(BR.lessonIntroArgs)
        requestRebind()
    }

    public override fun executeBindings() {
        // Takes a copy of the bits and clears them in one locked step; a setter that runs
        // afterwards sets its bit again and causes another pass.
        val dirtyFlags = synchronized(this) {
            mDirtyFlags.let {
                mDirtyFlags = 0
                it
            }
        }
        val args = lessonIntroArgs
        // Either bit redoes all three views. For example, after only setLessonIntroArgs the flags
        // are 0x1, and 0x1 and 0x3 gives 1, so the block runs.
        if ((dirtyFlags and 0x3L) != 0L) {
            val context = titleText.context
            // args must be non-null at this point, since !! throws a NullPointerException on null.
            val type = LessonIntroMapper.map(args!!)

            // Only the vocabulary, video and audio types choose their title by language. For
            // these, a parentLanguageRes other than HU, FR, DE, ES or EN yields null, and a null
            // from any branch becomes an empty title through the elvis below. Example:
            // VIDEO_LESSON_INTRO_SHOWN with DE gives lesson_intro_title_video_lesson_de.
            titleText.text = when(type) {
                LessonIntroType.EXPRESSION_LEARNER_INTRO_SHOWN -> when(args.targetLanguage.parentLanguageRes) {
                    LanguageRes.HU -> context.getString(R.string.lesson_intro_title_vocabulary_hu)
                    LanguageRes.FR -> context.getString(R.string.lesson_intro_title_vocabulary_fr)
                    LanguageRes.DE -> context.getString(R.string.lesson_intro_title_vocabulary_de)
                    LanguageRes.ES -> context.getString(R.string.lesson_intro_title_vocabulary_es)
                    LanguageRes.EN -> context.getString(R.string.lesson_intro_title_vocabulary_en)
                    else -> null
                }
                LessonIntroType.TEACHBOT_EXPRESSION_LEARNER_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_english_for_teachers)
                LessonIntroType.GRAMMAR_LESSON_NO_CONTENT_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_grammar_no_content)
                LessonIntroType.VIDEO_LESSON_INTRO_SHOWN -> when(args.targetLanguage.parentLanguageRes) {
                    LanguageRes.HU -> context.getString(R.string.lesson_intro_title_video_lesson_hu)
                    LanguageRes.FR -> context.getString(R.string.lesson_intro_title_video_lesson_fr)
                    LanguageRes.DE -> context.getString(R.string.lesson_intro_title_video_lesson_de)
                    LanguageRes.ES -> context.getString(R.string.lesson_intro_title_video_lesson_es)
                    LanguageRes.EN -> context.getString(R.string.lesson_intro_title_video_lesson_en)
                    else -> null
                }
                LessonIntroType.GRAMMAR_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_grammar_lesson)
                LessonIntroType.CHATBOT_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_chatbot_lesson)
                LessonIntroType.AUDIO_LESSON_INTRO_SHOWN -> when(args.targetLanguage.parentLanguageRes) {
                    LanguageRes.HU -> context.getString(R.string.lesson_intro_title_audio_lesson_hu)
                    LanguageRes.FR -> context.getString(R.string.lesson_intro_title_audio_lesson_fr)
                    LanguageRes.DE -> context.getString(R.string.lesson_intro_title_audio_lesson_de)
                    LanguageRes.ES -> context.getString(R.string.lesson_intro_title_audio_lesson_es)
                    LanguageRes.EN -> context.getString(R.string.lesson_intro_title_audio_lesson_en)
                    else -> null
                }
                LessonIntroType.BONUS_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_bonus)

                LessonIntroType.CHECKPOINT_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_checkpoint)
                LessonIntroType.WEEKLY_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_weekly)
                LessonIntroType.PRONUNCATION_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_pronuncation)
                LessonIntroType.PLACEMENT_TEST_INTRO_SHOWN -> context.getString(R.string.lesson_intro_title_placement_test)

                LessonIntroType.AI_CHATBOT_LESSON_INTRO_SHOWN -> context.getString(R.string.lesson_intro_ai_chatbot_title)
                else -> null
            } ?: ""

            val subtitleContext = subtitleText.context
            // Maps the same args again; the subtitle choice follows the title's, except that only
            // the vocabulary type varies by language, so all languages share the video and audio
            // subtitles.
            val subtitleType = LessonIntroMapper.map(args)
            subtitleText.text = when(subtitleType) {
                LessonIntroType.EXPRESSION_LEARNER_INTRO_SHOWN -> when(args.targetLanguage.parentLanguageRes) {
                    LanguageRes.HU -> subtitleContext.getString(R.string.lesson_intro_subtitle_vocabulary_hu)
                    LanguageRes.FR -> subtitleContext.getString(R.string.lesson_intro_subtitle_vocabulary_fr)
                    LanguageRes.DE -> subtitleContext.getString(R.string.lesson_intro_subtitle_vocabulary_de)
                    LanguageRes.ES -> subtitleContext.getString(R.string.lesson_intro_subtitle_vocabulary_es)
                    LanguageRes.EN -> subtitleContext.getString(R.string.lesson_intro_subtitle_vocabulary_en)
                    else -> null
                }
                LessonIntroType.TEACHBOT_EXPRESSION_LEARNER_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_english_for_teachers)
                LessonIntroType.GRAMMAR_LESSON_NO_CONTENT_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_grammar_no_content)
                LessonIntroType.VIDEO_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_video_lesson)
                LessonIntroType.GRAMMAR_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_grammar_lesson)
                LessonIntroType.CHATBOT_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_chatbot_lesson)
                LessonIntroType.AUDIO_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_audio_lesson)
                LessonIntroType.BONUS_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_bonus)

                LessonIntroType.CHECKPOINT_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_checkpoint)
                LessonIntroType.WEEKLY_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_weekly)
                LessonIntroType.PRONUNCATION_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_pronuncation)
                LessonIntroType.PLACEMENT_TEST_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_subtitle_placement_test)

                LessonIntroType.AI_CHATBOT_LESSON_INTRO_SHOWN -> subtitleContext.getString(R.string.lesson_intro_ai_chatbot_subtitle)
                else -> null
            } ?: ""

            // Lesson types without an icon leave the image untouched.
            val iconRes: Int? = when(args.lessonType) {
                LessonType.EXPRESSION_LEARNER,
                LessonType.VOCABULARY_PRACTICE,
                LessonType.EXPRESSION_EXERCISE -> R.drawable.ic_intro01
                LessonType.GRAMMAR,
                LessonType.GRAMMAR_PRACTICE -> R.drawable.ic_intro02
                // Audio/video lessons show ic_intro04 when hasVideo is true and ic_intro00 when it
                // is false.
                LessonType.AUDIO_VIDEO_LESSON -> if(args.hasVideo) R.drawable.ic_intro04 else R.drawable.ic_intro00
                LessonType.CHAT_BOT,
                LessonType.AI_CHAT_BOT -> R.drawable.ic_intro03
                LessonType.CHECKPOINT -> R.drawable.ic_intro05
                // Several lesson types share one drawable; BONUS_LESSON and WEEKLY both give
                // ic_intro06.
                LessonType.BONUS_LESSON,
                LessonType.WEEKLY -> R.drawable.ic_intro06
                LessonType.PRONUNCIATION -> R.drawable.ic_intro_pronuncation
                LessonType.PLACEMENT_TEST -> R.drawable.ic_intro_placement_test

                else -> null
            }
            if (iconRes != null) {
                iconImage.setImageResource(iconRes)
            }
        }
    }

    /**
     * Reports pending work while any bit is set, including the initial -1.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return mDirtyFlags != 0L
        }
    }

    /**
     * Replaces the flags with 0x2 instead of ORing, then schedules a rebind; 0x2 lies inside the
     * 0x3 mask, so the next pass redoes all views.
     */
    override fun invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L
        }
        requestRebind()
    }

    /**
     * No observable fields are registered, so a field change never marks this binding dirty.
     */
    public override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return false
    }

    companion object {
        /**
         * No included layouts; sViewsWithIds puts the views with three ids into slots 4, 5 and 6.
         */
        private val sIncludes: ViewDataBinding.IncludedLayouts? = null
        private val sViewsWithIds: SparseIntArray = SparseIntArray().apply {
            put(2131362892, 4)
            put(2131362088, 5)
            put(2131362175, 6)
        }
    }
}
