package torvavan;

/**
 * Passed to Torvavan.new_; each handler returns a long to native code.
 */
public abstract interface Callback
{
  public abstract long onCallback(long id, String name, byte[] data);
  
  public abstract long onMessage(long id, String name, byte[] data);
  
  public abstract long onPush(long id, String name, byte[] data);
}
