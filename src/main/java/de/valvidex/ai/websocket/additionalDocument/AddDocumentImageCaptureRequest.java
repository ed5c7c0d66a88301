/*
 * Sends one image for an additional document under the command ADDITIONAL_DOCUMENT_IMAGE_CAPTURE,
 * built by RequestFactory.createAdditionalDocumentImageCaptureRequest. Unlike the other capture
 * requests here, its data holds only the image bytes, with no corners.
 */
package de.valvidex.ai.websocket.additionalDocument;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * A request with the command ADDITIONAL_DOCUMENT_IMAGE_CAPTURE. Unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddDocumentImageCaptureRequest extends WebSocketRequest<AddDocumentImageCaptureRequest.Data> {

    @JsonCreator
    public AddDocumentImageCaptureRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        // Command and version are set here, not supplied by the caller.
        super(id, Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "image")
        public final byte[] image;

        @JsonCreator
        public Data(@JsonProperty(value = "image") byte[] image) {
            // The array is kept by reference, so later changes the caller makes to it show up in
            // this request.
            this.image = image;
        }
    }
}
