/*
 * Keeps a reference to its ScanInstructionFragment as a flashlight animation callback and declares
 * no methods beyond its constructor.
 */
package de.valvidex.core.ui.main;

import de.valvidex.core.ui.component.IDnowLottieFlashLight;

public class FlashLightListener implements IDnowLottieFlashLight.Callback {
    public final ScanInstructionFragment screen;

    public FlashLightListener(final ScanInstructionFragment screen) {
        this.screen = screen;
    }

}
