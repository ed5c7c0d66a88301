/*
 * Maps the names the screens use onto layout resource ids of the generated R class, so a screen
 * can inflate a layout through a field here instead of through its R name. Each field is a plain
 * static int id. Most R names share a common prefix. A few do not, and two fields name the same
 * layout, so a renamed layout file has to be changed on every field that points at it.
 */
package de.valvidex.render;

/**
 * The layouts of the SDK's screens and list rows, by the names its screens use.
 */
public final class LayoutRes {

    public static final int bankTransferLanding = R.layout.idnow_bank_transfer_landing;
    public static final int confirmNumber = R.layout.idnow_confirm_number;
    public static final int crashHandling = R.layout.idnow_crash_handling;
    public static final int documentLayout = R.layout.idnow_document_layout;
    public static final int fragmentBankTransfer = R.layout.idnow_fragment_bank_transfer;
    public static final int fragmentCountryList = R.layout.idnow_fragment_country_list;
    public static final int fragmentScanInstruction = R.layout.idnow_fragment_scan_instruction;
    /**
     * This R name and those of the item, intro step view, signing finish and string row layouts
     * lack the prefix the other layouts carry; rename them by their own names.
     */
    public static final int fragment_nfc_landing = R.layout.fragment_nfc_landing;
    public static final int fragment_sign_code = R.layout.fragment_sign_code;
    public static final int fragment_user_input = R.layout.fragment_user_input;
    public static final int introLayout = R.layout.idnow_intro_layout;
    public static final int intro_step_view = R.layout.intro_step_view;
    public static final int item_reason = R.layout.item_reason;
    public static final int item_spinner = R.layout.item_spinner;
    public static final int item_spinner_dropdown = R.layout.item_spinner_dropdown;
    public static final int layoutIntroStep = R.layout.idnow_layout_intro_step;
    public static final int layoutOcrResult = R.layout.idnow_layout_ocr_result;
    public static final int layoutRating = R.layout.idnow_layout_rating;
    public static final int layoutSigningData = R.layout.idnow_layout_signing_data;
    public static final int layout_signing_finish = R.layout.layout_signing_finish;
    public static final int livenessLayout = R.layout.idnow_liveness_layout;
    public static final int mainActivity = R.layout.idnow_main_activity;
    public static final int ocrResultItemLayout = R.layout.idnow_ocr_result_item_layout;
    public static final int qesNameConfirm = R.layout.idnow_qes_name_confirm;
    public static final int qesTerms = R.layout.idnow_qes_terms;
    public static final int sessionTimeoutLayout = R.layout.idnow_session_timeout_layout;
    public static final int string_dropdown_row = R.layout.string_dropdown_row;
    public static final int string_input_row = R.layout.string_input_row;
    public static final int testActivity = R.layout.idnow_test_activity;
    public static final int userFeedbackLayout = R.layout.idnow_user_feedback_layout;

    /**
     * Only static ids live here, so the class is never instantiated. The fields declared after
     * this constructor are static constants all the same.
     */
    private LayoutRes() {
    }

    /**
     * countryItemLayout and countryItem both point at the country item layout; changing only one
     * would give screens that use different names different rows.
     */
    public static final int countryItemLayout = R.layout.idnow_country_item_layout;
    public static final int abortDialog = R.layout.idnow_abort_dialog;
    public static final int abortReason = R.layout.idnow_abort_reason;
    public static final int statusLayout = R.layout.idnow_status_layout;
    public static final int infoLayout = R.layout.idnow_info_layout;
    public static final int activityLayout = R.layout.idnow_activity_layout;
    public static final int feedbackDialog = R.layout.idnow_feedback_dialog;
    public static final int documentOptions = R.layout.idnow_fragment_document_options;
    /**
     * Fragment_IDDocument_list inflates a layout of this same name through its own R class, not
     * through this field.
     */
    public static final int documentList = R.layout.idnow_fragment_document_list;
    public static final int countryItem = R.layout.idnow_country_item_layout;
    public static final int uploadDocuments = R.layout.idnow_fragment_upload;
    public static final int jalvoliaLayout = R.layout.idnow_fragment_jalvolia;
}
