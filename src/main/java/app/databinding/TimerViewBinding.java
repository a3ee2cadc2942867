/*
 * Stands in for generated code: the binding the data-binding compiler writes for layout timer_view, the
 * learning timer chip that several screens include.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import java.util.Locale;

import app.stream.LearningTime;
import app.stream.LearningTimerState;
import app.stream.LearningTimerStatus;
import kotlin.jvm.functions.Function0;

/**
 * Unlike the bit-flag bindings, one boolean dirty flag covers every variable, so any setter
 * rebinds everything: the click listener, the activated state and the text.
 */
public class TimerViewBinding extends ViewDataBinding {
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView timeText;
    /**
     * Guarded by this binding's monitor. invalidateAll sets it and the start of executeBindings
     * clears it.
     */
    private boolean dirty;
    @Nullable
    private Boolean active;
    @Nullable
    private Function0<?> clickHandler;
    @Nullable
    private LearningTimerStatus timerStatus;
    @Nullable
    private LearningTimerState timerState;
    @Nullable
    private LearningTime learningTime;

    public TimerViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root at 0, the icon at 1 and the time text at 2; no include or id table
        // is passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, null));
    }

    private TimerViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local field ids, so nothing is observed and changes arrive only through the
        // setters.
        super(bindingComponent, root, 0);
        iconView = (ImageView) bindings[1];
        timeText = (TextView) bindings[2];
        root.setTag(null);
        iconView.setTag(null);
        timeText.setTag(null);
        setRootTag(root);
        // Schedules the first pass. With no learning time set yet, that pass hides the time text.
        invalidateAll();
    }

    /** Whether the timer counts on this screen (the lesson) or only shows what is left. */
    @Nullable
    public Boolean getActive() {
        return active;
    }

    /**
     * Each setter stores its value and schedules a full pass. Several setters in a row share the
     * pass, because requestRebind schedules rather than runs.
     */
    public void setActive(@Nullable Boolean active) {
        this.active = active;
        invalidateAll();
    }

    @Nullable
    public Function0<?> getClickHandler() {
        return clickHandler;
    }

    public void setClickHandler(@Nullable Function0<?> clickHandler) {
        this.clickHandler = clickHandler;
        invalidateAll();
    }

    @Nullable
    public LearningTimerStatus getTimerStatus() {
        return timerStatus;
    }

    public void setTimerStatus(@Nullable LearningTimerStatus timerStatus) {
        this.timerStatus = timerStatus;
        invalidateAll();
    }

    @Nullable
    public LearningTimerState getTimerState() {
        return timerState;
    }

    public void setTimerState(@Nullable LearningTimerState timerState) {
        this.timerState = timerState;
        invalidateAll();
    }

    @Nullable
    public LearningTime getLearningTime() {
        return learningTime;
    }

    public void setLearningTime(@Nullable LearningTime learningTime) {
        this.learningTime = learningTime;
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        final Function0<?> handler = clickHandler;
        // A null handler removes the listener. The lambda captures the handler read in this pass,
        // so a new one takes effect only after the next pass.
        getRoot().setOnClickListener(handler == null ? null : view -> handler.invoke());
        // safeUnbox turns a null active into false, so the chip is activated only when active is
        // true and the state is RUNNING.
        getRoot().setActivated(safeUnbox(active) && timerState == LearningTimerState.RUNNING);
        // An unlimited user has no time to count down.
        String text = null;
        if (timerStatus != LearningTimerStatus.UNLIMITED && learningTime != null) {
            long seconds = learningTime.getRemainingSeconds();
            // Example: 125 remaining seconds give 2:05, and 3725 give 62:05, since minutes are not
            // split into hours. Locale.ROOT keeps the digits independent of the device locale.
            text = String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        }
        TextViewBindingAdapter.setText(timeText, text);
        // A null text, from an UNLIMITED status or a missing learning time, hides the view.
        timeText.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because this binding registers no observables.
        return false;
    }
}
