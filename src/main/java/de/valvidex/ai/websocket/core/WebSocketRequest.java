package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;

/**
 * One frame from the client to the server: the frame id, the command, the protocol version, the
 * session token, the state the client is in and the command's data.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WebSocketRequest<T extends DataPayload> {

    @JsonProperty(value = "id")
    public final int id;
    @JsonProperty(value = "command")
    public final Command command;
    @JsonProperty(value = "version")
    public final String version;
    @JsonProperty(value = "token")
    public final String token;
    @JsonProperty(value = "state")
    public final SessionState state;
    @JsonProperty(value = "data")
    public final T data;

    public WebSocketRequest(int id, Command command, String version, String token, T data, SessionState state) {
        this.id = id;
        this.command = command;
        this.version = version;
        this.token = token;
        this.data = data;
        this.state = state;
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

    public SessionState getState() {
        return state;
    }

    public T getData() {
        return data;
    }
}
