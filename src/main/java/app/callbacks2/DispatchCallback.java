package app.callbacks2;

import components.ComponentCreator;
import components.ComponentSource;
import components.QualifiedKey;

import media.PlayerContract;

import events.EventQueue;

import work.TaskSupplier;

import playback.ListenerRegistry;
import playback.PlayerEngine;

import androidx.appcompat.widget.Toolbar;
import androidx.credentials.playservices.HiddenActivity;

import callback.ValueListener;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.messaging.M_2;
import com.belriria.student.feature.billing.sales.SalesFragment;
import com.belriria.student.feature.classroom.parent.ClassroomActivity;
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity;

import java.util.List;

import kotlin.jvm.functions.Function1;

import tracks.TrackObserver;

/**
 * One listener object serving many callback interfaces. The constructor's kind picks the branch in
 * methods that switch on it, and target is cast to whatever type that branch expects. A
 * kind/target pair that doesn't match fails with ClassCastException when the callback fires.
 */
public final class DispatchCallback implements com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy, Continuation, ListenerRegistry.Notification, EventQueue.Action, OnSuccessListener, ValueListener, ComponentCreator, OnCompleteListener, Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final Object target;

    public DispatchCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Ignores kind and always treats target as a ClassroomActivity.
     */
    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        ClassroomActivity.configureTab((ClassroomActivity) this.target, tab, position);
    }

    /**
     * Returning true consumes the click. Returning false lets the toolbar offer the item
     * elsewhere.
     */
    @Override // androidx.appcompat.widget.Toolbar.OnMenuItemClickListener
    public final boolean onMenuItemClick(android.view.MenuItem item) {
        boolean handled = true;
        switch (this.kind) {
            case 10:
                LessonActivity lessonActivity = (LessonActivity) this.target;
                int noValue = LessonActivity.NO_VALUE;
                // Kind 10 handles only this one item id. Every other item is reported as
                // unhandled.
                if (item.getItemId() == 2131362539) {
                    lessonActivity.getViewModel().reportLesson();
                } else {
                    handled = false;
                }
                return handled;
            // Every kind except 10 treats target as a SalesFragment and consumes any item,
            // whatever its id.
            default:
                ((SalesFragment) this.target).getViewModel().onCloseClicked();
                return true;
        }
    }

    @Override // components.ComponentCreator
    public final Object create(ComponentSource source) {
        return FirebaseMessagingRegistrar.a((QualifiedKey) this.target, source);
    }

    /**
     * Kind 3 pushes the engine's current state to each listener. Other kinds only dereference obj,
     * so a null entry throws NullPointerException.
     */
    @Override // playback.ListenerRegistry.Notification, events.EventQueue.Action
    public final void invoke(Object obj) {
        switch (this.kind) {
            case 3:
                ((PlayerContract.Listener) obj).onStateChanged(PlayerEngine.stateOf(((PlayerEngine.Callbacks) this.target).this$0));
                return;
            default:
                ((TrackObserver) obj).getClass();
                return;
        }
    }

    /**
     * Fires on success, failure and cancellation alike, and never reads the task's result.
     */
    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        ((M_2.a_2) this.target).b();
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            default:
                ((Function1) this.target).invoke(obj);
                return;
            // Both wrap a Kotlin function; kind 5 is credentials' HiddenActivity's.
            case 5:
                Function1 handler = (Function1) this.target;
                int initialized = HiddenActivity.c;
                handler.invoke(obj);
                return;
        }
    }

    /**
     * Only the list is kept, and kind is always 4.
     */
    public DispatchCallback(TrackObserver.Batch batch, List list) {
        this.kind = 4;
        this.target = list;
    }

    /**
     * The finished task is not inspected. The supplier's result must be a Task or the cast throws.
     */
    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        return (Task) ((TaskSupplier) this.target).call();
    }
}
