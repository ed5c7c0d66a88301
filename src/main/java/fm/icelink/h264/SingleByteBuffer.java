/*
 * Wraps one byte in a one-byte DataBuffer2; ProfileLevelId stores its constraint flags this way.
 */
package fm.icelink.h264;

import media.icelink.DataBuffer2;

public class SingleByteBuffer {

  public SingleByteBuffer(byte b) {
    this.setBuffer(DataBuffer2.wrap(new byte[] {b}));
  }

  private DataBuffer2 buffer;

  private void setBuffer(DataBuffer2 value) {
    this.buffer = value;
  }

  public DataBuffer2 getBuffer() {
    return this.buffer;
  }
}
