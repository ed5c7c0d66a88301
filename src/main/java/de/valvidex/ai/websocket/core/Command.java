/*
 * Maps each protocol command to the Java classes used for its request and response messages, and
 * turns raw message bytes into those classes with a caller-supplied Jackson ObjectMapper. A caller
 * picks the constant first, then calls unpackRequest or unpackResponse, and the bytes are read
 * straight into the stored class. Message classes such as the bank transfer ones pass their own
 * constant to their superclass, so a decoded message reports the command it was decoded with.
 * Several constants share classes, and a few have no class for one or both directions.
 */
package de.valvidex.ai.websocket.core;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.valvidex.ai.websocket.AbortRequest;
import de.valvidex.ai.websocket.AbortResponse;
import de.valvidex.ai.websocket.ClassificationRequest;
import de.valvidex.ai.websocket.ClassificationResponse;
import de.valvidex.ai.websocket.DocumentImageCaptureRequest;
import de.valvidex.ai.websocket.DocumentImageCaptureResponse;
import de.valvidex.ai.websocket.DocumentImageVerificationRequest;
import de.valvidex.ai.websocket.DocumentImageVerificationResponse;
import de.valvidex.ai.websocket.FaceComparisonRequest;
import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.ai.websocket.JalvoLiaDocumentRequest;
import de.valvidex.ai.websocket.JalvoLiaDocumentResponse;
import de.valvidex.ai.websocket.JalvoLiaLivenessRequest;
import de.valvidex.ai.websocket.JalvoLiaLivenessResponse;
import de.valvidex.ai.websocket.FinishRequest;
import de.valvidex.ai.websocket.FinishResponse;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationRequest;
import de.valvidex.ai.websocket.FrontalFaceImageVerificationResponse;
import de.valvidex.ai.websocket.HeartbeatRequest;
import de.valvidex.ai.websocket.HeartbeatResponse;
import de.valvidex.ai.websocket.LivenessDetectionRequest;
import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationRequest;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationResponse;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationRequest;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationResponse;
import de.valvidex.ai.websocket.ManualClassificationRequest;
import de.valvidex.ai.websocket.ManualClassificationResponse;
import de.valvidex.ai.websocket.OcrConfirmationRequest;
import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.OcrRequest;
import de.valvidex.ai.websocket.OcrResponse;
import de.valvidex.ai.websocket.ReconnectRequest;
import de.valvidex.ai.websocket.ReconnectResponse;
import de.valvidex.ai.websocket.SecurityFeatureRequest;
import de.valvidex.ai.websocket.SecurityFeatureResponse;
import de.valvidex.ai.websocket.SecurityFeatureShowFrontInstructionResponse;
import de.valvidex.ai.websocket.SegmentationRequest;
import de.valvidex.ai.websocket.SegmentationResponse;
import de.valvidex.ai.websocket.ShowInstructionRequest;
import de.valvidex.ai.websocket.ShowInstructionResponse;
import de.valvidex.ai.websocket.StartComponentRequest;
import de.valvidex.ai.websocket.StartComponentResponse;
import de.valvidex.ai.websocket.StartRequest;
import de.valvidex.ai.websocket.StartResponse;
import de.valvidex.ai.websocket.TrackingConfirmationRequest;
import de.valvidex.ai.websocket.TrackingConfirmationResponse;
import de.valvidex.ai.websocket.UserFeedbackResponse;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationResponse;
import de.valvidex.ai.websocket.additionalDocument.DocumentInstructionResponse;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentRequest;
import de.valvidex.ai.websocket.additionalDocument.FinishDocumentComponentResponse;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.ShowDocumentDataInputRequest;
import de.valvidex.ai.websocket.additionalDocument.ShowDocumentDataInputResponse;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentRequest;
import de.valvidex.ai.websocket.additionalDocument.StartDocumentComponentResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndResponse;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartRequest;
import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsRequest;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsResponse;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpResponse;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesRequest;
import de.valvidex.ai.websocket.esigning.EsigningGetApprovalPhrasesResponse;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberResponse;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedRequest;
import de.valvidex.ai.websocket.esigning.EsigningSigningSubmittedResponse;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcResponse;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenRequest;
import de.valvidex.ai.websocket.nfc.GenerateOauthTokenResponse;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationResponse;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningRequest;
import de.valvidex.ai.websocket.nfc.NfcMrzScanningResponse;
import de.valvidex.ai.websocket.nfc.StartNfcComponentRequest;
import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;

import java.io.IOException;

/**
 * Each constant lists the request class first and the response class second, matching the
 * constructor's parameter order.
 */
public enum Command {
    START(StartRequest.class, StartResponse.class),
    FINISH(FinishRequest.class, FinishResponse.class),
    SEGMENTATION(SegmentationRequest.class, SegmentationResponse.class),
    CLASSIFICATION(ClassificationRequest.class, ClassificationResponse.class),
    MANUAL_CLASSIFICATION(ManualClassificationRequest.class, ManualClassificationResponse.class),
    TRACKING_CONFIRMATION(TrackingConfirmationRequest.class, TrackingConfirmationResponse.class),
    OCR(OcrRequest.class, OcrResponse.class),
    OCR_CONFIRMATION(OcrConfirmationRequest.class, OcrConfirmationResponse.class),
    DOCUMENT_IMAGE_VERIFICATION(DocumentImageVerificationRequest.class, DocumentImageVerificationResponse.class),
    FRONTAL_IMAGE_VERIFICATION(FrontalFaceImageVerificationRequest.class, FrontalFaceImageVerificationResponse.class),
    COMPARISON(FaceComparisonRequest.class, FaceComparisonResponse.class),
    LOOKLEFT_IMAGE_VERIFICATION(LookLeftFaceImageVerificationRequest.class, LookLeftFaceImageVerificationResponse.class),
    LOOKRIGHT_IMAGE_VERIFICATION(LookRightFaceImageVerificationRequest.class, LookRightFaceImageVerificationResponse.class),
    LIVE_DETECTION(LivenessDetectionRequest.class, LivenessDetectionResponse.class),
    SECURITY_FEATURE(SecurityFeatureRequest.class, SecurityFeatureResponse.class),
    RECONNECT(ReconnectRequest.class, ReconnectResponse.class),
    DOCUMENT_IMAGE_CAPTURE(DocumentImageCaptureRequest.class, DocumentImageCaptureResponse.class),
    SHOW_INSTRUCTION(ShowInstructionRequest.class, ShowInstructionResponse.class),
    /**
     * Shares ShowInstructionRequest with SHOW_INSTRUCTION and SHOW_DOCUMENT_INSTRUCTION, so
     * unpacking a request for any of the three yields the same type; only the response classes
     * differ.
     */
    SHOW_SECURITY_FEATURE_INSTRUCTION(ShowInstructionRequest.class, SecurityFeatureShowFrontInstructionResponse.class),
    START_DOCUMENT_COMPONENT(StartDocumentComponentRequest.class, StartDocumentComponentResponse.class),
    SHOW_DOCUMENT_INSTRUCTION(ShowInstructionRequest.class, DocumentInstructionResponse.class),
    SHOW_DOCUMENT_DATA_INPUT(ShowDocumentDataInputRequest.class, ShowDocumentDataInputResponse.class),
    /**
     * Here the constant name and the class names differ: SUBMIT_DOCUMENT_DATA_INPUT decodes into
     * SaveDocumentDataRequest and SaveDocumentDataResponse.
     */
    SUBMIT_DOCUMENT_DATA_INPUT(SaveDocumentDataRequest.class, SaveDocumentDataResponse.class),
    ADDITIONAL_DOCUMENT_IMAGE_CAPTURE(AddDocumentImageCaptureRequest.class, AddDocumentImageCaptureResponse.class),
    DOCUMENT_IMAGE_CONFIRMATION(DocumentImageConfirmationRequest.class, DocumentImageConfirmationResponse.class),
    FINISH_DOCUMENT_COMPONENT(FinishDocumentComponentRequest.class, FinishDocumentComponentResponse.class),
    START_COMPONENT(StartComponentRequest.class, StartComponentResponse.class),
    ABORT(AbortRequest.class, AbortResponse.class),
    /**
     * No request class is set, so only the response direction has a type for this command.
     */
    USER_FEEDBACK(null, UserFeedbackResponse.class),
    JALVOLIA_LIVENESS(JalvoLiaLivenessRequest.class, JalvoLiaLivenessResponse.class),
    /**
     * The front and back document steps use the same request and response classes, so only the
     * constant tells the two steps apart.
     */
    JALVOLIA_FRONT_DOCUMENT(JalvoLiaDocumentRequest.class, JalvoLiaDocumentResponse.class),
    JALVOLIA_BACK_DOCUMENT(JalvoLiaDocumentRequest.class, JalvoLiaDocumentResponse.class),
    /**
     * Each NFC constant has its own request and response pair, and none of them shares a class
     * with another constant.
     */
    START_NFC_COMPONENT(StartNfcComponentRequest.class, StartNfcComponentResponse.class),
    NFC_MRZ_SCANNING(NfcMrzScanningRequest.class, NfcMrzScanningResponse.class),
    DOCUMENT_SUPPORTS_NFC(DocumentSupportsNfcRequest.class, DocumentSupportsNfcResponse.class),
	GENERATE_OAUTH_TOKEN(GenerateOauthTokenRequest.class, GenerateOauthTokenResponse.class),
	NFC_DATA_VERIFICATION(NfcDataVerificationRequest.class, NfcDataVerificationResponse.class),
	/**
	 * Neither direction has a class, so this constant can name a step but neither unpack method
	 * has a target type for it.
	 */
	ESIGNING_INITIAL(null, null),
	/**
	 * The remaining e-signing steps each have both classes, unlike ESIGNING_INITIAL.
	 */
	ESIGNING_INPUT_MOBILE_NUMBER(EsigningInputMobileNumberRequest.class, EsigningInputMobileNumberResponse.class),
	ESIGNING_GET_APPROVAL_PHRASES(EsigningGetApprovalPhrasesRequest.class, EsigningGetApprovalPhrasesResponse.class),
    ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS(EsigningConsentScreenAndSendOtpSmsRequest.class, EsigningConsentScreenAndSendOtpSmsResponse.class),
    ESIGNING_ENTER_OTP(EsigningEnterOtpRequest.class, EsigningEnterOtpResponse.class),
    ESIGNING_SIGNING_SUBMITTED(EsigningSigningSubmittedRequest.class, EsigningSigningSubmittedResponse.class),
    HEARTBEAT(HeartbeatRequest.class, HeartbeatResponse.class),
    /**
     * BankTransferStartResponse hard-codes BANKTRANSFER_START in its constructor, so a response
     * decoded through this constant carries the same command.
     */
    BANKTRANSFER_START(BankTransferStartRequest.class, BankTransferStartResponse.class),
    /**
     * For example, BANKTRANSFER_END.unpackRequest reads the bytes into BankTransferEndRequest,
     * whose JSON constructor passes BANKTRANSFER_END back to its superclass.
     */
    BANKTRANSFER_END(BankTransferEndRequest.class, BankTransferEndResponse.class);


    /**
     * Set once per constant in the constructor. Each enum constant is a single shared instance, so
     * every caller sees the same pair of classes.
     */
    public Class<? extends WebSocketResponse> responseClass;
    public Class<? extends WebSocketRequest> requestClass;

    /**
     * Assigns the fields in the reverse of the parameter order; the order has no effect because
     * the two assignments are independent.
     */
    Command(Class<? extends WebSocketRequest> requestClass, Class<? extends WebSocketResponse> responseClass) {
        this.responseClass = responseClass;
        this.requestClass = requestClass;
    }

    public Class<? extends WebSocketRequest> getRequestClass() {
        return requestClass;
    }

    public Class<? extends WebSocketResponse> getResponseClass() {
        return responseClass;
    }

    public WebSocketRequest<?> unpackRequest(ObjectMapper objectMapper, byte[] data) throws IOException {
        return objectMapper.readValue(data, requestClass);
    }

    /**
     * Works like unpackRequest for the response direction. For example,
     * BANKTRANSFER_START.unpackResponse yields a BankTransferStartResponse whose Data holds the
     * webViewUrl from the JSON.
     */
    public WebSocketResponse<?> unpackResponse(ObjectMapper objectMapper, byte[] data) throws IOException {
        return objectMapper.readValue(data, responseClass);
    }
}
