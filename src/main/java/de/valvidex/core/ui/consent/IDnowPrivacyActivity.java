package de.valvidex.core.ui.consent;

import de.valvidex.core.ui.qes.IDnowQesTermsActivity;

/**
 * The privacy consent screen between the QES name confirmation and the ident screen, opened when
 * UiSettings.showPrivacyConsent is set. It is the terms screen: the user accepts the terms of
 * service and privacy policy, continue opens IDnowActivity and cancel asks whether to end the
 * signing. The abort reasons open in privacyContainer.
 */
public class IDnowPrivacyActivity extends IDnowQesTermsActivity {
}
