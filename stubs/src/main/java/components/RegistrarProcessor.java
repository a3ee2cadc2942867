/*
 * Stands in for firebase-components' ComponentRegistrarProcessor (not in the build), which SwitchCallback
 * implements.
 */
package components;

import com.google.firebase.components.ComponentRegistrar;
import java.util.List;

public interface RegistrarProcessor {
    List<?> processRegistrar(ComponentRegistrar registrar);
}
