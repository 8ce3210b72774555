// Stand-in for go.Seq, gomobile's Java side of the Go library (libgojni cannot be had): plain Java, no native library.
package go;

import java.util.HashMap;
import java.util.Map;

public class Seq {

    // Objects handed to or from the Go side, by refnum, so they stay reachable while in use.
    private static final Map<Integer, GoObject> refs = new HashMap<>();

    private Seq() {
    }

    // Empty on purpose: calling it runs this class's static initializer.
    public static void touch() {
    }

    public static synchronized void incGoRef(int refnum, GoObject obj) {
        refs.put(refnum, obj);
    }

    public static synchronized void trackGoRef(int refnum, GoObject obj) {
        refs.put(refnum, obj);
    }

    public interface GoObject {
        int incRefnum();
    }

    public interface Proxy extends GoObject {
    }
}
