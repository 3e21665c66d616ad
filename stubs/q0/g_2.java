/*
 * Stand-in for Facebook's FacebookCallback (shrunk name q0.g_2): the outcome of a sign-in.
 */
package q0;

public interface g_2<T> {
    void onSuccess(T result);

    void onCancel();

    void a(j_2 error);
}
