package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.capture.CaptureCallback;
import de.valvidex.core.data.FrameData;
import de.valvidex.core.data.ImageConverter;
import de.valvidex.core.data.rest.IDnowClientInfo;
import de.valvidex.core.data.rest.IDnowCustomLogData;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.util.Quad;
import de.valvidex.core.util.UiSettings;

import java.util.List;

/**
 * Process-wide holder of session data and captured frames. Fields are public and unsynchronized,
 * and only creation of the instance is guarded by lock.
 */
public class SessionFrameHolder {

    public static final Object lock = new Object();
    public static SessionFrameHolder instance;
    public boolean finished = false;
    public List<IDnowIntroItemData> introItems;
    public byte[] tertiaryImage;
    public String[] supportedLanguages;
    public FrameData previewFrame;
    public FrameData frontFrame;
    public FrameData backFrame;
    public FrameData videoFrame;
    public List<UserInputField> userInputFields;
    public String lastError;
    public int retryCount;
    public Quad resultHandler;
    public Quad pendingResultHandler;
    public Quad imageProcessor;
    /**
     * These text fields start as empty strings while the ones below start null, so checks on them
     * must match their default.
     */
    public String language = "";
    public String region = "";
    public String email = "";
    public String phone = "";
    public String address = "";
    public String zipCode = "";
    public String company = "";
    public String reference = "";
    public String comment = "";
    public String firstName = "";
    public String lastName = "";
    public boolean capturing = false;
    public String birthDate;
    public String nationality;
    public String expiryDate;
    public String city;
    public String country;
    public String documentNumber;
    public String street;
    public String postalCode;
    public String token;
    public String transactionId;
    public String identifierSuffix;
    public String identifier;
    public IDnowClientInfo clientInfo;
    // Captured frames and images
    public FrameData defaultFrame;
    public int frameCount;
    public FrameData overlayFrame;
    public byte[] defaultImage;
    public byte[] primaryImage;
    public byte[] secondaryImage;
    public FrameData documentFrame;
    public FrameData croppedFrame;
    public IDnowCustomLogData customLog;
    /**
     * The flow set from the client info: the QES intro shows when it is set, and the signing
     * flow picks the signing screen.
     */
    public String flowType;
    public String signingFlow;
    // The person's data, as the start and original-data calls and the signing steps give it
    public String fullName;
    public String signerName;
    public String mobileNumber;
    public String documentUrl;
    public String firstApprovalHtml;
    public String secondApprovalHtml;
    public String myDataText;
    public String gtuLink;
    public String privacyLink;
    public String signDocPath;
    public boolean showBankTransferResult;
    // The document chip's data and the tokens of the NFC steps
    public boolean nfcChipSupported;
    public Object nfcAccessKey;
    public String readIdSessionId;
    public String nfcOauthToken;
    public String generatedOauthToken;
    public String nfcDocumentType;
    public String birthday;
    public String documentCode;
    public String issuingCountry;
    // The face SDK's results
    public String faceMap;
    public String auditTrail;
    public int securityFeatureTimeout;
    public int imageCaptureId;
    // The frames kept per capture state
    public FrameData primaryFrame;
    public FrameData secondaryFrame;
    public FrameData tertiaryFrame;
    public FrameData primaryPlane;
    public FrameData secondaryPlane;

    /**
     * Lazily creates the shared instance under lock, so concurrent first calls get the same
     * object. Because instance is public, assigning it directly bypasses this.
     */
    public static SessionFrameHolder getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new SessionFrameHolder();
            }
            return instance;
        }
    }

    /**
     * Returns the current frame; in the playground UI it is built from the primary image at preview size.
     */
    public FrameData getCurrentFrame() {
        // In the playground UI a new FrameData is built on every call from primaryImage, and
        // captureCallback must already be set.
        if (UiSettings.getInstance().playgroundUi) {
            CaptureCallback callback = IDnowOrchestrator.getInstance().cameraState;
            return new FrameData(primaryImage, callback.previewWidth, callback.previewHeight, FrameData.ImageFormat.NV21, 0);
        }
        return overlayFrame;
    }

    /**
     * Returns the frame associated with a given session state.
     */
    public FrameData getFrameForState(SessionState state) {
        // cases are SessionState ordinals
        switch (state.ordinal()) {
            // Matching on ordinal ties this mapping to the declaration order of SessionState, so
            // inserting or reordering constants silently changes which frame is returned.
            case 2:
            case 3:
            case 7:
            case 8:
                return documentFrame;
            case 9:
            case 10:
            case 13:
            case 14:
                return videoFrame;
            default:
                return defaultFrame;
        }
    }

    /**
     * Returns the encoded frame for a given session state.
     */
    public byte[] getEncodedFrame(SessionState state, int jpegQuality) {
        ImageConverter converter = IDnowOrchestrator.getInstance().imageConverter;
        FrameData frame;
        // cases are SessionState ordinals
        switch (state.ordinal()) {
            // Unlike getFrameForState, ordinal 23 also selects the video frame here and ordinal 22
            // the document frame.
            case 9:
            case 10:
            case 13:
            case 14:
            case 23:
                frame = videoFrame;
                break;
            case 2:
            case 3:
            case 7:
            case 8:
            case 22:
                frame = documentFrame;
                break;
            default:
                frame = defaultFrame;
                break;
        }
        // When no frame is stored for the state, null is returned instead of an encoded image.
        if (frame == null) return null;
        // The YUV data is turned into a bitmap before compressing, and jpegQuality is passed
        // through unchanged.
        return converter.compressToJpeg(converter.yuvToBitmap(frame.data, frame.width, frame.height), jpegQuality);
    }

    /**
     * Returns the preview frame; in the playground UI it is built from the secondary image at preview size.
     */
    public FrameData getCurrentPreviewFrame() {
        if (UiSettings.getInstance().playgroundUi) {
            CaptureCallback callback = IDnowOrchestrator.getInstance().cameraState;
            return new FrameData(secondaryImage, callback.previewWidth, callback.previewHeight, FrameData.ImageFormat.NV21, 0);
        }
        return previewFrame;
    }

    /**
     * Returns the raw image associated with a given session state.
     */
    public byte[] getImageForState(SessionState state) {
        // cases are SessionState ordinals
        switch (state.ordinal()) {
            // Document states use secondaryImage and video states use primaryImage, the same
            // arrays the playground paths wrap.
            case 2:
            case 3:
            case 7:
            case 8:
                return secondaryImage;
            case 9:
            case 10:
            case 13:
            case 14:
                return primaryImage;
            default:
                return defaultImage;
        }
    }
}
