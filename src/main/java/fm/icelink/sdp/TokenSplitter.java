/*
 * Breaks text on CR and LF into trimmed lines and drops the lines left empty.
 */
package fm.icelink.sdp;

import media.icelink.Lists;
import media.icelink.Strings;

import java.util.ArrayList;

class TokenSplitter {
	public static String[] splitAndTrim(String string) {
		ArrayList<String> tokens = Lists.fromArray(Strings.split(string, new char[] { '\r', '\n' }));
		for (int i = 0; i < Lists.size(tokens); i++) {
			Lists.identity(tokens).set(i, Lists.identity(tokens).get(i).trim());
			if (Strings.isNullOrEmpty(Lists.identity(tokens).get(i))) {
				// Stepping i back after a removal keeps the token that shifts into slot i from
				// being skipped.
				Lists.removeAt(tokens, i);
				i--;
			}
		}
		return tokens.toArray(new String[0]);
	}
}
