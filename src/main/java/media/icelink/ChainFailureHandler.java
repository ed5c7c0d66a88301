/*
 * Passes a failure from a chained future on to the owner's next promise as its rejection.
 */
package media.icelink;

class ChainFailureHandler implements Handler2<Exception> {
	final ChainResolveHandler owner;

	ChainFailureHandler(ChainResolveHandler owner) {
		this.owner = owner;
	}
	@Override
	public void invoke(Exception ex) {
		this.owner.next.reject(ex);
	}
}
