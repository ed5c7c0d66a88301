/*
 * Passes the value of a chained future on to the owner's next promise as its resolution.
 */
package media.icelink;

class ChainSuccessHandler implements Handler2 {
	final ChainResolveHandler owner;

	ChainSuccessHandler(ChainResolveHandler owner) {
		this.owner = owner;
	}
	@Override
	public void invoke(Object value) {
		this.owner.next.resolve(value);
	}
}
