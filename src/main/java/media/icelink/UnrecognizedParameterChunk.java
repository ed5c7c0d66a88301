/*
 * SCTP parameter that wraps a list of other parameters and carries flags value 8. serialize writes
 * 8 as a 16-bit field, inserts a 16-bit length and then appends each parameter's bytes. parse
 * walks parameters from offset 4 until the declared length is reached; any failure yields null
 * with bytesRead 0.
 */
package media.icelink;

import java.util.ArrayList;

class UnrecognizedParameterChunk extends SctpParameter {
	
	private SctpParameter[] parameters;
	public SctpParameter[] getParameters() {
		return parameters;
	}
	public void setParameters(SctpParameter[] value) {
		parameters = value;
	}
	
	public UnrecognizedParameterChunk(SctpParameter[] parameters) {
		
		super.setFlags(8);
		setParameters(parameters);
	}
	
	public static byte[] serialize(UnrecognizedParameterChunk parameterChunk)
	{
		

		ByteBuilder stream = new ByteBuilder();
		stream.appendBytes(BitSerializer.writeUInt16(8, false));		
		for (SctpParameter parameter : parameterChunk.getParameters()) {
		    stream.appendBytes(parameter.toBytes());
		}
		
	    // Write length
	    int length = stream.getLength() + 2;  // Include length in length
	    // The length is measured before insertion, so the + 2 covers the length field itself: one
	    // 8-byte parameter gives 2 + 8 + 2 = 12.
	    stream.insertBytes(2, BitSerializer.writeUInt16(length, false));

	    return stream.toArray();
	}
	
	public static UnrecognizedParameterChunk parse(byte[] buffer, IntWriter bytesRead) {
		

		SctpParameter parameter;
		ArrayList<SctpParameter> parameters = new ArrayList<SctpParameter>();
		int i;
		
		try
		{
		    int length = BitSerializer.readUInt16(buffer, 2, false);
		    i = 4;

		    // A length of 4 or less leaves no room for a parameter; bytesRead still gets that
		    // length so the caller can skip past it, but null is returned.
		    if (length <= 4) {
		    	Log.debug("SCTP Unrecognized Parameter Chunk must contain at least one parameter");
		        bytesRead.setValue(length);
		        return null;
		    }

		    boolean next = true;
		    while (next) {

		    	// parseParameter reports the bytes it used through the same bytesRead, which the
		    	// loop adds to i; the loop stops once i reaches or passes length.
		    	parameter = SctpParameter.parseParameter(buffer, i, bytesRead);

		    	if (parameter == null)
		        {
		            bytesRead.setValue(0);
		            return null;
		        }

		        parameters.add(parameter);
		        i += bytesRead.getValue();
		        if (i >= length) {
		        	next = false;
		        }
		    }
		}
		catch (Exception ex)
		{
			Log.debug("Could not parse SCTP Unrecognized Parameter Chunk Parameter");

			// Did not parse properly, report an error
			bytesRead.setValue(0);
			return null;
		}

		// Return bytes read
		bytesRead.setValue(i);

		// Return parameter chunk
		return new UnrecognizedParameterChunk(parameters.toArray(new SctpParameter[0]));
	}
	
	
	@Override
	public byte[] toBytes()
	{
	    return serialize(this);
	}
}
