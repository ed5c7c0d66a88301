package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.util.IDnowCommonUtils;

/**
 * Keeps the typed signing code where the ENTER_OTP step reads it (the holder's identifier, which
 * the resend button sets to "RESEND") and enables the sign button once the code has its 6 digits
 * and a network is there.
 */
public class OtpTextWatcher implements TextWatcher {

    public static final int CODE_LENGTH = 6;

    public final SignCodeFragment fragment;

    public OtpTextWatcher(SignCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String code = editable.toString().trim();
        SessionFrameHolder.getInstance().identifier = code;
        fragment.signButton.setEnabled(code.length() == CODE_LENGTH
                && IDnowCommonUtils.isNetworkConnected(fragment.getContext()));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
