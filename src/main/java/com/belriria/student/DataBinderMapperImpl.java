/*
 * Stands in for generated code: the app's data-binding mapper that the data-binding compiler would write.
 * It maps each layout id to its binding class; DataBindingUtil and ViewDataBinding.mapBindings (for
 * included layouts) create bindings through it.
 */
package com.belriria.student;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.function.BiFunction;

/**
 * The two static arrays share the same layout-id keys and are filled together only through map, so
 * each id's name and factory always belong to the same layout. They are written once in the static
 * initializer and only read afterwards.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * The resource name of each layout, used to build its expected root tag "layout/<name>_0" and,
     * in reverse, to find the id that a tag belongs to.
     */
    private static final SparseArray<String> LAYOUT_NAMES = new SparseArray<>();
    /**
     * One factory per layout, taking the component and the root view. The XBinding::new references
     * fit because each of those binding classes has a (DataBindingComponent, View) constructor.
     */
    private static final SparseArray<BiFunction<DataBindingComponent, View, ViewDataBinding>> BINDERS =
            new SparseArray<>();

    /**
     * SparseArray.put replaces an existing key, so registering the same layoutId twice keeps only
     * the last name and factory.
     */
    private static void map(int layoutId, String name, BiFunction<DataBindingComponent, View, ViewDataBinding> binder) {
        LAYOUT_NAMES.put(layoutId, name);
        BINDERS.put(layoutId, binder);
    }

    static {
        // Lookup by id does not depend on the order of these calls. getLayoutId, however, scans
        // LAYOUT_NAMES in SparseArray order, which is ascending by key.
        map(R.layout.loading_button, "loading_button", app.databinding.StyledButtonBinding::new);
        map(R.layout.button_loading, "button_loading", app.databinding.ButtonLoadingBinding::new);
        map(R.layout.loading_button_label, "loading_button_label", app.databinding.LoadingButtonBindingImpl::new);
        map(R.layout.titled_checkbox, "titled_checkbox", app.databinding.TitledCheckboxBinding::new);
        map(R.layout.validation_input, "validation_input", app.databinding.ValidationInputBinding::new);
        map(R.layout.validation_form, "validation_form", app.databinding.ValidationFormBinding::new);
        map(R.layout.drag_handle, "drag_handle", app.databinding.DragHandleBinding::new);
        map(R.layout.course_selection, "course_selection", app.databinding.CourseSelectionBinding::new);
        map(R.layout.timer_view, "timer_view", app.databinding.TimerViewBinding::new);
        map(R.layout.practice_lessons, "practice_lessons", app.databinding.PracticeLessonsBinding::new);
        map(R.layout.lesson_menu, "lesson_menu", databinding.LessonMenuBinding::new);
        map(R.layout.conversation_speed, "conversation_speed", databinding.ConversationSpeedBinding::new);
        map(R.layout.conversation_guide, "conversation_guide", databinding.ConversationGuideBinding::new);
        map(R.layout.item_drariria, "item_drariria", com.belriria.student.databinding.ItemDraririaBinding::new);
        map(R.layout.item_conversation_speed, "item_conversation_speed", com.belriria.student.databinding.ItemConversationSpeedBinding::new);
        map(R.layout.item_conversation_guide, "item_conversation_guide", com.belriria.student.databinding.ItemConversationGuideBinding::new);
        map(R.layout.flash_card_bottom_sheet, "flash_card_bottom_sheet", databinding.FlashCardBottomSheetBinding::new);
        map(R.layout.dropdown_notification_hud, "dropdown_notification_hud", app.databinding.RenvaRioHudBinding::new);
        map(R.layout.hud_shimmer, "hud_shimmer", app.databinding.HudShimmerBinding::new);
        map(R.layout.learn_tabs_shimmer, "learn_tabs_shimmer", app.databinding.LearnTabsShimmerBinding::new);
        map(R.layout.dashboard_learn, "dashboard_learn", app.databinding.DashboardLearnBinding::new);
        map(R.layout.image_with_shimmer, "image_with_shimmer", app.databinding.ImageWithShimmerBinding::new);
        map(R.layout.lesson_card, "lesson_card", app.databinding.LessonCardBinding::new);
        map(R.layout.lesson_intro, "lesson_intro", app.databinding.LessonIntroBinding::new);
        map(R.layout.item_milestone, "item_milestone", app.databinding.StatusBannerBinding::new);
        map(R.layout.content_reveal, "content_reveal", app.databinding.ContentRevealBinding::new);
        map(R.layout.item_streak_day_mask, "item_streak_day_mask", app.databinding.StreakDayMaskBinding::new);
        map(R.layout.streak_week, "streak_week", app.databinding.StreakWeekBinding::new);
        map(R.layout.debug_lessons, "debug_lessons", databinding.DebugLessonsBinding::new);
        map(R.layout.fragment_assignments, "fragment_assignments", databinding.FragmentAssignmentsBinding::new);
        map(R.layout.flash_card, "flash_card", app.databinding.FlashCardBindingImpl::new);
        map(R.layout.exercise_fill_the_gap, "exercise_fill_the_gap", app.databinding.ExerciseFillTheGapBinding::new);
        map(R.layout.youtube_player_view, "youtube_player_view", app.databinding.FillTheGapVideoBinding::new);
        // One binding class can serve several layouts: item_question_card and recycler_item both
        // create RecyclerCardBindingImpl. Each is still checked against its own tag name.
        map(R.layout.item_question_card, "item_question_card", app.databinding.RecyclerCardBindingImpl::new);
        map(R.layout.recycler_item, "recycler_item", app.databinding.RecyclerCardBindingImpl::new);
        map(R.layout.exercise_pronunciation, "exercise_pronunciation", app.databinding.ExercisePronunciationBinding::new);
        // Both chatbot help layouts create ChatbotItemBinding, so the same binding code runs
        // whichever of the two layouts was inflated.
        map(R.layout.item_chatbot_help, "item_chatbot_help", app.databinding.ChatbotItemBinding::new);
        map(R.layout.item_chatbot_help_alt, "item_chatbot_help_alt", app.databinding.ChatbotItemBinding::new);
        map(R.layout.chatbot_expression, "chatbot_expression", app.databinding.ChatbotExpressionBinding::new);
        map(R.layout.chatbot_layout, "chatbot_layout", app.databinding.ChatbotLayoutBinding::new);
        map(R.layout.user_input_view, "user_input_view", app.databinding.ExerciseInputBinding::new);
        map(R.layout.third_party_login, "third_party_login", app.databinding.ThirdPartyLoginBindingImpl::new);
        map(R.layout.terms_and_conditions, "terms_and_conditions", app.databinding.TermsAndConditionsBindingImpl::new);
        map(R.layout.dialog_buttons, "dialog_buttons", app.databinding.DialogButtonsBinding::new);
        map(R.layout.validation_dialog, "validation_dialog", app.databinding.ValidationBindingImpl::new);
        map(R.layout.study_plan_summary, "study_plan_summary", app.databinding.StudyPlanSummaryBinding::new);
        map(R.layout.choice_dialog, "choice_dialog", app.databinding.ChoiceDialogBinding::new);
        map(R.layout.classroom_detail, "classroom_detail", app.databinding.ClassroomDetailBinding::new);
        map(R.layout.paywall_price, "paywall_price", app.databinding.PaywallPriceBinding::new);
        map(R.layout.product_interval, "product_interval", app.databinding.ProductIntervalBinding::new);
        map(R.layout.exercise_icon_text, "exercise_icon_text", app.databinding.ExerciseIconTextBinding::new);
        map(R.layout.base_lesson_hud, "base_lesson_hud", app.databinding.LessonHudBinding::new);
        map(R.layout.fragment_lesson_exercise, "fragment_lesson_exercise", app.databinding.ScreenWithHudBinding::new);
        map(R.layout.audio_player_view, "audio_player_view", app.databinding.PlayerControlBindingImpl::new);
        map(R.layout.f_expression_list, "f_expression_list", app.databinding.ExpressionListBinding::new);
        map(R.layout.activity_expression_list, "activity_expression_list", app.databinding.ActivityExpressionListBinding::new);
        map(R.layout.expressions_binding, "expressions_binding", app.databinding.PracticeExpressionsBinding::new);
        map(R.layout.practice_expression_counter, "practice_expression_counter", app.databinding.ExpressionCounterBinding::new);
        map(R.layout.practice_vocabulary_strength_header, "practice_vocabulary_strength_header", app.databinding.AnimatedTickerBindingImpl::new);
        map(R.layout.f_practice, "f_practice", databinding.FPracticeBinding::new);
        // search_lessons creates PracticeLessonsBindingImpl, a different class from the
        // PracticeLessonsBinding registered for practice_lessons.
        map(R.layout.search_lessons, "search_lessons", app.databinding.PracticeLessonsBindingImpl::new);
        map(R.layout.exercise_image_descriptor, "exercise_image_descriptor", databinding.ImageDescriptorBinding::new);
        map(R.layout.item_table_cell, "item_table_cell", app.databinding.TableCellBinding::new);
        map(R.layout.item_assignment_tag, "item_assignment_tag", app.databinding.AssignmentTagBinding::new);
        map(R.layout.item_class_list, "item_class_list", app.databinding.ClassListItemBinding::new);
        map(R.layout.exercise_match_the_pairs, "exercise_match_the_pairs", app.databinding.MatchThePairsBinding::new);
        map(R.layout.item_chatbot_bot_text, "item_chatbot_bot_text", app.databinding.BotTextItemBinding::new);
        map(R.layout.item_chatbot_answer, "item_chatbot_answer", app.databinding.FeedbackItemBinding::new);
        map(R.layout.item_chatbot_image, "item_chatbot_image", app.databinding.ImageItemBinding::new);
        map(R.layout.item_chatbot_typing, "item_chatbot_typing", app.databinding.LottieItemBinding::new);
        map(R.layout.item_chatbot_audio, "item_chatbot_audio", app.databinding.AudioMessageItemBinding::new);
        map(R.layout.content_panel, "content_panel", app.databinding.ContentPanelBinding::new);
        map(R.layout.stats, "stats", app.databinding.StatsBindingImpl::new);
        map(R.layout.image_layout, "image_layout", app.databinding.ImageLayoutBinding::new);
        map(R.layout.shimmer_size, "shimmer_size", app.databinding.ShimmerSizeBinding::new);
        map(R.layout.fragment_lesson_result_summary, "fragment_lesson_result_summary", app.databinding.LessonSummaryBindingImpl::new);
        map(R.layout.view_leave_review, "view_leave_review", app.databinding.ViewLeaveReviewBinding::new);
        map(R.layout.practice_lesson_item, "practice_lesson_item", app.databinding.PracticeLessonItemBinding::new);
        map(R.layout.practice_lesson_card, "practice_lesson_card", app.databinding.PracticeLessonCardBinding::new);
        map(R.layout.practice_lesson_header, "practice_lesson_header", app.databinding.PracticeLessonHeaderBinding::new);
    }

    /**
     * Returning null for an id that was never registered tells the caller this mapper has no
     * binding for that layout, and it does so without reading the view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        BiFunction<DataBindingComponent, View, ViewDataBinding> binder = BINDERS.get(layoutId);
        if (binder == null) {
            return null;
        }
        // The root's tag must name the same layout as the id. For stats the expected tag is
        // "layout/stats_0". A view with no tag throws RuntimeException, a tag naming any other
        // layout throws IllegalArgumentException showing the tag received, and only a matching tag
        // reaches binder.apply.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (!("layout/" + LAYOUT_NAMES.get(layoutId) + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + LAYOUT_NAMES.get(layoutId) + " is invalid. Received: " + tag);
        }
        return binder.apply(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Only views[0] is checked and bound; any further roots are ignored. A null or empty array
        // yields null instead of throwing.
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }

    /**
     * This is the reverse lookup, a linear scan that rebuilds each candidate tag. For example,
     * "layout/lesson_card_0" returns R.layout.lesson_card. A null tag or a tag that matches no
     * registered name returns 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        for (int i = 0; i < LAYOUT_NAMES.size(); i++) {
            if (("layout/" + LAYOUT_NAMES.valueAt(i) + "_0").equals(tag)) {
                return LAYOUT_NAMES.keyAt(i);
            }
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Every BR id gets null here, so this mapper turns no binding variable id into a name.
        return null;
    }
}
