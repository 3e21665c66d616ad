/*
 * Stand-in for Flutter's EventChannel (shrunk name k3.d): a named channel on the host's messenger
 * (k3.c) whose stream handler the Dart side listens to.
 */
package k3;

public class d {
    private final c messenger;
    private final String name;

    public d(c messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Registers the stream handler of this channel. */
    public void d(d_2 handler) {
        messenger.setHandler(name, handler);
    }

    /** The stream handler: b on listen, a on cancel. */
    public interface d_2 {
        void b(Object arguments, b_2 events);

        void a(Object arguments);
    }

    /** The event sink. */
    public interface b_2 {
    }
}
