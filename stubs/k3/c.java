/*
 * Stand-in for the Flutter engine's binary messenger (shrunk name k3.c). The Flutter engine is the
 * host that carries the Dart side's calls and can't run here: this keeps each channel's handler
 * under the channel's name and hands a call from the host to the method channel of that name.
 */
package k3;

import java.util.HashMap;
import java.util.Map;

public class c {
    private final Map<String, Object> handlers = new HashMap<>();

    void setHandler(String channel, Object handler) {
        handlers.put(channel, handler);
    }

    /** The host's side: delivers a Dart call to the channel's handler; none answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, k_2.d result) {
        Object handler = handlers.get(channel);
        if (handler instanceof k_2.c) {
            ((k_2.c) handler).onMethodCall(new j_2(method, arguments), result);
        } else {
            // Event channels land here too: unlike Flutter, listen and cancel calls never reach
            // their stream handler.
            result.notImplemented();
        }
    }
}
