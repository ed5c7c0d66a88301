package media.icelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import org.junit.Test;

public class JsonCodecTest {

    private static String serialize(HashMap<String, String> values) {
        return JsonCodec.serializeObject(values, (source, target) -> {
            for (String key : source.keySet()) {
                target.put(key, JsonCodec.quoteString(source.get(key)));
            }
        });
    }

    private static HashMap<String, String> parse(String json) {
        return JsonCodec.parseObject(json, HashMap::new,
                (target, name, value) -> target.put(name, JsonCodec.unescapeString(JsonCodec.stripQuotes(value))));
    }

    @Test
    public void objectRoundTrip() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("name", "a \"b\", {c}\n");
        values.put("id", "42");
        String json = serialize(values);
        assertEquals(values, parse(json));
        assertEquals("\u00e9A", JsonCodec.unescapeString("\\u00e9\\x41"));
    }

    @Test
    public void controlCharactersAreEscaped() {
        // RFC 8259 7: every character below U+0020 is escaped, as a four-digit hex escape where it has no short form.
        assertEquals("\\u0001\\n\\u001fa\\t", JsonCodec.escapeString("\u0001\n\u001fa\t"));
    }

    @Test
    public void malformedInputGivesNoValue() {
        assertNull(parse("null"));
        assertTrue(parse("[1]").isEmpty());
        assertFalse(JsonCodec.parseNullableLong("12x").hasValue());
        assertEquals(-7, JsonCodec.parseNullableLong(" -7 ").getValue());
        assertFalse(JsonCodec.parseNullableBoolean("null").hasValue());
        assertFalse(StringParser.tryParseInt("2147483648", new IntWriter(0)));
    }
}
