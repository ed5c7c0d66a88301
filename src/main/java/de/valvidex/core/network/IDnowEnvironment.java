package de.valvidex.core.network;

import de.valvidex.core.IDnowOrchestrator;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Support class for configuring multiple environments.
 * Each instance is a single configured environment.
 */
public class IDnowEnvironment {

    /**
     * List of all pre-configured environments of the SDK.
     */
    public static Map<EnvironmentId, IDnowEnvironment> environments;

    static {
        // Insertion order is kept, and resolveBaseUrl takes the first match in this order. Entries
        // that share a prefix are told apart only by their patterns.
        environments = new LinkedHashMap<EnvironmentId, IDnowEnvironment>();

        environments.put(EnvironmentId.DEV, new IDnowEnvironment("DEV", "https://api.dev.platform.example/", "wss://ai.dev.platform.example/ws/v1", "https://ai.dev.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.DEV0, new IDnowEnvironment("DV0", "https://api.dev0.platform.example/", "wss://ai.dev0.platform.example/ws/v1", "https://ai.dev0.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.DEV1, new IDnowEnvironment("DV1", "https://api.dev1.platform.example/", "wss://ai.dev1.platform.example/ws/v1", "https://ai.dev1.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.DEV2, new IDnowEnvironment("DV2", "https://api.dev2.platform.example/", "wss://ai.dev2.platform.example/ws/v1", "https://ai.dev2.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.DEV3, new IDnowEnvironment("DV3", "https://api.dev3.platform.example/", "wss://ai.dev3.platform.example/ws/v1", "https://ai.dev3.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.DEV4, new IDnowEnvironment("DV4", "https://api.dev4.platform.example/", "wss://ai.dev4.platform.example/ws/v1", "https://ai.dev4.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.DEV5, new IDnowEnvironment("DV5", "https://api.dev5.platform.example/", "wss://ai.dev5.platform.example/ws/v1", "https://ai.dev5.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.SG1, new IDnowEnvironment("SG1", "https://api.staging1.platform.example/", "wss://ai.staging1.platform.example/ws/v1", "https://ai.staging1.platform.example/", ".{3}-.{5}$"));
        // TEST and INTRUM_TEST both use the prefix TST. With their patterns, TST-ABCDE resolves to
        // TEST and TST-ABCDEF-GH to INTRUM_TEST.
        environments.put(EnvironmentId.TEST, new IDnowEnvironment("TST", "https://api.test.platform.example/", "wss://ai.test.platform.example/ws/v1", "https://ai.test.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.TEST3, new IDnowEnvironment("TS3", "https://api.test3.platform.example/", "wss://ai.test3.platform.example/ws/v1", "https://ai.test3.platform.example/", ".{3}-.{5}$"));
        // LIVE has an empty prefix, which resolveBaseUrl skips when matching. LIVE is therefore
        // reached only as the fallback.
        environments.put(EnvironmentId.LIVE, new IDnowEnvironment("", "https://api.platform.example/", "wss://ai.platform.example/ws/v1", "https://ai.platform.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.INTRUM, new IDnowEnvironment("INT", "https://api.partner.example", "wss://ai.partner.example/ws/v1", "https://ai.partner.example/", ".{3}-.{6}-.{2}$"));
        environments.put(EnvironmentId.INTRUM_TEST, new IDnowEnvironment("TST", "https://api.test.partner.example", "wss://ai.test.partner.example/ws/v1", "https://ai.test.partner.example/", ".{3}-.{6}-.{2}$"));
        environments.put(EnvironmentId.ME_TEST, new IDnowEnvironment("MT1", "https://api.test.platform-me.example/", "wss://ai.test.platform-me.example/ws/v1", "https://ai.test.platform-me.example/", ".{3}-.{5}$"));
        environments.put(EnvironmentId.ME_LIVE, new IDnowEnvironment("ML1", "https://api.platform-me.example/", "wss://ai.platform-me.example/ws/v1", "https://ai.platform-me.example/", ".{3}-.{5}$"));

    }

    /**
     * The prefix of the customizationId
     */
    public final String idPrefix;
    /**
     * A matching regular expression for the customizationId.
     */
    public final Pattern idPattern;

    /**
     * Base URL for the REST API
     */
    public final String restUrl;

    /**
     * URL for the WebSocket connection.
     */
    public final String webSocketUrl;

    /**
     * URL for the customization service.
     */
    public final String customizationUrl;

    /**
     * The pattern is compiled here. An invalid expression throws PatternSyntaxException, which in
     * the static block above would fail class initialization. The pattern is matched against the
     * whole id with the prefix included, so it must cover the prefix too.
     */
    public IDnowEnvironment(String idPrefix, String restUrl, String webSocketUrl, String customizationUrl, String idPattern) {
        this.idPrefix = idPrefix;
        this.restUrl = restUrl;
        this.webSocketUrl = webSocketUrl;
        this.customizationUrl = customizationUrl;
        this.idPattern = Pattern.compile(idPattern);
    }

    /**
     * An enumeration of all pre-configured environments.
     */
    public enum EnvironmentId {
        /**
         * CUSTOM has no entry in environments. It only labels a match from the configured custom
         * environments.
         */
        DEV, DEV0, DEV1, DEV2, DEV3, DEV4, DEV5, SG1, TEST, TEST3, LIVE, INTRUM, INTRUM_TEST, CUSTOM, ME_TEST, ME_LIVE
    }

    /**
     * URL types for the URL resolution.
     */
    public enum UrlKind {
        /**
         * Resolve REST API URL.
         * getUrl returns {@link IDnowEnvironment#restUrl}
         */
        REST {
            @Override
            public String getUrl(IDnowEnvironment environment) {
                return environment.restUrl;
            }
        },

        /**
         * Resolve Websocket URL.
         * getUrl returns {@link IDnowEnvironment#webSocketUrl}
         */
        WEBSOCKET {
            @Override
            public String getUrl(IDnowEnvironment environment) {
                return environment.webSocketUrl;
            }
        },

        /**
         * Resolve Customization URL.
         * getUrl returns {@link IDnowEnvironment#customizationUrl}
         */
        CUSTOMIZATION {
            @Override
            public String getUrl(IDnowEnvironment environment) {
                return environment.customizationUrl;
            }
        };

        /**
         * Returns the url of this kind for the given environment.
         *
         * @param environment The {@link IDnowEnvironment} to use for resolving the url.
         * @return URL
         */
        public abstract String getUrl(IDnowEnvironment environment);
    }



    /**
     * Retrieves the customization interface to the customization engine
     *
     * @return The customization interface
     */
    public static IDnowRestInterface getCustomizationInterface() {
        // A new client is built on every call, so the base URL follows the customizationId
        // configured at that moment.
        return new RetrofitClient(UrlKind.CUSTOMIZATION).restInterface;
    }

    /**
     * Retrieves an interface to the main rest api
     *
     * @return the rest interface
     */
    public static IDnowRestInterface getRestInterface() {
        return new RetrofitClient(UrlKind.REST).restInterface;
    }

    /**
     * Returns the corresponding URL for a given customizationId.
     *
     * @param customizationId CustomizationId to be searched for in all registered environment.
     * @param kind            The url kind to use. This is related to the kinds of URL's in {@link IDnowEnvironment}.
     * @return The matching URL, or the live URL if none matched.
     */
    public static String resolveBaseUrl(String customizationId, UrlKind kind) {
        Map.Entry<EnvironmentId, IDnowEnvironment> entry = null;
        // A null id is treated as empty. It then matches no default environment and falls back to
        // LIVE.
        if (customizationId == null) customizationId = "";

        /** we first check for custom urls **/

        if(!IDnowOrchestrator.config.customEnvironments.isEmpty()){
            // Custom environments are checked before the defaults, in list order, and the first
            // one whose prefix and pattern both match wins. An empty custom prefix is not skipped
            // here, so only its pattern decides.
            for (IDnowEnvironment custom: IDnowOrchestrator.config.customEnvironments) {
                if (customizationId.startsWith(custom.idPrefix) && custom.idPattern.matcher(customizationId).matches()) {
                    entry = new AbstractMap.SimpleEntry<>(EnvironmentId.CUSTOM, custom);
                    break;
                }

            }
            if (entry != null) {
                return kind.getUrl(entry.getValue());
            }
        }


        /** if no custom matched, we check for defaults **/


        for (Map.Entry<EnvironmentId, IDnowEnvironment> e : environments.entrySet()) {
            IDnowEnvironment env = e.getValue();
            // Defaults with an empty prefix are skipped. Otherwise LIVE's pattern would be tested
            // against every id.
            if (!env.idPrefix.isEmpty() && customizationId.startsWith(env.idPrefix)) {
                if (env.idPattern.matcher(customizationId).matches()) {
                    entry = new AbstractMap.SimpleEntry<>(e.getKey(), env);
                    break;
                }
            }
        }

        // Any id that matches no environment resolves to LIVE.
        if (entry == null) {
            entry = new AbstractMap.SimpleEntry<>(EnvironmentId.LIVE, environments.get(EnvironmentId.LIVE));
        }


        return kind.getUrl(entry.getValue());
    }
}
