package app.lambdas;

import navigation.RouteController;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.skydoves.balloon.Balloon;
import com.belriria.student.feature.dashboard.learning.lesson.LessonActivity;
import com.belriria.student.feature.dashboard.learning.lesson.user_progress.UserProgressSummaryFragment;
import com.belriria.student.feature.parent_gate.BravoFenDialogFragment;
import com.belriria.student.feature.web_view.WebViewActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import restore.RestorableOwner;
import restore.RestoreObserver;

import settings.SettingsStore;

import state.ViewState;

import storage.DataFiles;

import streak.StreakNavigator;

import text.Strings;

import timing.TaskScheduler;

/**
 * Zero-argument callback: kind picks the action and the cast applied to target.
 */
public final class DispatchFunction2 implements Function0 {
    public final int kind;
    public final Object target;

    public DispatchFunction2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((UserProgressSummaryFragment) target).getBinding().footerView.setAlpha(1.0f);
                return Unit.INSTANCE;
            case 1:
                return RouteController.createInflater((RouteController) target);
            case 2:
                WebViewActivity webViewActivity = (WebViewActivity) target;
                int webViewNoValue = WebViewActivity.NO_VALUE;
                return Strings.join("https://", webViewActivity.getResources().getString(2132017241));
            case 3:
                return SettingsStore.createDefaults((SettingsStore) target);
            case 4:
                return TaskScheduler.createTimer((TaskScheduler) target);
            case 5:
                // The wrapped function's result must be a ViewState, or the cast throws.
                return (ViewState) ((Function0) target).invoke();
            case 6:
                // The file name is fixed, so every call with the same Context points to the same
                // file.
                return DataFiles.fileFor((Context) target, "app-settings.json");
            case 7:
                return Balloon.h((Balloon) target);
            case 8:
                RestorableOwner owner = (RestorableOwner) target;
                // Each call registers one more observer. Invoking this twice leaves two observers
                // on the lifecycle.
                owner.getLifecycle().a(new RestoreObserver(owner));
                return Unit.INSTANCE;
            case 9:
                LessonActivity lessonActivity = (LessonActivity) target;
                int lessonNoValue = LessonActivity.NO_VALUE;
                // Looks up whatever fragment currently sits in this container.
                Fragment fragment = lessonActivity.getSupportFragmentManager().T(2131362376);
                if (fragment != null) {
                    return StreakNavigator.from(fragment);
                }
                // With no fragment in the container the result is null, and callers must handle
                // that.
                return null;
            default:
                ((BravoFenDialogFragment) target).getViewModel().onCancelled();
                return Unit.INSTANCE;
        }
    }
}
