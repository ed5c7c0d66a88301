/*
 * Shows a translucent, untitled dialog that holds a progress bar; callers set the bar's value
 * through setProgress.
 */
package ellevex.android.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import de.tipico.games.R

class ProgressDialog(context: Context) : Dialog(context, android.R.style.Theme_Translucent_NoTitleBar) {
    private var progressBar: ProgressBar? = null
    /**
     * setProgress does nothing until onCreate has found the bar, and the value is not kept.
     */
    fun setProgress(value: Int) {
        if (progressBar != null) {
            progressBar!!.progress = value
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.progress_bar_fragment)
        progressBar = findViewById(R.id.progressBar)
    }
}
