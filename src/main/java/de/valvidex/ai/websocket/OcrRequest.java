/*
 * Packages a document image for text reading under the command OCR. Data takes the image, its
 * corners, the classification list and the language in one constructor call. The outer constructor
 * adds id, token and state and fixes the command and version. Every Data field is final, so
 * Jackson reads them through the annotated Data constructor and the fields cannot be reassigned
 * after construction.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.DataPayload;
import de.valvidex.ai.websocket.core.Version;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * A request with the command OCR. Its data carries the document image, its corners, the classes the
 * document was classified as and the language; unknown fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OcrRequest extends WebSocketRequest<OcrRequest.Data> {

    @JsonCreator
    public OcrRequest(@JsonProperty("id") int id, @JsonProperty("token") String token, @JsonProperty("state") SessionState state, @JsonProperty("data") Data data) {
        super(id, Command.OCR, Version.getCurrent(), token, data, state);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Data implements DataPayload {

        @JsonProperty(value = "image")
        public final byte[] image;
        @JsonProperty(value = "corners")
        public final Corners corners;
        @JsonProperty(value = "classifications")
        public final List<ClassificationResponse.Classification> classifications;
        @JsonProperty(value = "language")
        public final String language;

        /**
         * Assigns the array and list references exactly as passed, without copying. Any key
         * missing from the JSON leaves its field null.
         */
        @JsonCreator
        public Data(@JsonProperty(value = "image") byte[] image, @JsonProperty(value = "corners") Corners corners,
                    @JsonProperty(value = "classifications") List<ClassificationResponse.Classification> classifications,
                    @JsonProperty(value = "language") String language) {
            this.image = image;
            this.corners = corners;
            this.classifications = classifications;
            this.language = language;
        }
    }
}
