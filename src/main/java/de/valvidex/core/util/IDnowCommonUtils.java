/*
 * Static UI, text and validation helpers, plus a background task that saves signing PDFs. The PDF
 * task decodes Base64 content to a file in the app's files directory. Then, on the main thread, it
 * stores a link or path in the shared SessionFrameHolder and lets the waiting activity move on
 * once enough documents are saved. Transaction numbers are checked against the id patterns of the
 * configured custom environments, or of the built-in ones when there are none. The corner radius
 * for button backgrounds comes from UiSettings.
 */
package de.valvidex.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.IDnowEnvironment;
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.SigningDocumentCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

public class IDnowCommonUtils {
    /**
     * Uses the display's real size, system bars included, and divides height by width, so a 1080 x
     * 2340 portrait screen gives about 2.17.
     */
    public static float screenAspectRatio(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return (float) point.y / point.x;
    }

    public static int dpToPx(Context context, int dp) {
        // Adds 0.5 before the int cast to round to the nearest pixel: at density 2.625, 10 dp is
        // 26.25 + 0.5 = 26.75, giving 26 px.
        return (int) (context.getResources().getDisplayMetrics().density * ((float) dp) + 0.5f);
    }

    public static String linkHtml(String name, String url) {
        return "<a href=\"" + url + "\">" + name + "</a>";
    }

    /**
     * A null list returns the localized text unformatted, even for an empty key. Otherwise an
     * empty key gives "", and the list fills the {0}, {1} placeholders, so a pattern "Step {0}"
     * with ["5"] gives "Step 5".
     */
    public static String formatMessage(String key, List<String> list) {
        if (list == null) {
            return LocalizedStrings.getString(key);
        }
        if (!TextUtils.isEmpty(key)) {
            return MessageFormat.format(LocalizedStrings.getString(key), list.toArray());
        }
        return "";
    }

    public static void hideKeyboard(Context context, View inputView) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    /**
     * Keeps the view's current typeface when the store has none for that name.
     */
    public static void setFont(Context context, TextView textView, String text) {
        Typeface typeface = FontStore.getTypeface(context, text);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    @SuppressLint("RestrictedApi")
    public static void setButtonTint(Button button, ColorStateList list) {
        // On API 21 an AppCompatButton takes the tint through its own support setter; every other
        // case goes through ViewCompat.
        if (Build.VERSION.SDK_INT == 21 && (button instanceof AppCompatButton)) {
            ((AppCompatButton) button).setSupportBackgroundTintList(list);
        } else {
            ViewCompat.setBackgroundTintList(button, list);
        }
    }

    public static boolean isOldAndroid() {
        return Build.VERSION.SDK_INT < 23;
    }

    public static boolean isNetworkConnected(Context context) {
        // Gives false when the connectivity service or an active network is missing, so only an
        // active network that reports connected counts.
        NetworkInfo networkInfo = null;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Only the card-sized id card gets the card overlay; paper documents and null don't.
     */
    public static boolean isIdCard(DocumentType documentType) {
        return documentType == DocumentType.IDCARD;
    }

    public static boolean isPaperDocument(DocumentType documentType) {
        // Null and every other type give false; only these three paper variants count.
        return documentType != null && (documentType.equals(DocumentType.DRIVERS_LICENSE_PAPER)
                || documentType.equals(DocumentType.IDCARD_PAPER) ||
                documentType.equals(DocumentType.RESIDENCE_PERMIT_PAPER));
    }

    /**
     * Requires the background to be a StateListDrawable whose first two children are
     * GradientDrawables, or the casts throw. Both children get the configured radius in px, which
     * is 25 dp when none is set.
     */
    public static void applyCornerRadius(Context context, View view) {
        DrawableContainer.DrawableContainerState drawableContainerState =
                (DrawableContainer.DrawableContainerState)
                        ((StateListDrawable) view.getBackground()).getConstantState();
        if (drawableContainerState.getChildren().length >= 2) {
            GradientDrawable pressedGradient = (GradientDrawable) drawableContainerState.getChildren()[0];
            GradientDrawable releasedGradient = (GradientDrawable) drawableContainerState.getChildren()[1];
            if (!(
                    releasedGradient == null || pressedGradient == null)) {
                releasedGradient.setCornerRadius(
                        dpToPx(context, UiSettings.getInstance().getCornerRadius())
                );
                pressedGradient.setCornerRadius(
                        dpToPx(context, UiSettings.getInstance().getCornerRadius())
                );
            }
        }
    }

    public static void showKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, 1);
    }

    @Keep
    public static boolean transactionNumberInvalid(String idCheckString) {
        if (UiHelper.isEmptyString(idCheckString))
            return true;

        // Drops every run of characters other than ASCII letters, digits and hyphens before
        // matching, so "ab 12_3" becomes "ab123".
        idCheckString = idCheckString.replaceAll("[^a-zA-Z0-9-]+", "");

        // A full pattern match breaks out of the labelled block to return false (valid); leaving
        // either loop without a match returns true (invalid). Custom environments, when present,
        // replace the built-in ones rather than adding to them.
        instances:
        if (IDnowOrchestrator.config.customEnvironments.isEmpty()) {
            for (Map.Entry<IDnowEnvironment.EnvironmentId, IDnowEnvironment> environmentEntry :
                    IDnowEnvironment.environments.entrySet()) {
                if (environmentEntry.getValue().idPattern.matcher(idCheckString).matches()) {
                    break instances;
                }
            }
            return true;
        } else {
            for (IDnowEnvironment env : IDnowOrchestrator.config.customEnvironments) {
                if (env.idPattern.matcher(idCheckString).matches()) {
                    break instances;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Writes a Base64 PDF in the background, then records its location for the signing flow. The
     * callback must be a SigningDocumentCallback, because onPostExecute casts it.
     */
    public static class PdfSaveTask extends AsyncTask {
        public String base64Data;
        public String fileName;
        public LoadCallback callback;
        public String template;
        public String label;

        public PdfSaveTask(String base64Data, String fileName, String template, String label,
                           LoadCallback callback) {
            this.base64Data = base64Data;
            this.fileName = fileName;
            this.callback = callback;
            this.template = template;
            this.label = label;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            try {
                // Flag 0 is Base64.DEFAULT; the stream opens without append, so a file with the
                // same name is overwritten.
                byte[] decodedData = Base64.decode(base64Data, 0);
                File file = new File(IDnowOrchestrator.context.getFilesDir(), fileName);
                try (FileOutputStream fos = new FileOutputStream(file, false)) {
                    fos.write(decodedData);
                    fos.flush();
                }
                // The absolute path is handed to onPostExecute; an IOException yields null
                // instead.
                return file.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object filePath) {
            String path = (String) filePath;
            if (path != null) {
                // The file name picks what is stored. The contract and my-data PDFs become links
                // put in place of the template's placeholder, the sign document keeps only its
                // path, and other names store nothing.
                if (fileName.equals("qes_contract.pdf")) {
                    String html = template.replace(
                            "$(signatureContract)",
                            linkHtml(
                                    label,
                                    path));
                    SessionFrameHolder.getInstance().firstApprovalHtml =
                            html;
                } else if (fileName.equals("qes_my_data_doc.pdf")) {
                    String html = template.replace("$(myData)", linkHtml(label, path));
                    SessionFrameHolder.getInstance().secondApprovalHtml =
                            html;
                } else if (fileName.equals("qes_sign_doc.pdf")) {
                    SessionFrameHolder.getInstance().signDocPath = path;
                }
            }

            // Runs even when the path is null, so the count and the state advance still happen
            // after a failed save.
            LoadCallback callback = this.callback;
            boolean qesOnly =
                    SessionFrameHolder.getInstance().flowType.equals("QES_ONLY");
            IDnowActivity activity = ((SigningDocumentCallback) callback).activity;
            String logTag = activity.tag;
            // The counter sits on the activity and is shared by all its PDF tasks. In the QES_ONLY
            // flow the loader closes and the next state starts only once the count reaches 2; any
            // other flow advances after every saved file.
            activity.savedPdfCount++;
            if (qesOnly) {
                activity = ((SigningDocumentCallback) callback).activity;
                if (activity.savedPdfCount >= 2) {
                    activity.stateViews.dismiss();
                    Analytics2.log("TS_Signing data loader");
                    activity = ((SigningDocumentCallback) callback).activity;
                    activity.handleNextState(activity.nextState);
                }
            } else {
                activity.stateViews.dismiss();
                Analytics2.log("TS_Signing data loader");
                activity = ((SigningDocumentCallback) callback).activity;
                activity.handleNextState(activity.nextState);
            }
        }
    }

    public interface LoadCallback {
    }
}
