package media.icelink;

/**
 * The state of a setting in a ChannelState.
 */
enum SettingState
{
    Unset
}
