/*
 * Static methods that assemble each outgoing request from an id, a token and a state, plus the
 * fields that request needs, which they wrap in that request's nested Data object. The command is
 * never chosen here. It comes from the request class that is built. No method keeps state,
 * validates input or copies anything: nulls, byte arrays and lists go to the constructors as the
 * same references. Only the start and abort methods fix the state. Every other method sends
 * whatever state the caller passes, so the caller must hand in the session's current state.
 */
package de.valvidex.ai.websocket;

import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenRequest;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningRequest;

import java.util.List;

/**
 * Builds the requests the client sends, each in the state it is sent from.
 */
public class RequestFactory {

    /**
     * The start request of a session, sent in state START. Platform and device features are left
     * out of the frame when they are null.
     */
    public static StartRequest createStartRequest(int id, String token, Platform platform, List<DeviceFeature> deviceFeatures) {
        // The request always gets a non-null Data object, even when both arguments are null.
        return new StartRequest(id, token, SessionState.START, new StartRequest.Data(platform, deviceFeatures));
    }

    /**
     * Asks the server to end the session in ABORTED.
     */
    public static AbortRequest createAbortRequest(int id, String token) {
        // The Data is built without arguments, so two abort requests differ only in id and token.
        return new AbortRequest(id, token, SessionState.ABORTED, new AbortRequest.Data());
    }

    /**
     * This and the no-argument methods below it build a fresh Data object on each call and pass
     * the caller's state through unchanged.
     */
    public static FaceComparisonRequest createFaceComparisonRequest(int id, String token, SessionState state) {
        return new FaceComparisonRequest(id, token, state, new FaceComparisonRequest.Data());
    }

    public static GenerateOauthTokenRequest createGenerateOauthTokenRequest(int id, String token, SessionState state) {
        return new GenerateOauthTokenRequest(id, token, state, new GenerateOauthTokenRequest.Data());
    }

    public static ShowInstructionRequest createInstructionRequest(int id, String token, SessionState state) {
        return new ShowInstructionRequest(id, token, state, new ShowInstructionRequest.Data());
    }

    public static NfcMrzScanningRequest createNfcMrzScanningRequest(int id, String token, SessionState state) {
        return new NfcMrzScanningRequest(id, token, state, new NfcMrzScanningRequest.Data());
    }

    public static EsigningGetApprovalPhrasesRequest createEsigningGetApprovalPhrasesRequest(int id, String token, SessionState state) {
        return new EsigningGetApprovalPhrasesRequest(id, token, state, new EsigningGetApprovalPhrasesRequest.Data());
    }

    public static EsigningSigningSubmittedRequest createEsigningSigningSubmittedRequest(int id, String token, SessionState state) {
        return new EsigningSigningSubmittedRequest(id, token, state, new EsigningSigningSubmittedRequest.Data());
    }

    /**
     * The flag is a primitive boolean, so the data always holds true or false and never null.
     */
    public static DocumentSupportsNfcRequest createDocumentSupportsNfcRequest(int id, String token, SessionState state, boolean documentSupportsNfc) {
        return new DocumentSupportsNfcRequest(id, token, state, new DocumentSupportsNfcRequest.Data(documentSupportsNfc));
    }

    /**
     * The session id string is stored as given, with no null or empty check here.
     */
    public static NfcDataVerificationRequest createNfcDataVerificationRequest(int id, String token, SessionState state, String readIdSessionId) {
        return new NfcDataVerificationRequest(id, token, state, new NfcDataVerificationRequest.Data(readIdSessionId));
    }

    /**
     * The two numbers go into the data in the order they are given: country code, then mobile
     * number.
     */
    public static EsigningInputMobileNumberRequest createEsigningInputMobileNumberRequest(int id, String token, SessionState state, String countryCode, String mobileNumber) {
        // Neither value is checked, trimmed or reformatted before it goes into the data.
        return new EsigningInputMobileNumberRequest(id, token, state, new EsigningInputMobileNumberRequest.Data(countryCode, mobileNumber));
    }

    /**
     * The Data constructor stores the image array and the corners by reference, so changing the
     * array after this call changes the request. The duration is taken as given.
     */
    public static SecurityFeatureRequest createSecurityFeatureRequest(int id, String token, SessionState state, byte[] image, Corners corners, long duration) {
        return new SecurityFeatureRequest(id, token, state, new SecurityFeatureRequest.Data(image, corners, duration));
    }

    /**
     * Here the image comes second, before the token, unlike most methods in this class.
     * OcrRequest.Data then receives image first, followed by corners, classifications and language
     * in that order.
     */
    public static OcrRequest createOcrRequest(int id, byte[] image, String token, SessionState state, Corners corners, List<ClassificationResponse.Classification> classifications, String language) {
        return new OcrRequest(id, token, state, new OcrRequest.Data(image, corners, classifications, language));
    }

    /**
     * Same argument order as the OCR method: the image precedes the token.
     */
    public static ClassificationRequest createClassificationRequest(int id, byte[] image, String token, SessionState state, Corners corners) {
        return new ClassificationRequest(id, token, state, new ClassificationRequest.Data(image, corners));
    }

    /**
     * Here the image follows the state again, as in the security feature method, and the corners
     * travel with it.
     */
    public static DocumentImageCaptureRequest createDocumentImageCaptureRequest(int id, String token, SessionState state, byte[] image, Corners corners) {
        return new DocumentImageCaptureRequest(id, token, state, new DocumentImageCaptureRequest.Data(image, corners));
    }

    /**
     * Only the image is sent; unlike the other capture methods, no corners are passed.
     */
    public static AddDocumentImageCaptureRequest createAdditionalDocumentImageCaptureRequest(int id, String token, SessionState state, byte[] image) {
        return new AddDocumentImageCaptureRequest(id, token, state, new AddDocumentImageCaptureRequest.Data(image));
    }

    /**
     * A primitive boolean, so confirmed is always true or false.
     */
    public static OcrConfirmationRequest createOcrConfirmationRequest(int id, String token, SessionState state, boolean confirmed) {
        return new OcrConfirmationRequest(id, token, state, new OcrConfirmationRequest.Data(confirmed));
    }

    /**
     * Takes a boxed Boolean, so unlike the OCR confirmation a null can be passed and ends up
     * stored in the data.
     */
    public static TrackingConfirmationRequest createTrackingConfirmationRequest(int id, String token, SessionState state, Boolean confirmed) {
        return new TrackingConfirmationRequest(id, token, state, new TrackingConfirmationRequest.Data(confirmed));
    }

    /**
     * The side is passed through with no range check.
     */
    public static DocumentImageConfirmationRequest createDocumentImageConfirmationRequest(int id, String token, SessionState state, boolean confirmed, int side) {
        return new DocumentImageConfirmationRequest(id, token, state, new DocumentImageConfirmationRequest.Data(confirmed, side));
    }

    /**
     * The list is handed over as the same reference, and an empty or null list is not rejected.
     */
    public static SaveDocumentDataRequest createSaveDocumentDataRequest(int id, String token, SessionState state, List<UserInputResult> inputs) {
        return new SaveDocumentDataRequest(id, token, state, new SaveDocumentDataRequest.Data(inputs));
    }
}
