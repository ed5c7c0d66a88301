package media.icelink;

/**
 * One component's share of a negotiated description (the primary, RTP, or the secondary, RTCP,
 * component's credentials and parameters). No file reads a member of it yet, so it has none.
 */
public class DescriptionPart
{
}
