/*
 * Runs the resolve function on a resolved value, then waits on the future it returns and settles
 * the next promise from that future's outcome through a success handler and a failure handler.
 */
package media.icelink;

class ChainResolveHandler implements Handler2 {
	final UnaryFunction resolveFunction;
	final Promise next;

	ChainResolveHandler(Promise source, UnaryFunction resolveFunction, Promise next) {
		this.resolveFunction = resolveFunction;
		this.next = next;
	}
	@Override
	public void invoke(Object value) {
		Future future = (Future)resolveFunction.invoke(value);
		// A null future is only logged, and nothing is passed on to the next promise.
		if (future == null) {
			Log.error("Resolve function may not return null.");
		} else {
			future.then(new ChainSuccessHandler(this), new ChainFailureHandler(this));
		}
	}
}
