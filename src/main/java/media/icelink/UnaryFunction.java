package media.icelink;

/**
 * Represents a method that takes one argument and returns an object.
 * 
 *
 * @param <T> Parameter type.
 * @param <R> Result type.
 */
public interface UnaryFunction<T, R> {
	
	/**
	 * Invokes the function to calculate a value.
	 * @param arg Function argument.
	 * @return Function result.
	 */
	R invoke(T arg);
}
