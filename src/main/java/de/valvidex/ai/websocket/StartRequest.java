/*
 * Writes the session-opening frame with the command START and reads it back through the same
 * annotated constructors. Because Data is marked NON_NULL, a null platform or feature list is
 * dropped from the JSON instead of written as null. With both absent, data is an empty object.
 * RequestFactory.createStartRequest builds it and always passes SessionState.START.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.util.List;

/**
 * The first frame of a session: it opens the session for the token. Clients that talk to a server
 * of version 2.12.0 or newer also send their platform and device features.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartRequest extends WebSocketRequest<StartRequest.Data> {

    @JsonCreator
    public StartRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // Command and version come from this constructor, while the state is whatever the caller
        // passes.
        super(id, Command.START, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Data implements DataPayload {

        @JsonProperty(value = "platform")
        public final Platform platform;

        @JsonProperty(value = "deviceFeatures")
        public final List<DeviceFeature> deviceFeatures;

        @JsonCreator
        public Data(@JsonProperty(value = "platform") Platform platform,
                    @JsonProperty(value = "deviceFeatures") List<DeviceFeature> deviceFeatures) {
            // The list is stored as the given reference, and the getters below return these same
            // fields.
            this.platform = platform;
            this.deviceFeatures = deviceFeatures;
        }

        public Platform getPlatform() {
            return platform;
        }

        public List<DeviceFeature> getDeviceFeatures() {
            return deviceFeatures;
        }
    }
}
