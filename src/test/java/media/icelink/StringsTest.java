/*
 * Tests the string helpers: placeholder formatting with brace escapes and null arguments,
 * splitting, substring by length, and trimming, plus format throwing IllegalArgumentException for
 * a missing or malformed placeholder.
 */
package media.icelink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringsTest {

    @Test
    public void formatsSplitsAndCuts() {
        // A doubled brace gives a literal brace, and a null argument prints as "null".
        assertEquals("a=1, b=null {x}", Strings.format("a={0}, b={1} {{x}}", 1, null));
        // With no separators, runs of whitespace split the text and outer whitespace yields no
        // empty pieces. With '.', an empty piece between separators is kept.
        assertArrayEquals(new String[] { "m=audio", "9", "RTP" }, Strings.split(" m=audio  9\tRTP ", new char[0]));
        assertArrayEquals(new String[] { "1", "", "2" }, Strings.split("1..2", new char[] { '.' }));
        // The third argument is a length: start 5, two characters.
        assertEquals("03", Strings.substring("2020-03-11", 5, 2));
        assertEquals("ab", Format.trimEnd("ab\n\n", new char[] { '\n' }));
    }

    @Test
    public void formatRejectsMissingArguments() {
        try {
            Strings.format("{1}", "only one");
            fail("formatted a missing argument");
        } catch (IllegalArgumentException expected) {
        }
        try {
            Strings.format("{x}", "a");
            fail("formatted a malformed placeholder");
        } catch (IllegalArgumentException expected) {
        }
    }
}
