package de.valvidex.core;

import de.valvidex.core.network.IDnowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's settings for an auto ident; the host builds it with Builder.getInstance().build().
 */
public class IDnowConfig {

    /**
     * The id the REST, WebSocket and customization URLs are resolved for.
     */
    public String customizationId;

    /**
     * Logs the REST traffic when set.
     */
    public boolean loggingEnabled;

    /**
     * Environments checked before the built-in ones when a URL is resolved.
     */
    public List<IDnowEnvironment> customEnvironments = new ArrayList<>();

    private IDnowConfig() {
    }

    public static class Builder {

        public static Builder getInstance() {
            return new Builder();
        }

        public IDnowConfig build() {
            return new IDnowConfig();
        }
    }
}
