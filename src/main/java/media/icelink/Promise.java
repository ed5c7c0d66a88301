/*
 * Each fail, then and chain call returns a new promise, joined to this one through DeferredArray's
 * link, so handlers form a pipeline. then and fail run the given handler and pass the same outcome
 * on. chain hands the value to a function that returns another future, and ChainResolveHandler
 * settles the new promise from that future. On rejection, the optional onReject runs before the
 * next promise is rejected, so an error travels down the whole chain.
 */
package media.icelink;

/**
 * Represents a promise.
 */
public class Promise<T> extends DeferredArray<T> {
	 /**
	  * Used by fail: a success passes straight through to next, and only a rejection runs the
	  * handler.
	  */
	 private Future<T> forwardRejection(final Handler2<Exception> onReject, final Promise<T> next) {
		 super.link(next, (T result) -> {
			 next.resolve(result);
		 }, (final Exception ex) -> {
			 if (onReject != null) {
				 onReject.invoke(ex);
			 }
			 next.reject(ex);
		 });
		 return next;
	}

	private Future<T> forwardResolution(final Handler2<T> onResolve, final Handler2<Exception> onReject, final Promise<T> next) {
		super.link(next, (T result) -> {
			if (onResolve != null) {
				onResolve.invoke(result);
			}
			next.resolve(result);
		}, (final Exception ex) -> {
			if (onReject != null) {
				onReject.invoke(ex);
			}
			next.reject(ex);
		});
		return next;
	}

	private <R> Future<R> chainResolve(UnaryFunction<T, Future<R>> resolveFunction, final Handler2<Exception> onReject, final Promise<R> next) {
		// The success path goes to ChainResolveHandler, which settles next only when the returned
		// future settles, not when this promise does.
		super.link(next, new ChainResolveHandler(this, resolveFunction, next), (final Exception ex) -> {
			if (onReject != null) {
				onReject.invoke(ex);
			}
			next.reject(ex);
		});
		return next;
	}

	@Override
	public Future<T> fail(Handler2<Exception> k) {
		Promise<T> next = new Promise<T>();
		this.forwardRejection(k, next);
		return next;
	}

	@Override
	public Future<T> then(Handler2<T> k) {
		return then(k, null);
	}

	@Override
	public Future<T> then(Handler2<T> onResolve, Handler2<Exception> onReject) {
		Promise<T> next = new Promise<T>();
		this.forwardResolution(onResolve, onReject, next);
		return (Future<T>)next;
	}

	@Override
	public <R> Future<R> chain(UnaryFunction<T, Future<R>> resolveFunction) {
		return this.chain(resolveFunction, null);
	}

	@Override
	public <R> Future<R> chain(UnaryFunction<T, Future<R>> resolveFunction, Handler2<Exception> onReject) {
		// Checked when chain is called, so a null function fails right away and not when a value
		// arrives.
		if (resolveFunction == null) {
			throw new RuntimeException(new Exception("Resolve function may not be null."));
		}
		Promise<R> next = new Promise<R>();
		this.chainResolve(resolveFunction, onReject, next);
		return next;
	}
}
