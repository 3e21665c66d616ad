/*
 * Stand-in for Flutter's MethodChannel (shrunk name k3.k_2): a named channel on the host's
 * messenger (k3.c) whose handler gets the Dart side's calls and answers through a result.
 */
package k3;

public class k_2 {
    private final k3.c messenger;
    private final String name;

    public k_2(k3.c messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the handler of this channel's calls. */
    public void e(c handler) {
        messenger.setHandler(name, handler);
    }

    /** The handler of a channel's calls. */
    public interface c {
        void onMethodCall(j_2 call, d result);
    }

    /** The answer to one call. */
    public interface d {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
