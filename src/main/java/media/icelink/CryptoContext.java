/*
 * Holds the encryption and decryption parameters, a flags byte and the owning association state
 * for one crypto context. The parameters stay null when it is built with the owner-only
 * constructor.
 */
package media.icelink;

class CryptoContext
{
	/**
	 * <p>
	 * Encryption/Decryption Parameters
	 * </p>
	 **/
	private DataBuffer2 parameters;

	public DataBuffer2 getParameters()
	{
		return this.parameters;
	}

	public void setParameters(DataBuffer2 value)
	{
		this.parameters = value;
	}

	/**
	 * <p>
	 * Parent Association State
	 * </p>
	 **/
	private AssociationState owner;

	public AssociationState getOwner()
	{
		return this.owner;
	}

	/**
	 * Protected, so only the package and subclasses can change the owner after construction.
	 */
	protected void setOwner(AssociationState value)
	{
		this.owner = value;
	}

	/**
	 * <p>
	 * Flags
	 * </p>
	 **/
	private byte flags;

	public byte getFlags()
	{
		return this.flags;
	}

	public void setFlags(byte value)
	{
		this.flags = value;
	}

	public CryptoContext(DataBuffer2 parameters, AssociationState owner)
	{
		this.setParameters(parameters);
		this.setOwner(owner);
	}

	public CryptoContext(AssociationState owner)
		{ this(null, owner); }
}
