/*
 * Stand-in for media.SessionController, an R8-renamed library class that no served package names (glue.md:
 * unidentified), of which DispatchFunction kind 7 runs the lazy-property initialiser connect. Only that.
 */
package media;

public abstract class SessionController {
    public abstract Object connect();

    public static Object connect(SessionController controller) {
        return controller.connect();
    }
}
