package media.icelink;

/**
 * A message received on a data channel: binary data or text, whichever was set.
 */
public class ChannelMessage {

    private DataBuffer2 binaryMessage;
    private String textMessage;

    public DataBuffer2 getBinaryMessage() {
        return binaryMessage;
    }

    public void setBinaryMessage(DataBuffer2 value) {
        binaryMessage = value;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String value) {
        textMessage = value;
    }
}
