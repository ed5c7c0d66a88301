/*
 * Holds the whole running state of one G.722 stream: the code width chosen from the bit rate, a
 * 24-entry QMF history shared by both sub-bands, and one ChannelState per band. The code width is
 * 6, 7 or 8 bits for 48000, 56000 or 64000. Any other rate throws a RuntimeException.
 */
package fm.icelink.g722;

class CodecState {
    private ChannelState[] channelStates;
    private int codeBits;
    private int[] qmfHistory;

    public CodecState(int i) {
        if (i == 48000) {
            setCodeBits(6);
        } else if (i == 56000) {
            setCodeBits(7);
        } else {
            if (i != 64000) {
                throw new RuntimeException(new Exception("Unexpected rate."));
            }
            setCodeBits(8);
        }
        setQmfHistory(new int[24]);
        ChannelState[] channelStateArr = new ChannelState[2];
        ChannelState channelState = new ChannelState();
        // The initial scale factors 32 and 8 are the values the transcoder derives from a log gain
        // of 0 for each band.
        channelState.setScaleFactor(32);
        channelStateArr[0] = channelState;
        ChannelState channelState2 = new ChannelState();
        channelState2.setScaleFactor(8);
        channelStateArr[1] = channelState2;
        setChannelStates(channelStateArr);
    }

    private void setChannelStates(ChannelState[] channelStateArr) {
        channelStates = channelStateArr;
    }

    private void setCodeBits(int i) {
        codeBits = i;
    }

    private void setQmfHistory(int[] iArr) {
        qmfHistory = iArr;
    }

    public ChannelState[] getChannelStates() {
        return channelStates;
    }

    public int getCodeBits() {
        return codeBits;
    }

    public int[] getQmfHistory() {
        return qmfHistory;
    }
}
