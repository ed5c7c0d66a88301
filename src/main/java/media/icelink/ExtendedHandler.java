/*
 * Declares no members of its own beyond those it inherits from Toggleable.
 */
package media.icelink;

public interface ExtendedHandler extends Toggleable {

}
