/*
 * Serves as the base of the response classes; each shown subclass constructor fixes its command
 * and takes the version from Version.getCurrent(), then passes the rest here. The two message
 * lists are filled afterwards by Jackson from the frame, so they are null whenever the server
 * sends none. Getter detection is turned off so that only the annotated fields decide the keys
 * that are read and written.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;

import java.util.List;

/**
 * One frame from the server: the id of the request it answers, the command, the protocol version,
 * the token, the state the session goes to next, the command's data, and the feedback and
 * confirmation messages to show.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WebSocketResponse<T extends DataPayload> {

    @JsonProperty(value = "id")
    public final int id;
    @JsonProperty(value = "command")
    public final Command command;
    @JsonProperty(value = "version")
    public final String version;
    @JsonProperty(value = "token")
    public final String token;
    @JsonProperty(value = "next_state")
    public final SessionState nextState;
    @JsonProperty(value = "data")
    public final T data;
    /**
     * Not final and not set by the constructor: Jackson assigns this field directly after
     * construction, and it remains null when feedback_messages is absent; confirmMessages works
     * the same way.
     */
    @JsonProperty(value = "feedback_messages")
    public List<Message> feedbackMessages;
    @JsonProperty(value = "confirm_messages")
    public List<ConfirmMessage> confirmMessages;

    /**
     * Takes the version as a parameter, unlike the subclass constructors, and leaves both message
     * lists unset.
     */
    public WebSocketResponse(int id, Command command, String version, String token, T data, SessionState nextState) {
        this.id = id;
        this.command = command;
        this.version = version;
        this.token = token;
        this.data = data;
        this.nextState = nextState;
    }

    public int getId() {
        return id;
    }

    public Command getCommand() {
        return command;
    }

    public String getVersion() {
        return version;
    }

    public String getToken() {
        return token;
    }

    public SessionState getNextState() {
        return nextState;
    }

    public T getData() {
        return data;
    }

    public List<Message> getFeedbackMessages() {
        return feedbackMessages;
    }

    public List<ConfirmMessage> getConfirmMessages() {
        return confirmMessages;
    }
}
