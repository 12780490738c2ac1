// Stand-in for androidx.core (an AAR, not on a Maven class path): supplies a value.
package androidx.core.util;

public interface Supplier<T> {
    T get();
}
