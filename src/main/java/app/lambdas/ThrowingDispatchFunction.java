package app.lambdas;

import androidx.constraintlayout.widget.ConstraintLayout;

import cache.DiskCache;

import com.appsflyer.internal.AFc1eSDK;
import com.belriria.student.R;
import com.belriria.student.feature.dashboard.learning.exercise.word_puzzle.ZalroVoFragment;
import com.belriria.student.feature.dashboard.learning.lesson.user_progress.UserProgressSummaryFragment;
import com.belriria.student.model.learning.lesson.ExerciseLesson;

import java.util.concurrent.Callable;

import app.dashboard.lessonsummary.LessonResultSummaryViewModel;
import app.dashboard.lessonsummary.LessonResultSummaryAction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Like the other dispatch functions, but some branches can throw checked exceptions.
 */
public final class ThrowingDispatchFunction implements Function0 {
    public final int kind;
    public final Object target;

    public ThrowingDispatchFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The try covers every branch, so a checked exception from case 2's call() reaches the
        // caller unwrapped.
        try {
            switch (kind) {
                case 0:
                    ((UserProgressSummaryFragment) target).requireView().findViewById(R.id.user_progress_header).setAlpha(1.0f);
                    return Unit.INSTANCE;
                case 1:
                    ConstraintLayout constraintLayout = (ConstraintLayout) target;
                    constraintLayout.setAlpha(0.0f);
                    // 8 is View.GONE. The view is hidden and takes no layout space.
                    constraintLayout.setVisibility(8);
                    // Stops any running animation so it can't change alpha or visibility again
                    // after hiding.
                    constraintLayout.clearAnimation();
                    return Unit.INSTANCE;
                case 2:
                    return ((Callable) target).call();
                case 3:
                    return ExerciseLesson.createExercises((ExerciseLesson) target);
                case 4:
                    return AFc1eSDK.a((AFc1eSDK) target);
                case 5:
                    return ZalroVoFragment.createAdapter((ZalroVoFragment) target);
                case 6:
                    return DiskCache.open((DiskCache) target);
                default:
                    ((LessonResultSummaryViewModel) target).getActionEvents().send(LessonResultSummaryAction.Continue.INSTANCE);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws. The throw keyword only satisfies the compiler's need for
            // a return or throw here.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. from Callable.call()) unchanged, without wrapping them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
