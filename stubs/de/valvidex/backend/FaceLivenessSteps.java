package de.valvidex.backend;

import java.util.Arrays;

import de.valvidex.ai.websocket.FrontalFaceImageVerificationRequest;
import de.valvidex.ai.websocket.JalvoLiaLivenessRequest;
import de.valvidex.ai.websocket.LookLeftFaceImageVerificationRequest;
import de.valvidex.ai.websocket.LookRightFaceImageVerificationRequest;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.Command;
import de.valvidex.ai.websocket.core.WebSocketRequest;

/**
 * Stand-in for the ident backend's face steps (the liveness with the frontal, look-left and
 * look-right pictures, the face comparison and the face SDK's 3D liveness). It has no face
 * matcher: a picture passes when it is a JPEG, a turned head's picture when it differs from the
 * frontal one, the comparison and the liveness when the session's pictures passed, and the 3D
 * liveness when a face map came with it. A failed picture keeps the session in its state.
 */
public class FaceLivenessSteps {

    public static void register(IdentBackendStandIn backend) {
        backend.handlers.put(Command.FRONTAL_IMAGE_VERIFICATION, (ident, request, data) ->
                isJpeg(image(request)) ? ident.next() : ident.state);
        backend.handlers.put(Command.COMPARISON, (ident, request, data) -> {
            data.put("result", isJpeg(lastImage(ident, SessionState.FACE_FRONTAL_IMAGE_VERIFICATION)));
            return ident.next();
        });
        IdentBackendStandIn.StepHandler turned = (ident, request, data) -> {
            byte[] image = image(request);
            boolean passed = isJpeg(image) && !Arrays.equals(image, lastImage(ident, SessionState.FACE_FRONTAL_IMAGE_VERIFICATION));
            data.put("result", passed);
            return passed ? ident.next() : ident.state;
        };
        backend.handlers.put(Command.LOOKLEFT_IMAGE_VERIFICATION, turned);
        backend.handlers.put(Command.LOOKRIGHT_IMAGE_VERIFICATION, turned);
        backend.handlers.put(Command.LIVE_DETECTION, (ident, request, data) ->
                isJpeg(lastImage(ident, SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION))
                        && isJpeg(lastImage(ident, SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION))
                        ? ident.next() : SessionState.FACE_FRONTAL_IMAGE_VERIFICATION);
        backend.handlers.put(Command.JALVOLIA_LIVENESS, (ident, request, data) -> {
            String faceMap = ((JalvoLiaLivenessRequest.Data) request.getData()).faceMap;
            data.put("result", faceMap != null && !faceMap.isEmpty());
            return ident.next();
        });
    }

    public static byte[] image(WebSocketRequest<?> request) {
        Object data = request.getData();
        if (data instanceof FrontalFaceImageVerificationRequest.Data) {
            return ((FrontalFaceImageVerificationRequest.Data) data).image;
        } else if (data instanceof LookLeftFaceImageVerificationRequest.Data) {
            return ((LookLeftFaceImageVerificationRequest.Data) data).image;
        } else if (data instanceof LookRightFaceImageVerificationRequest.Data) {
            return ((LookRightFaceImageVerificationRequest.Data) data).image;
        }
        return null;
    }

    /**
     * The picture of the last request the session sent in the given state.
     */
    public static byte[] lastImage(IdentBackendStandIn.Ident ident, SessionState state) {
        byte[] image = null;
        for (WebSocketRequest<?> request : ident.requests) {
            if (request.getState() == state) {
                image = image(request);
            }
        }
        return image;
    }

    public static boolean isJpeg(byte[] image) {
        return image != null && image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
    }
}
