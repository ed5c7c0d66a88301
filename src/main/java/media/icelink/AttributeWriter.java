package media.icelink;

import fm.icelink.sdp.MediaDescription;
import fm.icelink.sdp.MediaStreamIdAttribute;
import fm.icelink.sdp.SessionDescription;

abstract class AttributeWriter
{

    private String value;

    protected AttributeWriter() {}

    /**
     * Reads the media description at localMlineIndex and may add a media stream ID attribute to
     * it, so remoteDescription is modified. When no ID exists, the index becomes the ID, so index
     * 2 gives "2". The stored value is the writer's whole text after appending, not just the ID.
     * Always returns null.
     */
    public Failure writeAttribute(ValueBuilder writer, 
            SessionDescription remoteDescription, int localMlineIndex, 
            boolean onlyWriteFirst, boolean localOfferMustContainBundleGroup, 
            boolean strictlyEnforceIetfBundleSpec)
    {
        // Get or add a media stream ID attribute.
        String attributeValue = getOrAddAttributeValue(
                remoteDescription.getMediaDescriptions()[localMlineIndex], 
                localMlineIndex);

        // Append ID.
        writer.append(attributeValue);

        // Set value.
        this.setValue(writer.getText());

        // Return.
        return null;
    }

    /// <summary>
    /// Gets or add attribute value.
    /// </summary>
    public static String getOrAddAttributeValue(MediaDescription localOffer, 
            int localOfferMineIndex)
    {
        // Get media stream ID attribute.
        MediaStreamIdAttribute mediaStreamId = localOffer.getMediaStreamId();

        // If media stream ID attribute is null, ...
        if (mediaStreamId == null)
        {
            // Get ID.
            String id = IntegerFormatter.format(localOfferMineIndex);

            // Add the media stream id attribute.
            localOffer.addAttribute(new MediaStreamIdAttribute(id));

            // Return the new ID.
            return id;
        }
        else
        {
            // Return the existing one.
            return mediaStreamId.getIdentifier();
        }
    }

    /**
     * Gets the value.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Sets the value.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

}
