package media.icelink;

/**
* Represents a function that accepts three arguments.
*/
public interface TriFunction<T1, T2, T3, R> {
	
	/**
	* Applies the function to the given arguments.
	*/
	public R apply(T1 arg1, T2 arg2, T3 arg3);
	
}
