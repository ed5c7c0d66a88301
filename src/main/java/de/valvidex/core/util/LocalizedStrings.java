package de.valvidex.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ident's texts by key, as the resources call of the ident hands them over. A key without a
 * text stands for itself, unless the caller gives a default.
 */
public final class LocalizedStrings {

    public static final Map<String, String> messages = new ConcurrentHashMap<>();

    /**
     * Where the page goes after a finished signing, when the ident names one.
     */
    public static String redirectUrl;

    private LocalizedStrings() {
    }

    public static String getOrDefault(String key, String fallback) {
        String text = key == null ? null : messages.get(key);
        return text == null ? fallback : text;
    }

    public static String get(String key) {
        return getOrDefault(key, key);
    }

    public static String getString(String key) {
        return get(key);
    }

    public static String getString(String key, String fallback) {
        return getOrDefault(key, fallback);
    }

    public static String getStringOrDefault(String key, String fallback) {
        return getOrDefault(key, fallback);
    }

    public static String localizeOr(String key, String fallback) {
        return getOrDefault(key, fallback);
    }

    public static String localize(String key) {
        return get(key);
    }

    public static String translate(String key) {
        return get(key);
    }

    public static String getText(String key) {
        return get(key);
    }

    public static String getLabel(String key) {
        return get(key);
    }

    /**
     * The key of the capture screen's instruction for a document type, e.g. "driversLicense" gives
     * idnow.platform.documentcapture.v2.driversLicense.instruction.message.
     */
    public static String getInstructionKey(String documentType) {
        return "idnow.platform.documentcapture.v2." + documentType + ".instruction.message";
    }

    /**
     * The key of the capture screen's hint for a document type, e.g. "driversLicense" gives
     * idnow.platform.documentcapture.v2.driversLicense.hint.message.
     */
    public static String getHintKey(String documentType) {
        return "idnow.platform.documentcapture.v2." + documentType + ".hint.message";
    }

    /**
     * A full key (one with a dot) stays; a bare name is a key of the user input screens, e.g.
     * "address" gives idnow.platform.documentcapture.v2.userInput.address.
     */
    public static String resolveKey(String key) {
        if (key == null || key.contains(".")) {
            return key;
        }
        return "idnow.platform.documentcapture.v2.userInput." + key;
    }
}
