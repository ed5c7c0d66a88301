package media.icelink;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The stream identification mode.
 */
public enum StreamIdentificationMode {
  /**
   * The stream identification mode is disabled.
   */
  Disabled(1),
  /**
   * The stream identification mode is set to synchronization source.
   */
  SynchronizationSource(2),
  /**
   * The stream identification mode is set to RTP stream id.
   */
  RtpStreamId(3);

  /**
   * Filled once when the enum loads. If two constants shared a code, only the later one would be
   * kept.
   */
  private static final Map<Integer, StreamIdentificationMode> modesByCode = new HashMap<Integer, StreamIdentificationMode>();

  static {
    for (StreamIdentificationMode dt : EnumSet.allOf(StreamIdentificationMode.class)) {
      modesByCode.put(dt.getCode(), dt);
    }
  }

  private final int _code;

  StreamIdentificationMode(int code) { this._code = code; }

  public int getCode() { return this._code; }
}
