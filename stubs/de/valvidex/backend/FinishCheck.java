package de.valvidex.backend;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in ident backend (IdentBackendStandIn): before a session finishes, the
 * backend checks the person's data of the ident that the request's token names. Data that lack
 * the full name keep the session in its state and answer with a feedback message naming what is
 * missing; complete data end it as the stand-in does.
 */
public final class FinishCheck {

    private FinishCheck() {
    }

    public static void register(IdentBackendStandIn backend) {
        backend.handlers.put(Command.FINISH, (ident, request, data) -> {
            if (ident.state != SessionState.PROCESSING_DATA) {
                return SessionState.NONE;
            }
            if (ident.fullName != null && !ident.fullName.trim().isEmpty()) {
                return SessionState.FINISHED;
            }
            List<Map<String, Object>> messages = new ArrayList<>();
            Map<String, Object> message = IdentBackendStandIn.single("title_key", "idnow.platform.feedback.fullname.title");
            message.put("description_key", "idnow.platform.feedback.fullname.missing");
            message.put("display_duration", 3000);
            messages.add(message);
            data.put("feedback_messages", messages);
            return SessionState.NONE;
        });
    }
}
