// Stand-in for androidx.core.util.Pair (an AAR, not on a Maven class path): the two public
// fields and the constructor that the code calls.
package androidx.core.util;

/**
 * Unlike androidx's Pair, it has no equals or hashCode, so two pairs holding equal values are not
 * equal.
 */
public class Pair<F, S> {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
