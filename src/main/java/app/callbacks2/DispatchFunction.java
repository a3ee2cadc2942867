package app.callbacks2;

import navigation.RouteController;
import navigation.RouteEntry;

import android.view.View;

import com.belriria.student.feature.billing.parent.ShopActivityStartDestination;
import com.belriria.student.feature.classroom.join.ClassroomJoinFragment;
import com.belriria.student.feature.classroom.parent.ClassroomActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import loading.ResourceLoader;

import shop.ShopNavigation;

/**
 * Zero-argument callback whose kind selects the action and how target is cast. Side-effect-only
 * branches return Unit.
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
        switch (this.kind) {
            case 0:
                ShopNavigation.openShop((ClassroomActivity) this.target, ShopActivityStartDestination.Shop.INSTANCE, null, null, 6);
                return Unit.INSTANCE;
            case 1:
                // Kinds 1–3 build and return a value on every call, with no caching here.
                return RouteEntry.createArguments((RouteEntry) this.target);
            case 2:
                return RouteController.createGraph((RouteController) this.target);
            case 3:
                return ResourceLoader.load((ResourceLoader) this.target);
            case 4:
                // Returns a fresh iterator on each call, so every caller starts from the first
                // element.
                return ((Iterable) this.target).iterator();
            case 5:
                ((View) this.target).setAlpha(1.0f);
                return Unit.INSTANCE;
            default:
                ((ClassroomJoinFragment) this.target).getViewModel().onCloseRequested();
                return Unit.INSTANCE;
        }
    }
}
