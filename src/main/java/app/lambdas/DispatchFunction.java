package app.lambdas;

import timing.TaskScheduler;

import android.content.Context;

import androidx.lifecycle.SavedStateHandlesLazies;
import androidx.lifecycle.ViewModelStoreOwner;

import modules.AppModule;
import modules.DataModule;
import modules.NetworkModule;
import modules.StorageModule;

import com.belriria.student.R;
import com.belriria.student.architecture.BelririaApplication;
import com.belriria.student.feature.dashboard.learning.lesson.user_progress.UserProgressSummaryFragment;
import com.belriria.student.feature.parent_gate.BravoFenDialogFragment;

import injection.ApplicationComponent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import media.SessionController;

import settings.SettingsStore;

import storage.PreferenceFiles;

import tracking.EventTracker;

/**
 * Zero-argument callback: kind picks the action and the cast applied to target.
 */
public final class DispatchFunction implements Function0 {
    public final int kind;
    public final Object target;

    public DispatchFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((UserProgressSummaryFragment) target).requireView().findViewById(R.id.user_progress_stats).setAlpha(1.0f);
                return Unit.INSTANCE;
            case 1:
                // Kinds 1–3, 5 and 7 return a newly built value on each call, with no caching
                // here.
                return SettingsStore.createPreferences((SettingsStore) target);
            case 2:
                return EventTracker.createSession((EventTracker) target);
            case 3:
                return TaskScheduler.createQueue((TaskScheduler) target);
            case 4:
                // Builds a full ApplicationComponent with fresh modules on every call. Callers
                // must keep the result, or each call yields a separate graph.
                BelririaApplication belririaApplication = (BelririaApplication) target;
                return new ApplicationComponent(new AppModule(), new DataModule(), new NetworkModule(), new StorageModule(), belririaApplication);
            case 5:
                return SavedStateHandlesLazies.c((ViewModelStoreOwner) target);
            case 6:
                // The file name is fixed. Every caller with the same Context gets the same
                // preferences file.
                return PreferenceFiles.fileFor((Context) target, "default");
            case 7:
                return SessionController.connect((SessionController) target);
            // Any kind above 7 confirms the parent gate.
            default:
                ((BravoFenDialogFragment) target).getViewModel().onContinueClicked();
                return Unit.INSTANCE;
        }
    }
}
