package media.icelink;

/**
 * The object helpers under the name that some callers use: see {@link Asn1Utils}.
 */
public class Collections2 extends Asn1Utils {
}
