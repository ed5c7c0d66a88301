/*
 * Serves as a ScaledTrack base whose reported sizes come from its own settings and its inputs.
 * computeSize and computeMinimumSize clamp the stored preferred or minimum size between
 * getBaseSize and getFallbackMax, which both return -1 unless overridden. getSize keeps the lowest
 * getChannelCount2 across inputs, and getIndex keeps the highest getLevel. When sealed, both skip
 * the inputs.
 */
package media.icelink;

/**
 *
 * A sized buffer layout.
 */
public abstract class SizedBufferLayout extends ScaledTrack {
  public SizedBufferLayout(RtpCodecInfo sourceFormat, RtpCodecInfo destinationFormat) {
    super(sourceFormat, destinationFormat);
    this.bufferPool = new AtomicCounter2();
  }

  private boolean sealed;
  private int minimumSize = -1;
  private int preferredSize = -1;

  @Override
  public int getChannelCount() {
    return computeSize();
  }

  public boolean isSealed() {
    return sealed;
  }
  private AtomicCounter2 bufferPool;

  public int getBaseSize() {
    return -1;
  }

  public int computeSize() {
    return MinMaxHelper.clampInt(preferredSize, getBaseSize(), getFallbackMax());
  }

  protected void setMinimumSize(int value) {
    minimumSize = value;
  }

  public void setPreferredSize(int value) {
    preferredSize = value;
  }

  @Override
  public int getSize() {
    int size = getBaseSize();
    if (!isSealed())
    {
      for (Session outputStream : getInputs())
      {
        // Keeps a running minimum that starts at the base size; for example, base 8 with inputs
        // reporting 4 and 6 yields 4.
        size = MinMaxHelper.minInt(size, outputStream.getChannelCount2());
      }
    }
    return size;
  }

  @Override
  public int getIndex() {
    int index = getChannelCount();
    if (!isSealed())
    {
      for (Session outputStream : getInputs())
      {
        // Keeps a running maximum that starts at getChannelCount, which here is computeSize.
        index = MinMaxHelper.maxInt(index, outputStream.getLevel());
      }
    }
    return index;
  }

  @Override
  protected void applyScaleY(AudioFrame input) {
    // Counts each frame before the superclass handles it.
    bufferPool.increment();
    super.applyScaleY(input);
  }

  public int computeMinimumSize() {
    return MinMaxHelper.clampInt(minimumSize, getBaseSize(), getFallbackMax());
  }

  public int getFallbackMax() {
    return -1;
  }

  @Override
  public int getLevel() {
    return -1;
  }

  @Override
  public int getChannelCount2() {
    return -1;
  }
}
