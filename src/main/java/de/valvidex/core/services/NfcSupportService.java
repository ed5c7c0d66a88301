/*
 * Finds out whether the scanned document has a readable NFC chip and reports the answer to the
 * server. While the holder's capturing flag is false, it builds a document-info object of a
 * library class loaded by name from four holder fields and asks it for chip support with the app
 * context. A SUPPORTED answer sets capturing. Any reflection or library failure is caught and
 * printed, so the request still goes out with capturing unchanged. onResult wraps the response
 * with the stored state.
 */
package de.valvidex.core.services;

import android.content.Context;

import de.valvidex.ai.websocket.RequestFactory;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.dto.ServiceResponse;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;
import de.valvidex.core.util.Analytics2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;

public class NfcSupportService extends BaseService<DocumentSupportsNfcResponse> {

    public NfcSupportService(NetworkCallback network) {
        super(network);
    }

    @Override
    public void start(ServiceInput input) {
        sessionState = input.state;

        SessionFrameHolder sessionFrameHolder = SessionFrameHolder.getInstance();
        // This class only ever sets capturing to true, so once it is set, later starts skip the
        // lookup and report true.
        if (!sessionFrameHolder.capturing) {
            try {
                // Loading by name needs no compile-time dependency on the library; a missing
                // class, constructor or method throws an exception that is caught below.
                Class<?> class1 = Class.forName("com.readid.core.configuration.DocumentInfo");
                Constructor<?> constructor = class1.getConstructor(
                        String.class, String.class, String.class, String.class
                );
                Object object1 = constructor.newInstance(
                        sessionFrameHolder.phone,
                        sessionFrameHolder.address,
                        sessionFrameHolder.region,
                        sessionFrameHolder.zipCode
                );
                Method method = class1.getMethod("getNFCChipSupport", Context.class);
                Enum result = (Enum) method.invoke(object1, IDnowOrchestrator.context);

                // The SUPPORTED constant is looked up by name so it can be compared with the
                // returned value; enum constants are singletons, so identity comparison is enough.
                Enum supported = Enum.valueOf(
                        (Class) Class.forName("com.readid.core.results.NFCChipSupport"),
                        "SUPPORTED"
                );

                if (result != null && result == supported) {
                    sessionFrameHolder.capturing = true;
                }

                if(result != null ){
                    String DOCUMENT_TYPE = sessionFrameHolder.language;
                    String DOCUMENT_CODE = sessionFrameHolder.phone;
                    String ISSUING_COUNTRY = sessionFrameHolder.address;
                    String DOCUMENT_NUMBER = sessionFrameHolder.region;
                    String BIRTHDAY = sessionFrameHolder.zipCode;
                    // describeNfcSupport turns the returned enum into the text stored under
                    // NFCChipSupported.
                    String NFC_CHIP_SUPPORTED = UiHelper.describeNfcSupport(result);

                    HashMap<String,String> readidInfo = new HashMap<String, String>();
                    readidInfo.put("documentType",DOCUMENT_TYPE);
                    readidInfo.put("documentCode",DOCUMENT_CODE);
                    readidInfo.put("documentNumber",DOCUMENT_NUMBER);
                    readidInfo.put("issuingCountry",ISSUING_COUNTRY);
                    readidInfo.put("birthday",BIRTHDAY);
                    readidInfo.put("NFCChipSupported",NFC_CHIP_SUPPORTED);

                    Analytics2.log("ReadID Document Info");

                }

            } catch (Exception e) {
                // The failure is only printed, so the server request below is still sent.
                e.printStackTrace();
                e.getMessage();
            }
        }

        // Runs on every start, whether the lookup was skipped, succeeded or failed, and reports
        // the current capturing flag.
        WebSocketClient webSocketClient = ((WebSocketClient) network);
        webSocketClient.sendRequest(
                RequestFactory.createDocumentSupportsNfcRequest(
                        webSocketClient.nextRequestId(),
                        webSocketClient.token,
                        sessionState,
                        sessionFrameHolder.capturing
                ),
                sessionState
        );
    }

    @Override
    public ServiceResponse<DocumentSupportsNfcResponse> onResult(WebSocketResponse response) {
        String text = "onResult response: " + response.toString();
        return new ServiceResponse<>(
                sessionState,
                response
        );
    }

}
