/*
 * Lets pages in a WebView upload files, offering a camera capture next to the system picker, and
 * handles a few other browser events for the host activity. A page's request stores its callback
 * and params, then the storage and camera permission checks run. If a permission is missing, the
 * flow resumes from handlePermissionResult, which the activity must forward, and the chooser is
 * then started for result. The activity must also forward handleActivityResult, which either
 * passes picked URIs back or copies a captured photo into MediaStore and delivers it.
 * attachActivity must run before any callback, since every path uses mainActivity.
 */
package ellevex.android.utils

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.os.Parcelable
import android.provider.MediaStore
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileNotFoundException
import ellevex.android.activities.MainActivity
import ellevex.android.core.utils.Logger
import ellevex.android.manager.crashlytics.CrashReporter

@Suppress("OVERRIDE_DEPRECATION")
class FileChoosingWebChromeClient(private val crashlyticsManager: CrashReporter) : WebChromeClient() {

    companion object {
        private const val tag = "ellevex.android.utils.FileChoosingWebChromeClient"
        @JvmField
        val FILE_CHOOSER_REQUEST_CODE = AndroidUtils.stringBucket("ellevex.android.fileChooser")
        @JvmField
        val LEGACY_FILE_CHOOSER_REQUEST_CODE = AndroidUtils.stringBucket("ellevex.android.legacyFileChooser")
        private const val CAMERA_PERMISSION_REQUEST_CODE = 777
        private const val EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 111

        /**
         * Returns true when granted or when there is no activity; otherwise it asks for the camera
         * permission and returns false, and the answer arrives later in handlePermissionResult.
         */
        fun Activity?.hasCameraPermission(): Boolean {
            return this?.run {
                val permissionCheck: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
                    false
                } else true
            } ?: true
        }

        fun Activity?.hasStoragePermission(): Boolean {
            return this?.run {
                // Only WRITE_EXTERNAL_STORAGE is checked, but read and write are requested
                // together so one dialog covers both.
                val permissionCheck: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
                    false
                } else true
            } ?: true
        }
    }

    /**
     * Set by attachActivity; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mainActivity: MainActivity
    /**
     * Pending callbacks for the modern and legacy flows; each is set to null once it receives a
     * value.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var legacyFilePathCallback: ValueCallback<Uri>? = null
    /**
     * Provider URI and file the camera app writes into, replaced each time launchChooser runs with
     * the camera option.
     */
    private var cameraImageUri: Uri? = null
    private var cameraImageFile: File? = null
    /**
     * Kept so the chooser intent can be rebuilt after a permission dialog returns.
     */
    private var fileChooserParams: FileChooserParams? = null

    /**
     * Copies the camera's temporary photo into a new MediaStore image entry and returns that
     * entry's URI, or null when the insert fails.
     */
    private fun saveCapturedImage(): Uri? {
        val contentResolver: ContentResolver = mainActivity.contentResolver
        cameraImageUri?.run {
            contentResolver.notifyChange(this, null)
        }

        val timestamp: String = System.currentTimeMillis().toString()
        val fileName = "IMG_$timestamp.jpg"

        // Create a content values object to describe the image
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.TITLE, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the entry stays hidden from other apps while pending; the flag
                // is cleared after the bytes are written.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }

        // Insert the image into the MediaStore
        val imageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

        imageUri?.let { uri ->
            cameraImageUri?.let { tempImageUri ->
                try {
                    // Write the contents of the temporary file to the new image URI
                    val outputStream = contentResolver.openOutputStream(uri)
                    outputStream.use { output ->
                        contentResolver.openInputStream(tempImageUri).use { input ->
                            if (output != null && input != null) {
                                input.copyTo(output)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failed copy removes the half-made entry before rethrowing, so no empty
                    // image is left in MediaStore.
                    contentResolver.delete(uri, null, null)
                    throw e
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Reuses the same values with IS_PENDING set to 0 to publish the finished image.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            imageUri?.let { contentResolver.update(it, contentValues, null, null) }
        }

        return imageUri
    }

    private fun launchChooser(withCamera: Boolean, intent: Intent, requestCode: Int) {
        // Wraps the page's intent in a system chooser; with the camera option, a capture intent is
        // added as an extra initial choice.
        val chooserIntent: Intent = Intent.createChooser(intent, "Image Chooser")

        if (withCamera) {
            val baseDir: File? = AppDirectories.getPicturesDir(mainActivity)
            val cameraFileDir: File = File(baseDir, "temp")
            cameraFileDir.takeUnless { it.exists() }?.mkdirs()

            // Example: a time of 1234 ms gives temp/IMG_1234.jpg, so each launch gets a fresh file
            // name.
            val cameraFilePath: String = cameraFileDir.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg"

            cameraImageFile = File(cameraFilePath)
            // The camera app is given the file as this URI from PhotoProvider rather than as a raw
            // path.
            cameraImageUri = PhotoProvider.toProviderUri(cameraImageFile!!)

            // Add the camera options.
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(captureIntent))
        }

        // The outcome is expected to come back through handleActivityResult with this request
        // code.
        mainActivity.startActivityForResult(chooserIntent, requestCode)
    }

    private fun launchFileChooserWithCamera() {
        // Proceeds only if camera permission is already held; otherwise the chooser is started
        // from handlePermissionResult once the user answers.
        if (mainActivity.hasCameraPermission()) fileChooserParams?.run {
            val intent: Intent? = createIntent()
            intent?.run {
                launchChooser(true, this, FILE_CHOOSER_REQUEST_CODE)
            }
        }
    }

    /**
     * The legacy upload entry WebView calls by this signature.
     * mediaCapture and acceptType are ignored, and only images are offered.
     */
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, mediaCapture: String?, acceptType: String?) {
        Logger.logInfoTagged(tag, "onShowFileChooser other")
        legacyFilePathCallback = uploadMsg
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        // The legacy flow starts without any permission check, always with the camera option.
        launchChooser(true, i, LEGACY_FILE_CHOOSER_REQUEST_CODE)
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
        // Two-argument legacy variant; it forwards an empty capture value, which the
        // three-argument form ignores.
        openFileChooser(uploadMsg, "", acceptType)
    }

    override fun onShowFileChooser(webViewParam: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        Logger.logInfoTagged(tag, "onShowFileChooser 5.0+")
        this.filePathCallback = filePathCallback
        this.fileChooserParams = fileChooserParams

        // Storage is checked first, then camera. Returning true tells WebView that this client
        // will answer the callback later.
        if (mainActivity.hasStoragePermission()) launchFileChooserWithCamera()
        return true
    }

    /**
     * Hands the copied photo's URI to the pending callback; on FileNotFoundException or
     * NullPointerException, the page gets null instead.
     */
    private fun handleCameraResult(requestCode: Int) {
        var result: Uri? = null
        try {
            Logger.logDebugTagged("respondToWebViewWithCameraResult", ":(")
            result = saveCapturedImage()
            cameraImageFile = null
            deliverResult(result)
        } catch (e: FileNotFoundException) {
            Logger.logDebugTagged("respondToWebViewWithCameraResult", e.message)
            deliverResult(null)
        } catch (e: NullPointerException) {
            Logger.logDebugTagged("respondToWebViewWithCameraResult", e.message)
            deliverResult(null)
        }
    }

    private fun deliverResult(result: Uri?) {
        // The modern callback is answered first when both are set; it gets an array of one URI, or
        // null when nothing was chosen.
        when {
            filePathCallback != null -> {
                filePathCallback?.onReceiveValue(if (result == null) null else arrayOf(result))
                filePathCallback = null
            }
            legacyFilePathCallback != null -> {
                legacyFilePathCallback?.onReceiveValue(result)
                legacyFilePathCallback = null
            }
        }
    }
    fun handleActivityResult(requestCode: Int, resultCode: Int, intent: Intent?){
        // A null data intent is treated as a camera capture when the result is OK, since the
        // capture writes to EXTRA_OUTPUT instead of returning data; a cancel answers null.
        if (intent == null) {
            if (resultCode == Activity.RESULT_OK) handleCameraResult(requestCode) else deliverResult(null)
        } else {
            val result: Uri? = intent.getData()
            if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
                // parseResult turns the result code and intent into URIs, giving null when the
                // user cancelled.
                val results: Array<Uri>? = FileChooserParams.parseResult(resultCode, intent)
                filePathCallback!!.onReceiveValue(results)
                filePathCallback = null
            } else if (requestCode == LEGACY_FILE_CHOOSER_REQUEST_CODE && legacyFilePathCallback != null) {
                // Legacy pages get the single data URI only on RESULT_OK.
                legacyFilePathCallback?.onReceiveValue(if (resultCode == Activity.RESULT_OK) result else null)
                legacyFilePathCallback = null
            }
        }
    }
    fun handlePermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray){
        // If request is cancelled, the result arrays are empty.
        val granted: Boolean = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        @Suppress("NON_EXHAUSTIVE_WHEN")
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> {
                Logger.logInfoTagged(tag, "onRequestPermissionsResult: CAMERA_PERMISSION_REQUEST_CODE Granted?$granted")
                fileChooserParams?.run {
                    val intent: Intent? = createIntent()
                    intent?.run {
                        // A camera denial still opens the chooser, just without the capture
                        // option.
                        launchChooser(granted, this, FILE_CHOOSER_REQUEST_CODE)
                    }
                }
            }

            EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE -> {
                if (granted) {
                    Logger.logInfoTagged(tag, "onRequestPermissionsResult: EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE Granted.")
                    launchFileChooserWithCamera()
                } else {
                    Logger.logInfoTagged(tag, "onRequestPermissionsResult: EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE Denied.")
                    // A storage denial ends the request by answering the page with null.
                    deliverResult(null)
                }
            }

            else -> crashlyticsManager.logException(Throwable("FileChoosingWebChromeClient handling permission it didn't request"))
        }
    }

    fun attachActivity(activity: MainActivity) {
        mainActivity = activity
    }

    private class PermissionGrantTask(private val request: PermissionRequest) : Runnable {
        override fun run() {
            Logger.logInfoTagged(tag, request.origin.toString())
            if (request.origin.toString() == "file:///") {
                Logger.logInfoTagged(tag, "GRANTED")
                request.grant(request.resources)
            } else {
                Logger.logInfoTagged(tag, "DENIED")
                request.deny()
            }
        }
    }

    override fun onPermissionRequest(request: PermissionRequest) {
        Logger.logInfoTagged(tag, "onPermissionRequest")
        mainActivity.runOnUiThread(PermissionGrantTask(request))
    }

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // A throwaway WebView takes the new window's load; its first page start hands the URL to
        // ExternalLinkOpener and then destroys it.
        val targetWebView = WebView(mainActivity)
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = targetWebView
        // Sending the message attaches the new WebView, so the window's navigation starts in it.
        resultMsg.sendToTarget()

        targetWebView.webViewClient = object : WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Defers to the default handling, which cancels the load.
                super.onReceivedSslError(view, handler, error)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                url?.run {
                    val opener: ExternalLinkOpener = ExternalLinkOpener(mainActivity)
                    opener.openExternally(this)
                }
                // The WebView is destroyed after its first page start, so only the first URL is
                // forwarded.
                targetWebView.destroy()
            }
        }
        return true
    }

    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String) {
        // Adapts the older three-argument callback into the ConsoleMessage form at DEBUG level.
        onConsoleMessage(ConsoleMessage(message, sourceID, lineNumber, ConsoleMessage.MessageLevel.DEBUG))
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        val theMessage = consoleMessage.message()

        mainActivity.webViewClient.pageListener?.run {
            // Messages containing "session" are passed to the page listener; every message is
            // logged and reported as handled.
            if (theMessage.contains("session")) {
                onPageStarted(theMessage)
            }
        }

        Logger.logInfoTagged("LocalStorage", theMessage)
        return true
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // Forwards load progress, from 0 to 100, to the activity.
        mainActivity.onWebViewProgressChanged(newProgress)
    }
}
