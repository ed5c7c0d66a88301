package de.valvidex.core;

/**
 * The host's settings for an auto ident; the host builds it with Builder.getInstance().build().
 */
public class IDnowConfig {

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
