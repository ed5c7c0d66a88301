/*
 * The constructor forwards its flag to a, and both a and b have empty bodies.
 */
package media.icelink;

public class p3
{
    public p3 (
        boolean enabled) {
        a(enabled);
    }

    private void a (
        boolean enabled) {
    }

    public void b (
        int level) {
    }
}
