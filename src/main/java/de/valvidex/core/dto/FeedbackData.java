/*
 * Describes one feedback or confirmation prompt, and the constructor used decides whether a value
 * range or the option lists are filled.
 */
package de.valvidex.core.dto;

import java.io.Serializable;
import java.util.List;

public class FeedbackData implements Serializable {

    public FeedbackType type;
    public String message;
    public String subject;
    public int minValue;
    public int maxValue;
    public List<String> options;
    public List<String> choices;

    /**
     * This is the range form, so options and choices stay null.
     */
    public FeedbackData(FeedbackType feedbackType, String message, String subject, int minValue, int maxValue) {
        this.type = feedbackType;
        this.subject = subject;
        this.message = message;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    /**
     * button0 and button1 are not kept, and maxChoices goes into maxValue with minValue left at 0,
     * so maxChoices 3 gives the range 0 to 3.
     */
    public FeedbackData(FeedbackType feedbackType, String message, String subject, String button0, String button1, List<String> options, List<String> choices, int maxChoices) {
        this.type = feedbackType;
        this.subject = subject;
        this.message = message;
        this.options = options;
        this.choices = choices;
        this.maxValue = maxChoices;
    }

    public enum FeedbackType {
        USER_FEEDBACK,
        USER_CONFIRMATION
    }
}
