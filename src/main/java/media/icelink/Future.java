package media.icelink;

/**
 * The result of an operation that completes later: handlers run when it is resolved with a value
 * or rejected with an exception.
 */
public interface Future<T> {

    Future<T> then(Handler2<T> onResolve);

    Future<T> then(Handler2<T> onResolve, Handler2<Exception> onReject);

    Future<T> fail(Handler2<Exception> onReject);

    <R> Future<R> chain(UnaryFunction<T, Future<R>> resolveFunction);

    <R> Future<R> chain(UnaryFunction<T, Future<R>> resolveFunction, Handler2<Exception> onReject);
}
