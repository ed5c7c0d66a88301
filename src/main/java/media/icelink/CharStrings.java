/*
 * Turns a Character into a one-character String; a null argument throws NullPointerException.
 */
package media.icelink;

public class CharStrings {

    public static String fromCharacter(Character char1){
        return char1.toString();
    }
}
