package de.valvidex.ai.websocket.messagepack;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import de.valvidex.ai.websocket.core.WebSocketRequest;

import org.msgpack.jackson.dataformat.MessagePackFactory;

/**
 * Encodes the frames of the WebSocket protocol as MessagePack maps, with the field names of the
 * Jackson annotations. The same mapper decodes the server's frames through Command.unpackResponse.
 */
public class MessagePackHelper {

    public static final ObjectMapper objectMapper =
            new ObjectMapper(new MessagePackFactory()).disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    public static byte[] packRequest(WebSocketRequest request) throws JsonProcessingException {
        return objectMapper.writeValueAsBytes(request);
    }
}
