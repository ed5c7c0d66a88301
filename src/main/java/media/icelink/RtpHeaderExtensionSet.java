/*
 * Holds RTP header extension elements keyed by element type and gives typed lookups for the media
 * and stream identifier extensions. Elements come from the constructor or from parse, which walks
 * a raw extension buffer element by element; write lays the elements back out, padded with zero
 * bytes to a 32-bit boundary. syncLock guards reads of the element map, which is filled only
 * during construction.
 */
package media.icelink;

import java.util.ArrayList;
import java.util.HashMap;

class RtpHeaderExtensionSet implements FrameFilter {
	
	private HeaderExtensionType format;
	/**
	* Gets the format.
	*/
	public HeaderExtensionType getFormat() {
		return format;
	}
	private void setFormat(HeaderExtensionType value) {
		format = value;
	}
	
	private int localId;
	/**
	* Gets the local identifier.
	*/
	public int getLocalId() {
		return localId;
	}
	private void setLocalId(int value) {
		localId = value;
	}
	
	private byte [] cachedId;
	
	/**
	* Gets the identifier.
	*/
	@Override
	public byte [] getId() {
	
	    // Computed once and reused; format and local id are set only in the constructor, so the
	    // cached bytes cannot go stale. The one-byte format gets a fixed two-byte identifier, and
	    // any other format gets 0x10 followed by the low byte of the local id.
	    if (this.cachedId == null) {
	
	        if (Asn1Utils.areEqual(getFormat(), HeaderExtensionType.OneByte)) {
	            this.cachedId = BitSerializer.writeUInt16(0xBEDE, false);
	        }
	        else {
	            this.cachedId = new byte[] { 0x10, (byte)getLocalId() };
	        }
	
	    }
	
	    return this.cachedId;
	
	}
	
	/**
	* Gets the sdes:mid (Media Identifier; SDP Bundle)
	*/
	public MidExtension getSdesMid() {
	    return Asn1Utils.castTo(getElement(Packet.SdesMid), MidExtension.class);
	}
	
	/**
	* Gets the rtp-hdrext:RepairedRtpStreamId (RTP Stream Identifier; SDP Bundle)
	*/
	public SdesRepairedStreamId getSdesRepairedRtpStreamId() {
	    return Asn1Utils.castTo(getElement(Packet.SdesRepairedRtpStreamId), SdesRepairedStreamId.class);
	}
	
	/**
	* Gets the rtp-hdrext:RtpStreamId (RTP Stream Identifier; SDP Bundle)
	*/
	public RtpStreamIdExtension getSdesRtpStreamId() {
	    return Asn1Utils.castTo(getElement(Packet.SdesRtpStreamId), RtpStreamIdExtension.class);
	}
	
	private HashMap<String, RtpHeaderExtension> elementMap = new HashMap<String, RtpHeaderExtension>();
	
	private Object syncLock = new Object();
	
	public RtpHeaderExtensionSet(HeaderExtensionType format, RtpHeaderExtension [] elements) {
		this(format, elements, 0);
	}
	
	public RtpHeaderExtensionSet(HeaderExtensionType format, RtpHeaderExtension [] elements, int localId) {
		super();
	
	    setFormat(format);
	
	    // Keys are the element type's string form, so the map holds at most one element per type;
	    // a null elements array throws here.
	    for (RtpHeaderExtension element : elements) {
	        MapUtil.asMap(this.elementMap);
	        MapUtil.putEntry(this.elementMap, element.getElementType().toString(), element);
	    }
	
	    setLocalId(localId);
	}
	
	private static void writeElements(RtpHeaderExtensionSet extension, DataBuffer2 destination, int offset, boolean writeHeader) {
	
	    int count = 0;
	
	    if (writeHeader) {
	
	        destination.write(extension.getId(), offset);
	
	        count += 4; // 2 bytes (id) + 2 bytes (length)
	
	    }
	
	    for (RtpHeaderExtension element : extension.getElements()) {
	
	        IntWriter part = new IntWriter(0);
	
	        // Each element writes its body at the running position and reports how many bytes it
	        // used, which moves count on for the next element.
	        element.writeBody(destination, count + offset, part);
	        count += part.getCount();
	    }
	
	    // write the length in 32-bit words
	    if (writeHeader) {
	
	        // count includes the 4 header bytes; for an 8-byte body count is 12, so (12 + 2) / 4 -
	        // 1 = 3 - 1 = 2 words, written into the two bytes after the id.
	        int length = (int)MathUtils.ceil((count + 2) / 4 - 1);
	        destination.writeShortAt(length, offset + 2); // add 2 to skip the 2 bytes of the id
	
	    }
	
	    // pad to 32-bit words
	    int padding = 4 - count % 4;
	    // A count already on a word boundary needs no padding; a count of 9 gives 4 - 1 = 3 zero
	    // bytes, ending at 12.
	    padding = padding == 4 ? 0 : padding;
	    for (int i = 0 ; i < padding ; i++) {
	        destination.writeByteAt(0, offset + count);
	        count++;
	    }
	
	}
	
	private RtpHeaderExtension getElement(Packet elementType) {
	    synchronized (this.syncLock) {
	
	        ValueHolder2<RtpHeaderExtension> result = new ValueHolder2<RtpHeaderExtension>(null);
	        MapUtil.getIfPresent(this.elementMap, elementType.toString(), result);
	
	        return result.getValue();
	    }
	}
	
	/**
	* Gets the elements.
	*/
	public RtpHeaderExtension [] getElements() {
	
	    ArrayList<RtpHeaderExtension> elements = new ArrayList<RtpHeaderExtension>();
	    synchronized (this.syncLock) {
	        // The values are copied into a new array while the lock is held, so callers can
	        // iterate without the lock; HashMap gives the elements no defined order.
	        Lists.addAll(elements, MapUtil.values(this.elementMap));
	    }
	
	    return elements.toArray(new RtpHeaderExtension[0]);
	
	}
	
	/**
	* Gets the size of the object in its encoded form, in 32-bit words.
	*/
	@Override
	public int getLength() {
	
	    RtpHeaderExtension [] elements = getElements();
	    if (elements == null) {
	        return 0;
	    }
	
	    int size = 0;
	    for (RtpHeaderExtension element : elements) {
	        size += element.getSize();
	    }
	
	    // Element sizes are summed in bytes and rounded up to words, with no header counted: sizes
	    // 3 and 6 give 9 bytes, and ceil(2.25) gives 3 words.
	    return (int)MathUtils.ceil(size / 4f);
	
	}
	
	/**
	* Writes the entire object to the specified buffer at the specified offset.
	*/
	@Override
	public void write(DataBuffer2 destination, int offset) {
	    // writes the elements without the header
	    writeElements(this, destination, offset, false);
	}
	
	static RtpHeaderExtensionSet parse(DataBuffer2 source, ElementTypeMap sdpSession, HeaderExtensionType format, int localId) {
	
	    ArrayList<RtpHeaderExtension> elements = new ArrayList<RtpHeaderExtension>();
	
	    int index = 0;
	    while (index < source.getLength()) {
	
	        IntWriter consuming = new IntWriter(0);
	        RtpHeaderExtension element = RtpHeaderExtension.parse(source, index, format, sdpSession, consuming);
	
	        // The index advances by the bytes parse reports as consumed; elements returned as null
	        // are dropped, but their bytes are still skipped.
	        index += consuming.getCount();
	
	        if (element != null) {
	            elements.add(element);
	        }
	
	    }
	
	    return new RtpHeaderExtensionSet(format, elements.toArray(new RtpHeaderExtension[0]), localId);
	
	}
	
	/**
	* Parses from extensions contained in fields
	*/
	static RtpHeaderExtensionSet parseFromFields(HeaderExtension exts, ElementTypeMap sdpSession) {
	    // The value from getExtensionLength is passed on as the local id of the resulting set.
	    return RtpHeaderExtensionSet.parse(DataBuffer2.wrap(exts.getData()), sdpSession, exts.getFormat(), exts.getExtensionLength());
	}
}
