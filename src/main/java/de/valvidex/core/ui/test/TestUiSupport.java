package de.valvidex.core.ui.test;

/**
 * Names the package that the test UI presenter is loaded from.
 */
public final class TestUiSupport {

    private TestUiSupport() {
    }
}
