package torvavan;

/**
 * Passed to Torvavan.new_; each handler returns a long to native code.
 */
public interface Callback
{
  public long onCallback(long id, String name, byte[] data);
  
  public long onMessage(long id, String name, byte[] data);
  
  public long onPush(long id, String name, byte[] data);
}
