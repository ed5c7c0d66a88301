/*
 * Parses and serializes an SCTP INIT ACK chunk: a fixed 20-byte header of tags, stream counts and
 * advertised window, followed by parameters. parse walks the parameters with
 * SctpParameter.parseParameter and dispatches on each one's flags to fill the cookie, address
 * parameters, types, extensions and feature toggles. One parameter carries a list of chunk type
 * bytes that applyRemoteAbilities turns into toggles. toBytes writes the layout back and adds the
 * length field last. bytesRead reports 0 on any failure, otherwise the bytes consumed.
 */
package media.icelink;

import java.util.ArrayList;

class SctpInitAckChunk extends ToggleableBase
{

	/**
	 * Builds an INIT ACK chunk whose type comes from ByteCodes. parse passes null for the
	 * cookie, extensions and supported types, then fills them in as parameters arrive.
	 */
	public SctpInitAckChunk(long verificationTag, long initiateTag, int inboundStreams, int outboundStreams, long advertisedWindow, StateCookieParameter stateCookie, HostNameAddressParameter supportedExtensions, UnrecognizedParameterChunk supportedTypes)
	{
		super.setEnabled(false);
		super.setType(ByteCodes.getInitAck());
		this.setVerificationTag(verificationTag);
		this.setInitiateTag(initiateTag);
		this.setInboundStreams(inboundStreams);
		this.setOutboundStreams(outboundStreams);
		this.setAdvertisedWindow(advertisedWindow);
		this.setStateCookie(stateCookie);
		this.setSupportedExtensions(supportedExtensions);
		this.setSupportedTypes(supportedTypes);
		super.setComplete(false);
	}

	public static SctpInitAckChunk parse(byte[] rawData, IntWriter bytesRead)
	{
		try
		{
			Log.debug("SCTP manager received INIT_ACK chunk from the other party");
			// Header fields sit at fixed offsets: length at 2, verification tag at 4, initiate tag
			// at 8, stream counts at 12 and 14, and window at 16. The length also bounds the
			// parameter loop.
			int length = BitSerializer.readUInt16(rawData, 2, false);
			long verificationTag = BitSerializer.readUInt32(rawData, 4, false);
			long initiateTag = BitSerializer.readUInt32(rawData, 8, false);
			int inboundStreams = BitSerializer.readUInt16(rawData, 12, false);
			int outboundStreams = BitSerializer.readUInt16(rawData, 14, false);
			long advertisedWindow = BitSerializer.readUInt32(rawData, 16, false);

			ArrayList<SupportedExtensionsChunk> unhandledParams = new ArrayList<SupportedExtensionsChunk>();
			boolean isAtError = false;
			SctpInitAckChunk sctpInitAckChunk = new SctpInitAckChunk(verificationTag, initiateTag, inboundStreams, outboundStreams, advertisedWindow, null, null, null);
			// parameters follow the fixed 20-byte header
			int index = 20;
			// Each pass parses one parameter at index and advances by the size parseParameter
			// reports through bytesRead. That writer is the per-parameter step here and the total
			// result at the end.
			while (index < length)
			{
				SctpParameter parameter = SctpParameter.parseParameter(rawData, index, bytesRead);
				if (parameter != null)
				{
					boolean handled = false;
					// Once isAtError is set, every later parameter fails these checks, even one
					// with a known flag, and is treated as unhandled.
					if (parameter.getFlags() == 7 && isAtError == false)
					{
						handled = true;
						sctpInitAckChunk.setStateCookie((StateCookieParameter)(parameter));
					}
					else if (parameter.getFlags() == 5 && isAtError == false)
					{
						handled = true;
						// Flag 5 parameters accumulate: the array is copied into one a slot longer
						// and the new parameter goes last. For example, two earlier entries give a
						// length-3 array with this one at index 2, and the first gets a length-1
						// array.
						IPv4ChunkParameter[] newParams = new IPv4ChunkParameter[1];
						if (sctpInitAckChunk.getChunkParameters() != null)
						{
							newParams = new IPv4ChunkParameter[ArrayLengths.objectArrayLength(sctpInitAckChunk.getChunkParameters()) + 1];
							for (int i = 0; i < ArrayLengths.objectArrayLength(sctpInitAckChunk.getChunkParameters()); i++)
							{
								newParams[i] = sctpInitAckChunk.getChunkParameters()[i];
							}
						}
						newParams[ArrayLengths.objectArrayLength(newParams) - 1] = (IPv4ChunkParameter)(parameter);
						sctpInitAckChunk.setChunkParameters(newParams);
					}
					else if (parameter.getFlags() == 8 && isAtError == false)
					{
						handled = true;
						sctpInitAckChunk.setSupportedTypes((UnrecognizedParameterChunk)(parameter));
					}
					else if (parameter.getFlags() == 11 && isAtError == false)
					{
						handled = true;
						sctpInitAckChunk.setSupportedExtensions((HostNameAddressParameter)(parameter));
					}
					else if (parameter.getFlags() == 49152 && isAtError == false)
					{
						handled = true;
						// Flag 49152 creates the toggle, or re-enables one that
						// applyRemoteAbilities already made.
						if (sctpInitAckChunk.getZeroChecksumSupport() == null)
						{
							sctpInitAckChunk.setZeroChecksumSupport(new ToggleState(true));
						}
						else
						{
							sctpInitAckChunk.getZeroChecksumSupport().setEnabled(true);
						}
					}
					else if (parameter.getFlags() == 32776 && isAtError == false)
					{
						handled = true;

						// The extension data is stored and decoded at once, so the toggles it
						// turns on exist before later parameters are read.
						sctpInitAckChunk.setHostnameBytes(((SupportedExtensionsChunkParameter)(parameter)).getExtensionData());
						sctpInitAckChunk.applyRemoteAbilities();
					}
					else if (parameter.getFlags() == 32770 && isAtError == false)
					{
						handled = true;
						// Flags 32770, 32772 and 32771 share one TransportConfig. The first to
						// arrive creates it holding only its own field; later ones enable it and
						// set theirs.
						if (sctpInitAckChunk.getIpAddressParameter() == null)
						{
							sctpInitAckChunk.setIpAddressParameter(new TransportConfig(true, ((IpAddressParameter)(parameter)).getAddress(), null, null));
						}
						else
						{
							sctpInitAckChunk.getIpAddressParameter().setEnabled(true);
							sctpInitAckChunk.getIpAddressParameter().setIpAddress(((IpAddressParameter)(parameter)).getAddress());
						}
					}
					else if (parameter.getFlags() == 32772 && isAtError == false)
					{
						handled = true;
						if (sctpInitAckChunk.getIpAddressParameter() == null)
						{
							sctpInitAckChunk.setIpAddressParameter(new TransportConfig(true, null, ((RequestedHmacAlgorithmParameter)(parameter)).getHmacAlgorithms(), null));
						}
						else
						{
							sctpInitAckChunk.getIpAddressParameter().setEnabled(true);
							sctpInitAckChunk.getIpAddressParameter().setHmacAlgorithms(((RequestedHmacAlgorithmParameter)(parameter)).getHmacAlgorithms());
						}
					}
					else if (parameter.getFlags() == 32771 && isAtError == false)
					{
						handled = true;
						// An empty data array leaves the config untouched, though the parameter
						// still counts as handled.
						if (ArrayLengths.byteArrayLength(((ChunkListParameter)(parameter)).getData()) > 0)
						{
							if (sctpInitAckChunk.getIpAddressParameter() == null)
							{
								sctpInitAckChunk.setIpAddressParameter(new TransportConfig(true, null, null, ((ChunkListParameter)(parameter)).getData()));
							}
							else
							{
								sctpInitAckChunk.getIpAddressParameter().setEnabled(true);
								sctpInitAckChunk.getIpAddressParameter().setChunkList(((ChunkListParameter)(parameter)).getData());
							}
						}
					}

					if (!handled)
					{
						// An unhandled parameter that asks for an error report sets isAtError. One
						// that allows skipping is kept for the caller in unhandledParams.
						if (parameter.shouldReportError())
						{
							isAtError = true;
						}
						if (parameter.isSkipAllowed())
						{
							unhandledParams.add(SupportedExtensionsChunk.fromChunk(parameter));
						}
					}

					// This check runs whether or not the parameter was handled.
					if (SctpParameter.isStopAndReportType(parameter.getFlags()))
					{
						unhandledParams.add(SupportedExtensionsChunk.fromChunk(parameter));
					}

					index += bytesRead.getValue();
				}
				else
				{
					// A parameter that cannot be parsed rejects the whole chunk with bytesRead 0
					// and null, the same result an exception gives.
					bytesRead.setValue(0);
					return null;
				}
			}

			if (Lists.size(unhandledParams) > 0)
			{
				// Left null when nothing was collected, so callers see null rather than an empty
				// array.
				sctpInitAckChunk.setUnhandledChunks(unhandledParams.toArray(new SupportedExtensionsChunk[0]));
			}


			bytesRead.setValue(index);
			return sctpInitAckChunk;
		}
		catch (Exception ex)
		{
		}

		bytesRead.setValue(0);
		return null;
	}

	private void setHostnameBytes(byte[] value)
	{
		this.hostnameBytes = value;
	}

	/**
	 * Walks the remote's list of chunk type bytes. ForwardTsn and ReConfig bytes enable
	 * zeroChecksumSupport and ecnSupport, creating them if absent. Asconf, Auth and AsconfAck are
	 * only noted, and unknown bytes are logged. Nothing here disables a toggle.
	 */
	private void applyRemoteAbilities()
	{
		boolean supportsAddress = false;
		boolean supportsHmac = false;
		boolean supportsChunkList = false;

		for (int i = 0; i < ArrayLengths.byteArrayLength(getHostnameBytes()); i++)
		{
			if (getHostnameBytes()[i] == ByteCodes.getForwardTsn())
			{
				if (getZeroChecksumSupport() == null)
				{
					setZeroChecksumSupport(new ToggleState(true));
				}
				else
				{
					getZeroChecksumSupport().setEnabled(true);
				}
			}
			else if (getHostnameBytes()[i] == ByteCodes.getReConfig())
			{
				if (getEcnSupport() == null)
				{
					setEcnSupport(new ToggleState(true));
				}
				else
				{
					getEcnSupport().setEnabled(true);
				}
			}
			else if (getHostnameBytes()[i] == ByteCodes.getAsconf())
			{
				supportsAddress = true;
			}
			else if (getHostnameBytes()[i] == ByteCodes.getAuth())
			{
				supportsHmac = true;
			}
			else if (getHostnameBytes()[i] == ByteCodes.getAsconfAck())
			{
				supportsChunkList = true;
			}
			else
			{
				Log.debug(Strings.format("Remote party declared ability to send an unknow optional SCTP chunk: {0}", (ByteStringConverter.byteToString(getHostnameBytes()[i]))));
			}
		}

		// ipAddressParameter is enabled only if Asconf, Auth and AsconfAck all appeared, in any
		// order. For example, Asconf and Auth alone change nothing.
		if (supportsAddress && supportsHmac && supportsChunkList)
		{
			if (getIpAddressParameter() == null)
			{
				setIpAddressParameter(new TransportConfig(true, null, null, null));
			}
			else
			{
				getIpAddressParameter().setEnabled(true);
			}
		}
	}

	public static byte[] toBytes(SctpInitAckChunk chunk)
	{
		ByteBuilder bytes = new ByteBuilder();
		// Writes the type and a zero byte, then the fixed fields and parameters in the order parse
		// reads them. The length goes in last, once the full size is known.
		bytes.addByte((byte)(chunk.getType()));
		bytes.addByte((byte)0);
		bytes.addBytes(BitSerializer.writeUInt32(chunk.getVerificationTag(), false));
		bytes.addBytes(BitSerializer.writeUInt32(chunk.getInitiateTag(), false));
		bytes.addBytes(BitSerializer.writeUInt16(chunk.getInboundStreams(), false));
		bytes.addBytes(BitSerializer.writeUInt16(chunk.getOutboundStreams(), false));
		bytes.addBytes(BitSerializer.writeUInt32(chunk.getAdvertisedWindow(), false));
		bytes.addBytes(chunk.getStateCookie().toBytes());
		if (chunk.getChunkParameters() != null)
		{
			for (int i = 0; i < ArrayLengths.objectArrayLength(chunk.getChunkParameters()); i++)
			{
				bytes.addBytes(chunk.getChunkParameters()[i].toBytes());
			}
		}
		if (chunk.getSupportedExtensions() != null)
		{
			bytes.addBytes(chunk.getSupportedExtensions().toBytes());
		}
		if (chunk.getSupportedTypes() != null)
		{
			bytes.addBytes(chunk.getSupportedTypes().toBytes());
		}

		// The value is the built length plus 2. For example, 18 fixed bytes plus an 8-byte cookie
		// parameter make 26, so 28 is written at offset 2, where parse reads the length; that
		// matches its 20-byte header plus 8.
		bytes.writeBytesAt(2, BitSerializer.writeUInt16(bytes.getLength() + 2, false));

		return bytes.toByteArray();
	}

	public byte[] getHostnameBytes(){return hostnameBytes;}
	/**
	 * Holds the chunk type bytes from the flag 32776 parameter, which applyRemoteAbilities reads
	 * one byte at a time.
	 */
	private byte[] hostnameBytes;

	public UnrecognizedParameterChunk getSupportedTypes(){return supportedTypes;}
	public SupportedExtensionsChunk[] getUnhandledChunks(){return unhandledChunks;}

	public void setInitiateTag(long value){this.initiateTag = value;}
	private long initiateTag;

	public void setIpAddressParameter(TransportConfig value){this.ipAddressParameter = value;}
	/**
	 * Shared by flags 32770, 32772 and 32771 and by applyRemoteAbilities. Whichever comes first
	 * creates it, and the others only enable it and set their own field.
	 */
	private TransportConfig ipAddressParameter;

	public void setEcnSupport(ToggleState value){this.ecnSupport = value;}
	/**
	 * Set only from a ReConfig byte in the ability list.
	 */
	private ToggleState ecnSupport;

	public void setSupportedExtensions(HostNameAddressParameter value){this.supportedExtensions = value;}
	private HostNameAddressParameter supportedExtensions;

	public void setChunkParameters(IPv4ChunkParameter[] value){this.chunkParameters = value;}
	/**
	 * Grows by one element per flag 5 parameter, keeping arrival order.
	 */
	private IPv4ChunkParameter[] chunkParameters;

	public void setAdvertisedWindow(long value){this.advertisedWindow = value;}
	private long advertisedWindow;

	public void setVerificationTag(long value){this.verificationTag = value;}
	private long verificationTag;

	public void setOutboundStreams(int value){this.outboundStreams = value;}
	private int outboundStreams;

	public void setInboundStreams(int value){this.inboundStreams = value;}
	private int inboundStreams;

	public void setZeroChecksumSupport(ToggleState value){this.zeroChecksumSupport = value;}
	/**
	 * Set by flag 49152 or by a ForwardTsn byte in the ability list.
	 */
	private ToggleState zeroChecksumSupport;

	public void setStateCookie(StateCookieParameter value){this.stateCookie = value;}
	private StateCookieParameter stateCookie;

	public void setSupportedTypes(UnrecognizedParameterChunk value){this.supportedTypes = value;}
	private UnrecognizedParameterChunk supportedTypes;

	public void setUnhandledChunks(SupportedExtensionsChunk[] value){this.unhandledChunks = value;}
	/**
	 * Stays null unless parse met an unhandled parameter that allows skipping, or a
	 * stop-and-report type.
	 */
	private SupportedExtensionsChunk[] unhandledChunks;

	@Override
	public byte[] toBytes()
	{
		return SctpInitAckChunk.toBytes(this);
	}

	public long getInitiateTag()
	{
		return this.initiateTag;
	}

	public TransportConfig getIpAddressParameter()
	{
		return this.ipAddressParameter;
	}

	public ToggleState getEcnSupport()
	{
		return this.ecnSupport;
	}

	public HostNameAddressParameter getSupportedExtensions()
	{
		return this.supportedExtensions;
	}

	public IPv4ChunkParameter[] getChunkParameters()
	{
		return this.chunkParameters;
	}

	public long getAdvertisedWindow()
	{
		return this.advertisedWindow;
	}

	public long getVerificationTag()
	{
		return this.verificationTag;
	}

	public int getOutboundStreams()
	{
		return this.outboundStreams;
	}

	public int getInboundStreams()
	{
		return this.inboundStreams;
	}

	public ToggleState getZeroChecksumSupport()
	{
		return this.zeroChecksumSupport;
	}

	public StateCookieParameter getStateCookie()
	{
		return this.stateCookie;
	}
}
