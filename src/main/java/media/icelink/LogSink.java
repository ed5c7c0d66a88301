/*
 * Base class whose log method drops messages unless a subclass overrides it.
 */
package media.icelink;

public abstract class LogSink
{
  protected LogSink()
  {

  }

  public void log(String message)
  {

  }
}
