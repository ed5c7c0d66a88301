package media.icelink;

import java.util.ArrayList;

/**
 * The settling part of a promise: it is resolved or rejected once, and each linked pair of
 * handlers runs once it is settled (at once if it already is).
 */
public abstract class DeferredArray<T> implements Future<T> {

    private final Object lock = new Object();
    private PromiseState state = PromiseState.Pending;
    private T result;
    private Exception exception;
    private final ArrayList<Handler2<T>> resolveHandlers = new ArrayList<Handler2<T>>();
    private final ArrayList<Handler2<Exception>> rejectHandlers = new ArrayList<Handler2<Exception>>();

    public PromiseState getState() {
        synchronized (lock) {
            return this.state;
        }
    }

    /**
     * Resolves this promise with the given value.
     *
     * @return Whether this call settled it (false if it was already settled).
     */
    public boolean resolve(T value) {
        ArrayList<Handler2<T>> handlers;
        synchronized (lock) {
            if (this.state != PromiseState.Pending) {
                return false;
            }
            this.state = PromiseState.Resolved;
            this.result = value;
            handlers = new ArrayList<Handler2<T>>(resolveHandlers);
            resolveHandlers.clear();
            rejectHandlers.clear();
        }
        for (Handler2<T> handler : handlers) {
            handler.invoke(value);
        }
        return true;
    }

    /**
     * Rejects this promise with the given exception.
     *
     * @return Whether this call settled it (false if it was already settled).
     */
    public boolean reject(Exception exception) {
        ArrayList<Handler2<Exception>> handlers;
        synchronized (lock) {
            if (this.state != PromiseState.Pending) {
                return false;
            }
            this.state = PromiseState.Rejected;
            this.exception = exception;
            handlers = new ArrayList<Handler2<Exception>>(rejectHandlers);
            resolveHandlers.clear();
            rejectHandlers.clear();
        }
        for (Handler2<Exception> handler : handlers) {
            handler.invoke(exception);
        }
        return true;
    }

    /**
     * Runs onResolve or onReject once this promise is settled; next is the promise that they settle.
     */
    protected void link(DeferredArray<?> next, Handler2<T> onResolve, Handler2<Exception> onReject) {
        PromiseState settled;
        synchronized (lock) {
            settled = this.state;
            if (settled == PromiseState.Pending) {
                resolveHandlers.add(onResolve);
                rejectHandlers.add(onReject);
                return;
            }
        }
        if (settled == PromiseState.Resolved) {
            onResolve.invoke(this.result);
        } else {
            onReject.invoke(this.exception);
        }
    }
}
