package de.valvidex.core.data;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;

/**
 * One row of the user input screen: the field the server asks for, with what the user entered or
 * picked. value is what is sent, displayValue what the row shows, label the picked option's label.
 */
public class DocumentField {

    public final UserInputField userInputField;
    public String value;
    public String displayValue;
    public String label;

    public DocumentField(UserInputField userInputField) {
        this.userInputField = userInputField;
    }
}
