/*
 * Generic callback contract: handle consumes a T, and destroy takes nothing.
 */
package media.icelink;

/**
 * Handler
 */
public interface DispatchHandler<T> {

	public void handle(T t);

    public void destroy();

}
