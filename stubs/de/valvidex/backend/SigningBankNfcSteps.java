package de.valvidex.backend;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.banktransfer.BankTransferEndRequest;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;
import de.valvidex.ai.websocket.esigning.EsigningConsentScreenAndSendOtpSmsRequest;
import de.valvidex.ai.websocket.esigning.EsigningEnterOtpRequest;
import de.valvidex.ai.websocket.esigning.EsigningInputMobileNumberRequest;
import de.valvidex.ai.websocket.nfc.DocumentSupportsNfcRequest;
import de.valvidex.ai.websocket.nfc.NfcDataVerificationRequest;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the ident backend's e-signing, bank-transfer and NFC steps (part of
 * IdentBackendStandIn): it checks the phone number, makes the signing documents as PDFs, sends the
 * signing code as an SMS would (kept in sms by number), checks the code, opens a bank-transfer
 * page on this server and hands out the chip reader's OAuth tokens. A request sent in another
 * state than the session's changes nothing.
 */
public class SigningBankNfcSteps {

    public static final List<SessionState> NFC_READ = Arrays.asList(SessionState.NFC_MRZ_SCANNING,
            SessionState.GENERATE_OAUTH_TOKEN, SessionState.NFC_DATA_VERIFICATION);

    public final IdentBackendStandIn backend;
    public final SecureRandom random = new SecureRandom();
    /**
     * The signing codes sent, by the number they went to ("DE 1511234567").
     */
    public final Map<String, String> sms = new ConcurrentHashMap<>();
    public final Map<IdentBackendStandIn.Ident, String> numbers = new ConcurrentHashMap<>();
    public final Map<IdentBackendStandIn.Ident, String> codes = new ConcurrentHashMap<>();

    public SigningBankNfcSteps(IdentBackendStandIn backend) {
        this.backend = backend;
    }

    public static SigningBankNfcSteps register(IdentBackendStandIn backend) {
        SigningBankNfcSteps steps = new SigningBankNfcSteps(backend);
        backend.handlers.put(Command.ESIGNING_INPUT_MOBILE_NUMBER, steps::mobileNumber);
        backend.handlers.put(Command.ESIGNING_GET_APPROVAL_PHRASES, steps::approvalPhrases);
        backend.handlers.put(Command.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS, steps::consent);
        backend.handlers.put(Command.ESIGNING_SIGNING_SUBMITTED, steps::consent);
        backend.handlers.put(Command.ESIGNING_ENTER_OTP, steps::enterOtp);
        backend.handlers.put(Command.BANKTRANSFER_START, steps::bankTransferStart);
        backend.handlers.put(Command.BANKTRANSFER_END, steps::bankTransferEnd);
        backend.handlers.put(Command.START_NFC_COMPONENT, steps::oauthToken);
        backend.handlers.put(Command.GENERATE_OAUTH_TOKEN, steps::oauthToken);
        backend.handlers.put(Command.DOCUMENT_SUPPORTS_NFC, steps::documentSupportsNfc);
        backend.handlers.put(Command.NFC_DATA_VERIFICATION, steps::nfcDataVerification);
        backend.pages.put("/documents/", request -> page(request.getPath().substring(11),
                "The " + request.getPath().substring(11) + " of the ident service."));
        backend.pages.put("/banktransfer/", steps::bankPage);
        return steps;
    }

    /**
     * A number is taken with a two-letter country and 7 to 12 digits of the national number without
     * its leading zero; an invalid one is answered as such and the step stays.
     */
    public SessionState mobileNumber(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        EsigningInputMobileNumberRequest.Data number = (EsigningInputMobileNumberRequest.Data) request.getData();
        String country = number == null ? null : number.getCountryCode();
        String digits = number == null || number.getMobileNumber() == null ? "" : number.getMobileNumber().replaceAll("[ -]", "");
        boolean valid = country != null && country.matches("[A-Z]{2}") && digits.matches("[1-9][0-9]{6,11}");
        data.put("validNumber", valid);
        if (!valid) {
            return ident.state;
        }
        numbers.put(ident, country + " " + digits);
        return ident.next();
    }

    /**
     * The approval phrases with the terms and privacy pages on this server and the signing
     * contract, the document to sign and (for QES_ONLY) the person's data as PDFs made for them.
     */
    public SessionState approvalPhrases(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        String person = ident.fullName + ", " + numbers.get(ident);
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("gtu", link("gtu", "terms of use", backend.server.url("/documents/terms").toString(), null));
        links.put("privacy", link("privacy", "privacy policy", backend.server.url("/documents/privacy").toString(), null));
        links.put("signatureContract", link("signatureContract", "signature contract", null,
                pdf("Signature contract of " + person)));
        List<Object> phrases = new ArrayList<>();
        phrases.add(phrase("approval.contract", "I accept the $(gtu) and the $(privacy), and sign the $(signatureContract).", links));
        if ("QES_ONLY".equals(ident.signingFlow)) {
            phrases.add(phrase("approval.myData", "I confirm $(myData).", IdentBackendStandIn.single("myData",
                    link("myData", "my data", null, pdf("Data of " + person)))));
        } else {
            phrases.add(phrase("approval.myData", "I confirm that my data is correct: " + person + ".", null));
        }
        Map<String, Object> document = new LinkedHashMap<>();
        document.put("name", "contract_" + ident.identId + ".pdf");
        document.put("binaryBase64Content", pdf("Contract of " + person + ", ident " + ident.identId));
        data.put("approvalPhrases", phrases);
        data.put("documents", new ArrayList<>(Arrays.asList(document)));
        return ident.next();
    }

    /**
     * The consent to sign: sends a new signing code to the confirmed number.
     */
    public SessionState consent(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        boolean refused = request instanceof EsigningConsentScreenAndSendOtpSmsRequest
                && !((EsigningConsentScreenAndSendOtpSmsRequest) request).getData().isConfirm();
        if (request.getState() != ident.state || ident.state != SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS
                || refused || numbers.get(ident) == null) {
            return SessionState.NONE;
        }
        sendCode(ident);
        return ident.next();
    }

    public void sendCode(IdentBackendStandIn.Ident ident) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(ident, code);
        sms.put(numbers.get(ident), code);
    }

    /**
     * The signing code: the one sent signs the documents, RESEND sends a new one, any other is
     * refused and the code screen shows again.
     */
    public SessionState enterOtp(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        String code = ((EsigningEnterOtpRequest) request).getData().getOtpCode();
        if ("RESEND".equals(code)) {
            sendCode(ident);
            return ident.state;
        }
        if (code == null || !code.equals(codes.get(ident))) {
            return ident.state;
        }
        codes.remove(ident);
        return ident.next();
    }

    /**
     * Sent in the intro it only moves on; sent from the landing screen it opens a bank-transfer
     * session whose page is on this server.
     */
    public SessionState bankTransferStart(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        if (ident.state == SessionState.BANKTRANSFER_START) {
            data.put("webViewUrl", backend.server.url("/banktransfer/" + ident.identId + "/" + UUID.randomUUID()).toString());
        }
        return ident.next();
    }

    /**
     * Without the payment the account isn't confirmed and the ident ends.
     */
    public SessionState bankTransferEnd(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        Boolean paid = ((BankTransferEndRequest) request).getData().getPaymentSuccessful();
        return Boolean.TRUE.equals(paid) ? ident.next() : SessionState.ABORTED;
    }

    /**
     * The bank's page: its links lead to the result paths that end the transfer.
     */
    public MockResponse bankPage(okhttp3.mockwebserver.RecordedRequest request) {
        String path = request.getPath();
        if (path.endsWith("/finished") || path.endsWith("/cancel")) {
            return page("Bank transfer", path.endsWith("/finished") ? "The transfer is done." : "The transfer was cancelled.");
        }
        return page("Bank transfer", "Transfer 1 cent to confirm your account. <a href=\"" + path + "/finished\">Pay</a> "
                + "<a href=\"" + path + "/cancel\">Cancel</a>");
    }

    public SessionState oauthToken(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        data.put(request.getCommand() == Command.START_NFC_COMPONENT ? "oauth_token" : "token", UUID.randomUUID().toString());
        return ident.next();
    }

    /**
     * A document whose chip can't be read skips the chip reading.
     */
    public SessionState documentSupportsNfc(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        int at = ident.flow.indexOf(ident.state) + 1;
        while (!((DocumentSupportsNfcRequest) request).getData().isDocumentSupportsNfc()
                && at < ident.flow.size() && NFC_READ.contains(ident.flow.get(at))) {
            at++;
        }
        return at < ident.flow.size() ? ident.flow.get(at) : SessionState.FINISHED;
    }

    /**
     * Without the chip reader's session id there is nothing to verify: the reading runs again.
     */
    public SessionState nfcDataVerification(IdentBackendStandIn.Ident ident, WebSocketRequest<?> request, Map<String, Object> data) {
        if (request.getState() != ident.state) {
            return SessionState.NONE;
        }
        String session = ((NfcDataVerificationRequest) request).getData().getReadIdSessionId();
        return session == null || session.isEmpty() ? ident.state : ident.next();
    }

    public static Map<String, Object> phrase(String key, String text, Map<String, Object> links) {
        Map<String, Object> phrase = new LinkedHashMap<>();
        phrase.put("name", key);
        phrase.put("translationKey", key);
        phrase.put("translatedText", text);
        phrase.put("links", links);
        return phrase;
    }

    public static Map<String, Object> link(String key, String text, String url, String base64) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("translationKey", key);
        link.put("translatedText", text);
        link.put("link", url);
        link.put("binaryBase64Content", base64);
        return link;
    }

    public static MockResponse page(String title, String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody("<html><head><title>" + title + "</title></head><body><p>" + body + "</p></body></html>");
    }

    /**
     * A one-page PDF that shows the text, Base64-encoded.
     */
    public static String pdf(String text) {
        String stream = "BT /F1 12 Tf 40 780 Td (" + text.replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return Base64.getEncoder().encodeToString(pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }
}
