package de.valvidex.core.data;

/**
 * The option picked for the user input row at position: the value sent and the label shown.
 */
public class InputFieldUpdate {

    public final int position;
    public final String value;
    public final String label;

    public InputFieldUpdate(int position, String value, String label) {
        this.position = position;
        this.value = value;
        this.label = label;
    }
}
