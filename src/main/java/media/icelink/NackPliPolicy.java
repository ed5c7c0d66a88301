package media.icelink;

/**
 * Whether a stream offers this feedback or protection mechanism in its negotiation.
 */
public enum NackPliPolicy
{
    Disabled,
    Negotiated
}
