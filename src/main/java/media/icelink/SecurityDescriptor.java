/*
 * Converts a security descriptor to and from ASN.1 in one of three shapes. The first is a bare
 * long array held in extraKeys. The second is a DER sequence of spec id, key info, cipher info,
 * auth info, epoch and an optional nonce. The third is an empty attribute. fromAsn1 tries the long
 * array first, then the sequence, and falls back to an empty descriptor. toAsn1 picks the shape by
 * checking extraKeys, then cipherInfo.
 */
package media.icelink;

class SecurityDescriptor {
	
	private long epoch;
	public long getEpoch() { return this.epoch; }
	public void setEpoch(long value) { this.epoch = value; }
	
	/**
	 * Defaults to an empty NullableLong rather than null, which lets toAsn1 call hasValue
	 * directly; setNonce(null) would make that call throw.
	 */
	private NullableLong nonce = new NullableLong(null);
	public NullableLong getNonce() { return this.nonce; }
	public void setNonce(NullableLong value) { this.nonce = value; }
	
	private Int64ArrayValue keyInfo;
	public Int64ArrayValue getKeyInfo() { return this.keyInfo; }
	public void setKeyInfo(Int64ArrayValue value) { this.keyInfo = value; }
	
	private ValueTriple cipherInfo;
	public ValueTriple getCipherInfo() { return this.cipherInfo; }
	public void setCipherInfo(ValueTriple value) { this.cipherInfo = value; }
	
	private ConnectionAddress authInfo;
	public ConnectionAddress getAuthInfo() { return this.authInfo; }
	public void setAuthInfo(ConnectionAddress value) { this.authInfo = value; }

	private long[] extraKeys;
	public long[] getExtraKeys() { return this.extraKeys; }
	public void setExtraKeys(long[] value) { this.extraKeys = value; }
	
	public SecurityDescriptor() {

	}
	public SecurityDescriptor(Int64ArrayValue keyInfo, ValueTriple cipherInfo, ConnectionAddress authInfo, long epoch) {

		this.setKeyInfo(keyInfo);
		this.setCipherInfo(cipherInfo);
		this.setAuthInfo(authInfo);
		this.setEpoch(epoch);
	}
	public SecurityDescriptor(long[] fourcc) {

		this.setExtraKeys(fourcc);
	}
	public static SecurityDescriptor fromAsn1(Asn1Element securityDescriptorElement) {
		Asn1LongArray keyArray = Asn1Utils.tryCast(securityDescriptorElement, Asn1LongArray.class);
		if(keyArray != null) {
			return new SecurityDescriptor(keyArray.getValues());
		}

		
		DerSequence securityDescriptorSequence = Asn1Utils.tryCast(securityDescriptorElement, DerSequence.class);
		if(securityDescriptorSequence != null) {
			// Fewer than five children, or a spec id other than 1, returns null rather than an
			// empty descriptor, so callers must handle null too. The first and fifth children are
			// cast to IntegerValue and throw ClassCastException if they have another type.
			if(ArrayLengths.objectArrayLength(securityDescriptorSequence.getChildren()) < 5) {
				return null;
			}

			// spec id
			long specId = ((IntegerValue)securityDescriptorSequence.getChildren()[0]).getValue8();
			if(specId != 1) {
				return null;
			}

			// key info
			Int64ArrayValue keyInfo = Int64ArrayValue.parse(securityDescriptorSequence.getChildren()[1]);

			// cipher info
			ValueTriple cipherInfo = ValueTriple.parse(securityDescriptorSequence.getChildren()[2]);

			// auth info
			ConnectionAddress authInfo = ConnectionAddress.fromAttribute(securityDescriptorSequence.getChildren()[3]);

			// epoch
			long epoch = ((IntegerValue)securityDescriptorSequence.getChildren()[4]).getValue8();

			// create crypto info
			SecurityDescriptor securityDescriptor = new SecurityDescriptor(keyInfo, cipherInfo, authInfo, epoch);

			// nonce
			if(ArrayLengths.objectArrayLength(securityDescriptorSequence.getChildren()) > 5) {
				// A sixth child is read as the nonce, and any children beyond it are ignored. For
				// example, six children yield a descriptor with the nonce set, while five leave it
				// empty.
				securityDescriptor.setNonce(new NullableLong(((IntegerValue)securityDescriptorSequence.getChildren()[5]).getValue8()));
			}

			return securityDescriptor;
		}

		// Any other element type yields a descriptor with every field unset, which toAsn1 encodes
		// back as an EmptyAttribute.
		return new SecurityDescriptor();
	}
	public Asn1Element toAsn1() {
		// extraKeys takes precedence: a descriptor holding both extra keys and cipher info encodes
		// only the array.
		if(this.getExtraKeys() != null) {
			return new Asn1LongArray(this.getExtraKeys());
		}
		else if(this.getCipherInfo() != null) {
			java.util.ArrayList<Asn1Element> children = new java.util.ArrayList<Asn1Element>();			

			// spec Id
			children.add(new IntegerValue(1L));

			// key info
			children.add(this.getKeyInfo().toContainer());

			// cipher info
			children.add(this.getCipherInfo().encode());

			// auth info
			children.add(this.getAuthInfo().toPayload());

			// epoch
			children.add(new IntegerValue(this.getEpoch()));

			// nonce
			if(this.getNonce().hasValue()) {
				// The nonce is appended last so that fromAsn1 finds it at index 5.
				children.add(new IntegerValue(this.getNonce().getValue()));
			}

			// The child order matches the indices that fromAsn1 reads.
			return new DerSequence(children.toArray(new Asn1Element[0]));
		}
		else {
			return new EmptyAttribute();
		}
	}	
}
