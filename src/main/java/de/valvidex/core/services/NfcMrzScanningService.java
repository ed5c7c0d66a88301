/*
 * Sends the NFC MRZ scanning request for the session state in the ServiceInput and returns the
 * server's reply paired with that state. The request holds just the next request id and the client
 * token.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

public class NfcMrzScanningService extends BaseService<NfcMrzScanningResponse> {

    public NfcMrzScanningService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        sessionState = serviceInput.state;
        WebSocketClient client = (WebSocketClient) network;
        // A fresh id is taken from the client on every start, and the cast throws unless the
        // network is a WebSocketClient.
        client.sendRequest(RequestFactory.createNfcMrzScanningRequest(client.nextRequestId(), client.token, sessionState), sessionState);
    }

    @Override
    public ServiceResponse<NfcMrzScanningResponse> onResult(WebSocketResponse response) {
        String message = "onResult response: " + response.toString();
        return new ServiceResponse<>(sessionState, response);
    }
}
