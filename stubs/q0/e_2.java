/*
 * Stand-in for Facebook's CallbackManager (shrunk name q0.e_2), created by q0.e_2.b_2.a(). The
 * Facebook sign-in service can't be had here: this hands an activity result to the callback
 * registered for its request code.
 */
package q0;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class e_2 {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    /** Gives false for a request code that no callback was registered for. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    /** The factory. */
    public static class b_2 {
        public static e_2 a() {
            return new e_2();
        }
    }
}
