/*
 * Decides when to trigger a focus action by scoring camera autofocus states and checking that
 * score on a timer. updateFocusCount raises the score for each settled AF state and lowers it
 * otherwise. One static FocusHandler, bound to the newest controller, handles message 1 every five
 * seconds and calls the owner's focus() once the score reaches 10. Both sides lock on the
 * controller.
 */
package de.valvidex.core.capture;

import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/*===================================================================================================================*/
/*======== AUTOFOCUS ================================================================================================*/
/*===================================================================================================================*/
public class FocusAreaController {
    /**
     * Read by the handler on each tick; while false, the tick returns without re-posting, which
     * ends the timer loop.
     */
    public boolean isActive;
    public Integer focusCount = 0;
    /**
     * Static, so all controllers share one handler; a new controller rebinds it rather than
     * creating another.
     */
    public static FocusHandler sharedHandler;
    public FocusOwner listener;

    public FocusAreaController(FocusOwner listener)
    {
        this.listener = listener;
        if(FocusAreaController.sharedHandler == null)
        {
            FocusAreaController.sharedHandler = new FocusHandler(this);
        }
        else{
            FocusAreaController.sharedHandler.setOwner(this);
        }
    }
    /*################################################# Auto focus ###########################################*/
    // Counts up while the reported AF state is settled and down otherwise.
    public void updateFocusCount(Integer arg)
    {
        boolean startupdate=true;
        synchronized (this) {
            if (arg != null) {
                // The inactive state and both locked states count as settled; any other state, or
                // a null state, counts against the score.
                if (arg == CaptureRequest.CONTROL_AF_STATE_INACTIVE || arg == CaptureRequest.CONTROL_AF_STATE_FOCUSED_LOCKED || arg == CaptureRequest.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED) {
                    startupdate = true;
                } else {
                    startupdate = false;
                }
            } else {
                startupdate = false;
            }
            if (startupdate) {
                focusCount = focusCount + 1;
            } else {
                // The floor of zero keeps the score from going negative during long scans.
                if (focusCount >= 1) {
                    focusCount = focusCount - 1;
                }
            }
        }
    }
    public static class FocusHandler extends Handler
    {
        /**
         * Held weakly so the handler does not keep a discarded controller alive; once that
         * controller is collected, messages are ignored.
         */
        public WeakReference<FocusAreaController> owner;

        public FocusHandler(FocusAreaController owner) {
            this.owner = new WeakReference<FocusAreaController>(owner);
        }

        public void setOwner(FocusAreaController owner)
        {
            this.owner = new WeakReference<FocusAreaController>(owner);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            FocusAreaController ctrl = owner.get();
            if(ctrl == null || ctrl.isActive == false){
                return;
            }
            switch (inputMessage.what){
                case 1:

                    synchronized (ctrl) {
                        // For example, ten settled reports in a row with none against fire focus()
                        // on the next tick, and the score then starts again from zero.
                        if (ctrl.focusCount >= 10) {
                            ctrl.focusCount = 0;
                            ctrl.listener.focus();
                        }
                    }
                    ctrl.sharedHandler.sendEmptyMessageDelayed(1, 5000L);
                    break;
            }
        }
    }

     public interface FocusOwner{
        public void focus();
     }
}
