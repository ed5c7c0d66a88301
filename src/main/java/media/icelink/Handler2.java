/*
 * Callback that receives one value of type T and returns nothing.
 */
package media.icelink;

public interface Handler2<T>
{
    public void invoke(T arg0);
}
