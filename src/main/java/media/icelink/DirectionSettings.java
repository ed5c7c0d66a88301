/*
 * Declares paired getters and setters for the local, remote, negotiated and default MediaDirection
 * values, plus the RtpStreamInfo settings they belong with.
 */
package media.icelink;

interface DirectionSettings {

    //region Properties

    void setLocalDirection(MediaDirection value);

    MediaDirection getLocalDirection();

    MediaDirection getRemoteDirection();

    RtpStreamInfo getSettings();

    MediaDirection getNegotiatedDirection();

    void setRemoteDirection(MediaDirection value);

    void setNegotiatedDirection(MediaDirection value);

    MediaDirection getDefaultDirection();

    void setDefaultDirection(MediaDirection value);

    void setSettings(RtpStreamInfo value);

    //endregion
}
