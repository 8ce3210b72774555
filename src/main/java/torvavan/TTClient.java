/*
 * Wraps a native client object, identified by an integer refnum, as a Java proxy. The public
 * constructor asks native __New for a new refnum, and the package constructor wraps one that
 * already exists; both register with Seq. Each instance method is a native call for auth, signing,
 * encryption or messaging that returns a String.
 */
package torvavan;

import go.Seq;

import java.util.Arrays;

public final class TTClient implements Seq.Proxy
{
  static
  {
    // Runs Torvavan's static initializer before any native method here is used.
    Torvavan.touch();
  }

  private final int refnum;

  @Override
  public final int incRefnum()
  {
    // Raises the native reference count before handing the refnum out.
    Seq.incGoRef(this.refnum, this);
    return this.refnum;
  }

  TTClient(int refnum)
  {
    this.refnum = refnum;
    // Ties the native object's lifetime to this Java proxy.
    Seq.trackGoRef(refnum, this);
  }

  public TTClient()
  {
    this.refnum = __New();
    Seq.trackGoRef(this.refnum, this);
  }

  @Override
  public boolean equals(Object o)
  {
    if (o == null || !(o instanceof TTClient))
    {
      return false;
    }
    TTClient that = (TTClient) o;
    return true;
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(new Object[]
    { });
  }

  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    b.append("TTClient").append("{");
    return b.append("}").toString();
  }

  private static native int __New();

  public native String auth(String token);

  public native boolean checkSign(String data, String sign);

  public native String doDecrypt(String data);

  public native String doEncrypt(String data, String key);

  public native String doSign(String data, String key);

  public native String sendMessage(long id, String topic, byte[] payload);

  public native String sendReceipt(String id, byte[] payload);

  public native String sendSetAlias(String alias);
}
