/*
 * Static entry points into native code; the private constructor blocks instances. new_ builds a
 * TTClient from connection details and a Callback, and proxyCallback presents a native-side refnum
 * as a Callback whose handlers run natively.
 */
package torvavan;

import go.Seq;

public abstract class Torvavan
{
  static
  {
    // Seq is initialized before _init makes its native call.
    Seq.touch();
    _init();
  }

  private Torvavan()
  { }

  private static final class proxyCallback implements Seq.Proxy, Callback
  {
    private final int refnum;

    @Override
    public final int incRefnum()
    {
      Seq.incGoRef(this.refnum, this);
      return this.refnum;
    }

    proxyCallback(int refnum)
    {
      this.refnum = refnum;
      Seq.trackGoRef(refnum, this);
    }

    @Override
    public native long onCallback(long id, String name, byte[] data);

    @Override
    public native long onMessage(long id, String name, byte[] data);

    @Override
    public native long onPush(long id, String name, byte[] data);
  }

  public static final String Error = "error";

  private static native void _init();

  public static native TTClient new_(String host, String appId, String appKey, String userId, String token, String deviceId, Callback callback);

  // Empty on purpose: calling it forces the static initializer to run
  public static void touch()
  { }
}
