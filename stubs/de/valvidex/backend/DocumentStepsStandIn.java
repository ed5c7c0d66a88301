package de.valvidex.backend;

import de.valvidex.ai.websocket.ClassificationRequest;
import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.DocumentImageCaptureRequest;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.OcrRequest;
import de.valvidex.ai.websocket.SecurityFeatureRequest;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.TrackingConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.AddDocumentImageCaptureRequest;
import de.valvidex.ai.websocket.additionalDocument.DocumentImageConfirmationRequest;
import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataRequest;
import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ident backend's document steps (part of IdentBackendStandIn): it judges the
 * classification, tracking, OCR, document capture, security-feature and extra-document requests
 * by what they carry and answers as the backend's model does. It is no vision engine: a document counts as found
 * where its corners take most of the image, an image counts when it is a JPEG whose size can be
 * read, the OCR reads a picture that shows something as the document of the person the ident
 * belongs to, its number read off the picture's luminance, the security feature counts as seen
 * when the image was filmed long enough, and an extra document's image is kept until the person
 * confirms it.
 */
public class DocumentStepsStandIn {

    /** How much of the image the document's corners must take to count as a document. */
    public static final double MIN_COVERAGE = 0.5;
    /** The document the backend expects of the ident's person. */
    public static final DocumentType EXPECTED = DocumentType.IDCARD;
    /** How long the security feature must be filmed to count as seen. */
    public static final long SECURITY_FEATURE_MILLIS = 500;
    /** The issuing country whose documents the backend offers. */
    public static final String COUNTRY = "DE";

    /**
     * An extra document the backend asks of an ident: its type, its page's width and height
     * ratios, and the fields the person fills in for it.
     */
    public static class ExtraDocument {
        public final String documentType;
        public final double widthRatio;
        public final double heightRatio;
        public final List<UserInputField> fields;

        public ExtraDocument(String documentType, double widthRatio, double heightRatio, List<UserInputField> fields) {
            this.documentType = documentType;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
            this.fields = fields;
        }
    }

    /** The extra document of each ident that has one, by ident id. */
    public final Map<String, ExtraDocument> extraDocuments = new ConcurrentHashMap<>();

    public static DocumentStepsStandIn register(IdentBackendStandIn backend) {
        DocumentStepsStandIn steps = new DocumentStepsStandIn();
        backend.handlers.put(Command.START_DOCUMENT_COMPONENT, steps::startDocument);
        backend.handlers.put(Command.SUBMIT_DOCUMENT_DATA_INPUT, steps::submitInput);
        backend.handlers.put(Command.CLASSIFICATION, DocumentStepsStandIn::classify);
        backend.handlers.put(Command.TRACKING_CONFIRMATION, DocumentStepsStandIn::tracking);
        backend.handlers.put(Command.OCR, DocumentStepsStandIn::ocr);
        backend.handlers.put(Command.DOCUMENT_IMAGE_CAPTURE, DocumentStepsStandIn::capture);
        backend.handlers.put(Command.SECURITY_FEATURE, DocumentStepsStandIn::securityFeature);
        backend.handlers.put(Command.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE, steps::captureExtra);
        backend.handlers.put(Command.DOCUMENT_IMAGE_CONFIRMATION, steps::confirmExtra);
        return steps;
    }

    /** Starts the ident's extra document: its type, page shape and the fields it asks for. */
    public SessionState startDocument(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                      Map<String, Object> data) {
        ExtraDocument document = extraDocuments.get(ident.identId);
        if (document == null) {
            return SessionState.NONE;
        }
        data.put("documentType", document.documentType);
        data.put("widthRatio", document.widthRatio);
        data.put("heightRatio", document.heightRatio);
        data.put("userInputFields", document.fields);
        return onward(ident, request);
    }

    /** The input is kept when every field the document asks for came with a value; else the step stays. */
    public SessionState submitInput(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                    Map<String, Object> data) {
        ExtraDocument document = extraDocuments.get(ident.identId);
        List<UserInputResult> inputs = ((SaveDocumentDataRequest) request).getData().inputs;
        if (document == null || inputs == null) {
            return SessionState.NONE;
        }
        for (UserInputField field : document.fields) {
            boolean filled = false;
            for (UserInputResult input : inputs) {
                filled |= field.getFieldType().equals(input.fieldType) && input.value != null && !input.value.trim().isEmpty();
            }
            if (!filled) {
                return SessionState.NONE;
            }
        }
        return onward(ident, request);
    }

    /** The extra document's image the person sent last, by ident id, until it is confirmed. */
    public final Map<String, byte[]> extraImages = new ConcurrentHashMap<>();

    /** The extra document's image is kept when it is a JPEG of a document the ident asks for. */
    public SessionState captureExtra(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                     Map<String, Object> data) {
        byte[] image = ((AddDocumentImageCaptureRequest) request).getData().image;
        if (!extraDocuments.containsKey(ident.identId) || jpegSize(image) == null) {
            return SessionState.NONE;
        }
        extraImages.put(ident.identId, image);
        return onward(ident, request);
    }

    /** A kept image the person confirms moves the session on; one turned down is taken again. */
    public SessionState confirmExtra(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                     Map<String, Object> data) {
        boolean confirmed = ((DocumentImageConfirmationRequest) request).getData().confirmed;
        if (confirmed && extraImages.containsKey(ident.identId)) {
            return onward(ident, request);
        }
        extraImages.remove(ident.identId);
        return request.getState() == ident.state ? SessionState.ADDITIONAL_DOCUMENT_IMAGE_CAPTURE : SessionState.NONE;
    }

    /** The next state when the request was sent in the session's state, else NONE. */
    public static SessionState onward(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request) {
        return request.getState() == ident.state ? ident.next() : SessionState.NONE;
    }

    /**
     * Width and height of a baseline or progressive JPEG, from its frame header; null for anything
     * else.
     */
    public static int[] jpegSize(byte[] image) {
        if (image == null || image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
            return null;
        }
        int at = 2;
        while (at + 9 < image.length && (image[at] & 0xff) == 0xff) {
            int marker = image[at + 1] & 0xff;
            int length = ((image[at + 2] & 0xff) << 8) | (image[at + 3] & 0xff);
            if (marker >= 0xc0 && marker <= 0xc3) {
                int height = ((image[at + 5] & 0xff) << 8) | (image[at + 6] & 0xff);
                int width = ((image[at + 7] & 0xff) << 8) | (image[at + 8] & 0xff);
                return width > 0 && height > 0 ? new int[]{width, height} : null;
            }
            at += 2 + length;
        }
        return null;
    }

    /** The share of a width by height image that the quad of the corners takes (shoelace area). */
    public static double coverage(Corners c, int[] size) {
        double[] x = {c.getX1(), c.getX2(), c.getX4(), c.getX3()};
        double[] y = {c.getY1(), c.getY2(), c.getY4(), c.getY3()};
        double twice = 0;
        for (int i = 0; i < 4; i++) {
            twice += x[i] * y[(i + 1) % 4] - x[(i + 1) % 4] * y[i];
        }
        return Math.min(1, Math.abs(twice) / 2 / ((double) size[0] * size[1]));
    }

    /**
     * Classifies the document as the one expected of the person when the image is a JPEG whose
     * corners take most of it, with that share as the probability, or as the one the user picked
     * by hand with an image; the documents of the country are offered for the user's own choice
     * either way, and a document not found goes to that choice where the flow has it.
     */
    public static SessionState classify(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                        Map<String, Object> data) {
        ClassificationRequest.Data sent = ((ClassificationRequest) request).getData();
        List<Map<String, Object>> classifications = new ArrayList<>();
        int[] size = jpegSize(sent.image);
        double coverage = size == null || sent.corners == null ? 0 : coverage(sent.corners, size);
        String side = request.getState().name().startsWith("BACK") ? "BACK" : "FRONT";
        if (coverage >= MIN_COVERAGE || (sent.documentType != null && size != null)) {
            Map<String, Object> classification = new LinkedHashMap<>();
            classification.put("classification", (sent.documentType != null ? sent.documentType : EXPECTED) + "_" + side);
            classification.put("probability", sent.documentType != null ? 1.0 : coverage);
            classifications.add(classification);
        }
        data.put("classifications", classifications);
        data.put("documentOptions", IdentBackendStandIn.single(COUNTRY,
                IdentBackendStandIn.single("documentTypes", Arrays.asList(DocumentType.values()))));
        SessionState choice = SessionState.valueOf(side + "_SUB_CLASSIFICATION");
        if (classifications.isEmpty() && request.getState() != choice && ident.flow.contains(choice)) {
            return choice;
        }
        return classifications.isEmpty() ? SessionState.NONE : onward(ident, request);
    }

    /** A target the client could not set is not tracked: the step stays. */
    public static SessionState tracking(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                        Map<String, Object> data) {
        Boolean confirmed = ((TrackingConfirmationRequest) request).getData().confirmed;
        return Boolean.TRUE.equals(confirmed) ? onward(ident, request) : SessionState.NONE;
    }

    /** The OCR's labels: the field types of a reading, which the check screen shows by their texts. */
    public static final String LABEL = "idnow.platform.ocr.checkscreenLabel.";
    /** The spread of luminance below which a picture shows no document, only an even surface. */
    public static final double MIN_CONTRAST = 8;

    /**
     * Reads the document in the picture sent with its classification: a JPEG whose luminance
     * shows something (not an even surface, as a black picture is) is read as the document of the
     * person the ident belongs to, with their names, the classified type, and a number read off
     * the picture: the mean luminance of each of its eight cells (four across, two down) as a hex
     * digit. Anything else is read as a failure and the step stays.
     */
    public static SessionState ocr(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                   Map<String, Object> data) {
        OcrRequest.Data sent = ((OcrRequest) request).getData();
        List<Map<String, Object>> results = new ArrayList<>();
        String number = sent.classifications == null || sent.classifications.isEmpty() ? null : readNumber(sent.image);
        if (number != null) {
            String[] names = ident.fullName.split(" ", 2);
            results.add(field(LABEL + "firstname", names[0]));
            results.add(field(LABEL + "lastname", names.length > 1 ? names[1] : ""));
            results.add(field(LABEL + "documenttype", sent.classifications.get(0).getClassification()));
            results.add(field(LABEL + "documentnumber", number));
            data.put("documentNumber", number);
        }
        data.put("ocrResults", results);
        data.put("ocrSuccess", number != null);
        return number != null ? onward(ident, request) : SessionState.NONE;
    }

    /** The number a picture shows (see ocr), or null when it is no JPEG or shows no document. */
    public static String readNumber(byte[] jpeg) {
        BufferedImage picture;
        try {
            picture = jpegSize(jpeg) == null ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            picture = null;
        }
        if (picture == null || picture.getWidth() < 4 || picture.getHeight() < 2) {
            return null;
        }
        double[] cells = new double[8];
        double sum = 0, squares = 0;
        int w = picture.getWidth(), h = picture.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = picture.getRGB(x, y);
                double luma = 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                cells[y * 2 / h * 4 + x * 4 / w] += luma;
                sum += luma;
                squares += luma * luma;
            }
        }
        double mean = sum / (w * h);
        if (Math.sqrt(Math.max(0, squares / (w * h) - mean * mean)) < MIN_CONTRAST) {
            return null;
        }
        StringBuilder number = new StringBuilder();
        for (int cell = 0; cell < 8; cell++) {
            int area = (w * (cell % 4 + 1) / 4 - w * (cell % 4) / 4) * (h * (cell / 4 + 1) / 2 - h * (cell / 4) / 2);
            number.append(Integer.toHexString((int) (cells[cell] / area) >> 4).toUpperCase(Locale.ROOT));
        }
        return number.toString();
    }

    public static Map<String, Object> field(String type, String text) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("fieldType", type);
        field.put("plainText", text);
        return field;
    }

    /** A captured image that is a JPEG with the document's corners is kept; anything else stays. */
    public static SessionState capture(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                       Map<String, Object> data) {
        DocumentImageCaptureRequest.Data sent = ((DocumentImageCaptureRequest) request).getData();
        return jpegSize(sent.image) != null && sent.corners != null ? onward(ident, request) : SessionState.NONE;
    }

    /**
     * The security feature counts as seen when a JPEG of the document came after it was filmed
     * long enough; the session moves on either way, as the client handles a failed check.
     */
    public static SessionState securityFeature(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request,
                                               Map<String, Object> data) {
        SecurityFeatureRequest.Data sent = ((SecurityFeatureRequest) request).getData();
        data.put("security", jpegSize(sent.image) != null && sent.duration >= SECURITY_FEATURE_MILLIS);
        return onward(ident, request);
    }
}
