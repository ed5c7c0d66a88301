/*
 * Static holder for ZoOm settings that other code reads without an instance.
 */
package de.valvidex.core.jalvolia;

import android.text.TextUtils;

import com.jalvolia.zoom.sdk.ZoomCustomization;

import de.valvidex.core.data.easyrs.UiHelper;

public class JalvoLiaConfig {

    // Static references to the JalvoLia Config Objects.
    public static ZoomCustomization customization;
    public static String publicKey;

    static {
        TextUtils.isEmpty(UiHelper.defaultLabel);
        // This is set once when the class loads: PEM text with a BEGIN line, base64 lines each
        // ended by a newline, and an END line with no trailing newline.
        publicKey = "-----BEGIN PUBLIC KEY-----\n" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzcFx8OHVd/ENfL43ImQj\n" +
                "yKWGWtcLXg4JM3qH9G1Z0OHUkQrDaAasH2v1/nZOEA0fwguy+VsYckXhCSeUIl/c\n" +
                "hSwmGe/xghE594WJck++PSqOhlR3I3fIEOxgIaNlVD9bopp7dhOaZPwWHWFkZC5s\n" +
                "7OoaplUJfIOfNcgagkZvzaeflN7lyTBVY9br6rpgZKQIsn87SxOw7LyMSESo7F93\n" +
                "FgA2o9VmffsHAwSzdzPYlsntbCuQpzoEb6erlIYWl8EP6by3Eqq/7m1BbfpV7DML\n" +
                "iGIVSfytqr0nJNYSamGx68LRO2p0NDRXYGozIb1IyJawJiYCv11CVJcyKpP5Qijp\n" +
                "swIDAQAB\n" +
                "-----END PUBLIC KEY-----";
        new ZoomCustomization();
    }

}
