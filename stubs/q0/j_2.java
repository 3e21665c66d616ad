/*
 * Stand-in for Facebook's FacebookException (shrunk name q0.j_2): a failed sign-in.
 */
package q0;

public class j_2 extends RuntimeException {
    public j_2(String message) {
        super(message);
    }
}
