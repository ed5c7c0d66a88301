package media.icelink;

/**
 * The mode of a setting in a ChannelState.
 */
enum SettingMode
{
    Disabled
}
