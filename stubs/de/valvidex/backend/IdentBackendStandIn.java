package de.valvidex.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.messagepack.MessagePackHelper;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.network.IDnowEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stand-in for the ident backend, which can't be had here: a small server on 127.0.0.1 (a free
 * port) that answers the REST calls of IDnowRestInterface and runs the WebSocket session with the
 * SDK's own message model. It knows the idents added to it and refuses any other ident id, as a
 * backend would. A session runs through its ident's flow of states: START answers the first; a
 * request sent in the state the session is in moves it to the next (a step's handler, registered
 * per command, may judge the request and answer with data instead); FINISH in PROCESSING_DATA ends
 * it in FINISHED, ABORT in ABORTED. The SDK reaches it through the custom environment that
 * environment() returns (IDnowConfig.customEnvironments).
 */
public class IdentBackendStandIn {

    public static final Pattern CLIENT_INFO = Pattern.compile("/api/v1/([^/]+)");
    public static final Pattern IDENT_ACTION = Pattern.compile("/api/v1/([^/]+)/identifications/([^/]+)/(start|canceled)");
    public static final Pattern FONT = Pattern.compile("/api/v1/resources/([^/]+)/font/([^/]+)");

    /**
     * One ident the backend knows: its id, the customer's short name, the person's data and what
     * became of it.
     */
    public static class Ident {
        public final String identId;
        public final String shortname;
        public final String fullName;
        public String sessionKey;
        public SessionState state = SessionState.NONE;
        public boolean cancelled;
        /**
         * False for an ident the customer set up for another kind of ident: this SDK may not run it.
         */
        public boolean autoIdent = true;
        /**
         * The e-signing flow that the client info names (CONTRACT, QES_ONLY, ...), or null.
         */
        public String signingFlow;
        /**
         * The states the session goes through after START, in order.
         */
        public List<SessionState> flow = new ArrayList<>(Arrays.asList(SessionState.PROCESSING_DATA, SessionState.FINISHED));
        /**
         * Every request the client sent, in order.
         */
        public final List<WebSocketRequest<?>> requests = new CopyOnWriteArrayList<>();

        public Ident(String identId, String shortname, String fullName) {
            this.identId = identId;
            this.shortname = shortname;
            this.fullName = fullName;
        }

        /**
         * The state after the one the session is in (FINISHED after the last).
         */
        public SessionState next() {
            int at = flow.indexOf(state);
            return at + 1 < flow.size() ? flow.get(at + 1) : SessionState.FINISHED;
        }
    }

    /**
     * Answers one request of a step: puts what the answer carries into data (its feedback messages
     * under feedback_messages or confirm_messages) and returns the state the session goes to (NONE: it stays;
     * with messages, the answer then names the session's own state).
     */
    public interface StepHandler {
        SessionState answer(Ident ident, WebSocketRequest<?> request, Map<String, Object> data);
    }

    public final Map<Command, StepHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Further GET pages of the server (documents, the bank's pages), by path prefix.
     */
    public final Map<String, Function<RecordedRequest, MockResponse>> pages = new ConcurrentHashMap<>();

    public final MockWebServer server = new MockWebServer();
    public final Map<String, Ident> idents = new ConcurrentHashMap<>();
    public final Map<String, Ident> sessions = new ConcurrentHashMap<>();
    public final Gson gson = new Gson();

    public Ident addIdent(String identId, String shortname, String fullName) {
        Ident ident = new Ident(identId, shortname, fullName);
        idents.put(identId, ident);
        return ident;
    }

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /**
     * The environment under which the SDK finds this server: any customization id matches it.
     */
    public IDnowEnvironment environment() {
        String host = server.getHostName() + ":" + server.getPort();
        return new IDnowEnvironment("", "http://" + host + "/", "ws://" + host + "/ws/v1",
                "http://" + host + "/", ".*");
    }

    public MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String method = request.getMethod();
        Matcher m;
        if ("GET".equals(method) && path.equals("/ws/v1")) {
            return new MockResponse().withWebSocketUpgrade(new Session());
        }
        if ("GET".equals(method) && path.equals("/assets/messages.json")) {
            return json(single("wrongSdkMessage", "This app's identity SDK version is no longer supported. Please update the app."));
        }
        if ("GET".equals(method) && path.equals("/api/v1/originalData")) {
            Ident ident = sessions.get(String.valueOf(request.getHeader("X-SessionId")));
            return ident == null ? refuse(401, "Unknown session") : json(single("fullname", ident.fullName));
        }
        if ("POST".equals(method) && path.equals("/api/v1/resources")) {
            return resources(request);
        }
        if ("GET".equals(method) && FONT.matcher(path).matches()) {
            return refuse(404, "No font");
        }
        if ("POST".equals(method) && (m = IDENT_ACTION.matcher(path)).matches()) {
            Ident ident = idents.get(m.group(2));
            if (ident == null || !ident.shortname.equals(m.group(1))) {
                return refuse(404, "Ident id " + m.group(2) + " is unknown");
            }
            if (m.group(3).equals("canceled")) {
                ident.cancelled = true;
                return json(single("shortname", ident.shortname));
            }
            ident.sessionKey = UUID.randomUUID().toString();
            sessions.put(ident.sessionKey, ident);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("idnowPlatformSessionKey", ident.sessionKey);
            body.put("email", "");
            body.put("mobile", "");
            return json(body);
        }
        if ("GET".equals(method) && (m = CLIENT_INFO.matcher(path)).matches()) {
            Ident ident = idents.get(m.group(1));
            if (ident == null) {
                return refuse(404, "Ident id " + m.group(1) + " is unknown");
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("shortname", ident.shortname);
            Map<String, Object> settings = single("isautoident", ident.autoIdent);
            settings.put("insights", single("appKey", ident.shortname));
            if (ident.signingFlow != null) {
                settings.put("idnow", single("autoident", single("signingFlow", ident.signingFlow)));
            }
            body.put("settings", settings);
            return json(body);
        }
        for (Map.Entry<String, Function<RecordedRequest, MockResponse>> page : pages.entrySet()) {
            if ("GET".equals(method) && path.startsWith(page.getKey())) {
                return page.getValue().apply(request);
            }
        }
        return refuse(404, "Not found");
    }

    /**
     * The intro screens and the texts of every screen, for a session that the server started.
     */
    public MockResponse resources(RecordedRequest request) {
        Map<String, Object> body = new LinkedHashMap<>();
        List<IDnowIntroItemData> intro = new ArrayList<>();
        Map<String, String> messages = new HashMap<>();
        String[][] steps = {
                {"idnow.platform.intro.iddoc.title", "idnow.platform.intro.iddoc.imageUrl", "Have your ID document ready"},
                {"idnow.platform.intro.selfie.title", "idnow.platform.intro.selfie.imageUrl", "Take a photo of your face"},
                {"idnow.platform.intro.lighting.title", "idnow.platform.intro.lighting.imageUrl", "Find a place with good light"}};
        for (String[] step : steps) {
            IDnowIntroItemData item = new IDnowIntroItemData();
            item.title = step[0];
            item.image = step[1];
            intro.add(item);
            messages.put(step[0], step[2]);
        }
        messages.putAll(EnglishTexts.all());
        body.put("customizations", new HashMap<String, String>());
        body.put("messages", messages);
        body.put("intro_screen", intro);
        body.put("animations", new HashMap<String, String>());
        body.put("fonts", new ArrayList<String>());
        body.put("versions", single("websocket", "2.12.0"));
        return json(body);
    }

    public static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    public MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    /**
     * An HTTP error whose reason phrase carries the server's message.
     */
    public static MockResponse refuse(int code, String message) {
        return new MockResponse().setStatus("HTTP/1.1 " + code + " " + message);
    }

    /**
     * One WebSocket session: each binary frame is decoded into the request class of its command
     * and answered with the response class of the same command, carrying the state the session
     * goes to next (NONE: it stays where it is).
     */
    public class Session extends WebSocketListener {

        public Ident ident;

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                JsonNode tree = MessagePackHelper.objectMapper.readTree(bytes.toByteArray());
                Command command = Command.valueOf(tree.get("command").asText());
                WebSocketRequest<?> request = command.unpackRequest(MessagePackHelper.objectMapper, bytes.toByteArray());
                Map<String, Object> data = new HashMap<>();
                SessionState next = nextState(command, request, data);
                // An answer that keeps the step and carries messages names the step's own state.
                if (next == SessionState.NONE && ident != null
                        && (data.containsKey("feedback_messages") || data.containsKey("confirm_messages"))) {
                    next = ident.state;
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("id", request.getId());
                answer.put("token", request.getToken());
                answer.put("next_state", next);
                for (String messages : new String[]{"feedback_messages", "confirm_messages"}) {
                    Object listed = data.remove(messages);
                    if (listed != null) {
                        answer.put(messages, listed);
                    }
                }
                answer.put("data", data);
                WebSocketResponse<?> response = MessagePackHelper.objectMapper.convertValue(answer, command.getResponseClass());
                webSocket.send(ByteString.of(MessagePackHelper.objectMapper.writeValueAsBytes(response)));
            } catch (Exception e) {
                webSocket.close(1003, "Unreadable frame");
            }
        }

        public SessionState nextState(Command command, WebSocketRequest<?> request, Map<String, Object> data) {
            // A new connection (START, or RECONNECT after a lost one) finds the ident by its token.
            if (ident == null) {
                ident = sessions.get(String.valueOf(request.getToken()));
                if (ident == null) {
                    ident = idents.get(String.valueOf(request.getToken()));
                }
            }
            if (command == Command.START) {
                return move(ident == null ? SessionState.ABORTED : ident.flow.get(0));
            }
            if (ident == null) {
                return SessionState.ABORTED;
            }
            ident.requests.add(request);
            StepHandler handler = handlers.get(command);
            if (handler != null) {
                return move(handler.answer(ident, request, data));
            }
            switch (command) {
                case FINISH:
                    return move(ident.state == SessionState.PROCESSING_DATA ? SessionState.FINISHED : SessionState.NONE);
                case ABORT:
                    return move(SessionState.ABORTED);
                case RECONNECT:
                    return ident.state;
                default:
                    return move(request.getState() == ident.state ? ident.next() : SessionState.NONE);
            }
        }

        public SessionState move(SessionState next) {
            if (ident != null && next != SessionState.NONE) {
                ident.state = next;
            }
            return next;
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        }
    }
}
