/*
 * Stand-in for Flutter's MethodCall (shrunk name k3.j_2): the method's name (a) and its
 * arguments (b).
 */
package k3;

public class j_2 {
    public final String a;
    public final Object b;

    public j_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
