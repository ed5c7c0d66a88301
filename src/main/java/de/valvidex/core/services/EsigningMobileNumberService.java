/*
 * Sends the mobile number input request for e-signing and wraps the reply with the session state
 * stored by start. The number and district code are read from the shared SessionFrameHolder at the
 * moment start runs, not taken from the ServiceInput.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

public class EsigningMobileNumberService extends BaseService<EsigningInputMobileNumberResponse> {

    public EsigningMobileNumberService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput serviceInput) {
        sessionState = serviceInput.state;
        WebSocketClient client = (WebSocketClient) network;
        int requestId = client.nextRequestId();
        // The holder's nationality field is sent as the mobile number and its city field as the
        // district code.
        String mobileNumber = SessionFrameHolder.getInstance().nationality;
        String districtCode = SessionFrameHolder.getInstance().city;
        client.sendRequest(RequestFactory.createEsigningInputMobileNumberRequest(requestId, client.token, sessionState, mobileNumber, districtCode), sessionState);
    }

    @Override
    public ServiceResponse<EsigningInputMobileNumberResponse> onResult(WebSocketResponse response) {
        String message = "onResult response: " + response.toString();
        return new ServiceResponse<>(sessionState, response);
    }
}
