package de.valvidex.backend;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Part of the stand-in ident backend (IdentBackendStandIn): the plain English text of each key
 * that the SDK looks up, and of the feedback keys that the stand-in sends, as the backend's
 * resources answer carries them (the intro's step titles come with the intro itself). Keys are
 * given without their common prefix, idnow.platform.
 */
public class EnglishTexts {

    public static final String PREFIX = "idnow.platform.";
    public static final String TEXTS = """
            FinishIdent.sendingResult=We are sending your results. This takes a moment.
            abort.popup.message=Do you really want to cancel the identification?
            abort.popup.no=No, continue
            abort.popup.title=Cancel identification?
            abort.popup.yes=Yes, cancel
            abort.reason.back=Back to identification
            abort.reason.confirmation=Thank you. The identification is cancelled.
            abort.reason.later=I want to continue later
            abort.reason.noDocument=I don't have my ID document with me
            abort.reason.other=Other reason
            abort.reason.subtitle=Your answer helps us to improve the identification.
            abort.reason.technical=I have technical problems
            abort.reason.title=Why do you want to cancel?
            aborted.title=Identification aborted
            banktransfer.finish.invalidTan=Try again or use a different identification method.
            banktransfer.finish.loginFailed=Please use another bank account or try another identification method.
            banktransfer.finish.sessionTimeout=Your session timed out due to inactivity. Please try again.
            banktransfer.finish.techError=Sorry, due to a technical error we were unable to verify you.
            banktransfer.finish.transactionError=Transfer not possible from selected account. Please try again with a different account.
            banktransfer.finish.validationError=Please ensure you are using the same ID for both front and back side scans.
            banktransfer.intro.header=Bank Transfer
            banktransfer.intro.message=Next, confirm your account by transferring 1 cent from your online banking.
            banktransfer.landing.continueButton=Start Bank Transfer
            banktransfer.landing.header=Bank Transfer
            banktransfer.landing.message=Login to your bank account and transfer 1 cent
            cancel.identification=Cancel Identification
            classification.idselection.continue=Continue
            classification.idselection.issuing.country=Issuing country
            classification.idselection.select.issuing.country=Select the country that issued your document
            classification.idselection.idcard=ID card
            classification.idselection.driverslicense=Driver's license
            classification.idselection.residencepermit=Residence permit
            consent.v2.cancel=Cancel
            documentcapture.v2.instruction.startButton=Start
            documentcapture.v2.preview.continueButton=Use this photo
            documentcapture.v2.preview.message=Is the whole document sharp and readable?
            documentcapture.v2.preview.redoButton=Take again
            documentcapture.v2.success.message=Submitted
            documentcapture.v2.userInput.continueButton=Continue
            documentcapture.v2.driversLicense.instruction.message=Take a photo of your driver's license.
            documentcapture.v2.driversLicense.hint.message=Place the whole license in the frame.
            documentcapture.v2.bankDocument.instruction.message=Take a photo of your bank document.
            documentcapture.v2.bankDocument.hint.message=Place the whole page in the frame.
            documenttype.idcard=ID card
            documenttype.idcard_paper=Paper ID card
            documenttype.drivers_license_paper=Paper driver's license
            documenttype.residence_permit_paper=Paper residence permit
            face.instruction.title=Take a selfie
            facecomparison.v2.finished=Your face was compared with your ID photo.
            facecomparison.v2.initial=Place your face inside the frame
            feedback.fullname.missing=Your full name is missing. Please enter it.
            feedback.fullname.title=Full name missing
            finish.title=Identification ended
            finish.unsuccessful=The identification was not successful.
            hint.hold.phone.still=Hold the phone still
            intro.button.ready=I'm ready
            intro.header=How it works
            jalvolia.getready.button=Start
            jalvolia.getready.message=Hold your phone at eye level and follow the instructions.
            jalvolia.getready.title=Get ready for your face scan
            jalvolia.notInitialized=The face scan is not available on this device.
            label.capture=Take photo
            label.checkbox.unchecked=Not checked
            label.close=Close
            label.continue=Continue
            label.ok=OK
            liveness.v2.finished=Done. Your face was recorded.
            liveness.v2.picture.taken=Picture taken
            liveness.v3.left.message.initial=Turn your head slowly to the left
            liveness.v3.right.message.initial=Turn your head slowly to the right
            liveness.v4.instruction.left.message=Turn your head to the left
            liveness.v4.instruction.right.message=Turn your head to the right
            liveness.v4.waiting.verify.message=Please wait while we verify your face
            nfc.instruction.message=Hold your ID document to the back of your phone to read its chip.
            nfc.instruction.startButton=Start reading
            ocr.checkscreenLabel.addressCity=City
            ocr.checkscreenLabel.addressStreet=Street
            ocr.checkscreenLabel.mrz=Machine readable zone
            ocr.checkscreenLabel.firstname=First name
            ocr.checkscreenLabel.lastname=Last name
            ocr.checkscreenLabel.documenttype=Document type
            ocr.checkscreenLabel.documentnumber=Document number
            ocr.manual.backside.success.message=Back side captured
            ocr.manual.continueButton=Continue
            ocr.manual.frontside.success.message=Front side captured
            ocr.manual.instruction.backside.message=Place the back of your document in the frame and take a photo.
            ocr.manual.instruction.backside.title=Back side
            ocr.manual.instruction.frontside.message=Place the front of your document in the frame and take a photo.
            ocr.manual.instruction.frontside.title=Front side
            ocr.manual.instruction.startButton=Start
            ocr.manual.preview.message=Is the whole document sharp and readable?
            ocr.manual.retakeButton=Take again
            ocr.v2.checkscreen.hello=Hello {0},
            ocr.v2.checkscreen.instructions=Please check that the data read from your document is correct.
            ocr.v2.checkscreen.proceedButton=Data is correct
            ocr.v2.checkscreen.redoButton=Scan again
            ocr.v4.instruction.backside.message=Place the back of your ID document in the frame.
            ocr.v4.instruction.backside.message.success=Back side read
            ocr.v4.instruction.backside.okButton=Scan back side
            ocr.v4.instruction.backside.title=Back side
            ocr.v4.instruction.frontside.message=Place the front of your ID document in the frame.
            ocr.v4.instruction.frontside.message.success=Front side read
            ocr.v4.instruction.frontside.okButton=Scan front side
            ocr.v4.instruction.frontside.title=Front side
            ocr2.v4.instruction.backside.message=Place the back of your ID document in the frame.
            ocr2.v4.instruction.backside.message.success=Back side read
            ocr2.v4.instruction.backside.okButton=Scan back side
            ocr2.v4.instruction.backside.title=Back side
            ocr2.v4.instruction.frontside.message=Place the front of your ID document in the frame.
            ocr2.v4.instruction.frontside.message.success=Front side read
            ocr2.v4.instruction.frontside.okButton=Scan front side
            ocr2.v4.instruction.frontside.title=Front side
            qes.contract.approval.continueButton=Continue to signing
            qes.contract.approval.document.text=document
            qes.contract.approval.header=Start Signing
            qes.contract.approval.message=You are signing
            qes.contract.confirmNumber.alert.cancel=Cancel
            qes.contract.confirmNumber.alert.chooseCountry.message=Please pick your country first!
            qes.contract.confirmNumber.alert.confirm=Confirm
            qes.contract.confirmNumber.alert.invalidPhoneNumber.message=Phone number not valid!
            qes.contract.confirmNumber.alert.message=Please confirm this phone number is correct.
            qes.contract.confirmNumber.confirmButton=Confirm
            qes.contract.confirmNumber.header=Confirm number
            qes.contract.confirmNumber.message=To start the signing process, please enter or confirm your phone number for receiving the signing code.
            qes.contract.intro.continueButton=Continue
            qes.contract.intro.header=Get ready
            qes.contract.intro.stepLabel=Step
            qes.contract.loader.SMS.message=Sending you an SMS with the signing code...
            qes.contract.loader.SMS.title=Sending SMS
            qes.contract.loader.data.message=Please wait while we fetch the signing data. This might take a few seconds.
            qes.contract.loader.data.title=Loading signing data
            qes.contract.nameConfirmation.alert.message=If the details are incorrect you will not be able to complete signing. Please contact your provider to send updated documents.
            qes.contract.nameConfirmation.confirmButton=Confirm
            qes.contract.nameConfirmation.header=Confirm to continue
            qes.contract.nameConfirmation.incorrectDetailsButton=Details incorrect?
            qes.contract.nameConfirmation.message=To begin the signing process, please ensure the name is correct.
            qes.contract.nameConfirmation.nameLabel=Name
            qes.contract.sign.codeHint=Enter code here
            qes.contract.sign.header=Sign
            qes.contract.sign.message=We have sent a 6-digit code to this mobile number $(number)
            qes.contract.sign.resendCodeButton=Resend code
            qes.contract.sign.signButton=Sign documents
            qes.contract.signingSubmitted.finishButton=Finish
            qes.contract.signingSubmitted.header=Signature submitted
            qes.contract.signingSubmitted.message=Your signature and request will be manually reviewed. You will receive a notification once the signing process is complete.
            qes.only.approval.message=To complete identification, please review the documents and sign digitally by entering the verification code that you will receive via SMS in the next step.
            rating.button.nothanks=No, thanks
            rating.button.ratenow=Rate now
            rating.message=How did you like the identification?
            rating.title=Rate us
            restart.message=The identification continues in a moment.
            restart.title=Let's try again
            retry=Retry
            securityfeature.analyzing.v4.header=Analyzing
            securityfeature.analyzing.v4.message=Please hold your document still.
            securityfeature.analyzing.v4.title=Checking the security features
            securityfeature.v4.instruction.left.circle.hologram.text=Flash\\nHologram
            securityfeature.v4.instruction.message=Tilt your document slowly under the torch so that its hologram shows.
            securityfeature.v4.instruction.startButton=Start
            securityfeature.v4.instruction.title=Security features
            securityfeature.v4.message.success=Security features recorded
            securityfeature.v5.header.step1=Step 1
            securityfeature.v5.message.step1=Hold your document inside the frame.
            securityfeature.v5.message.step2=Tilt your document slowly up and down.
            securityfeature.v5.popup.message=Center card in frame
            securityfeature.v5.title.step1=Hold still
            securityfeature.v5.title.step2=Tilt the document
            sendingResults.header=Sending results
            session.timeout.button=OK
            session.timeout.message=Your session timeout! \\n Click OK to start again
            tick.success=Success
            """;

    /** Every text by its full key. */
    public static Map<String, String> all() {
        Properties texts = new Properties();
        try {
            texts.load(new StringReader(TEXTS));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, String> messages = new HashMap<>();
        for (String key : texts.stringPropertyNames()) {
            messages.put(PREFIX + key, texts.getProperty(key));
        }
        return messages;
    }
}
