/*
 * Queues feedback and error messages and shows them one at a time on the identification activity,
 * lowest maxValue first. Callers fill messageQueue and call showNextMessage. When delay is set, it
 * waits until at least three seconds have passed since the last shown message, then polls the head
 * of the queue. User feedback disables the camera, pauses capture and opens a dialog or fragment
 * chosen by the activity's next session state. Every other type opens an error dialog.
 */
package de.valvidex.core.ui.presenters;

import android.os.Handler;
import android.view.View;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.FeedbackData;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.IDnowActivity.ActivityMessageView;
import de.valvidex.core.ui.main.ActivityFragment;
import de.valvidex.core.ui.main.FaceVerificationDialog;
import de.valvidex.core.ui.main.FeedbackDialog;
import de.valvidex.core.ui.main.StatusFragment;
import de.valvidex.core.ui.main.UserFeedbackFragment;
import de.valvidex.core.ui.viewinterface.FeedbackView;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * MessagePresenter
 */
public class MessagePresenter {

    public static int instanceCount = 0;
    public FeedbackView view;
    //Used to keep a minimum time interval between two feedback messages.
    //Initialized with 0.
    public long lastShownAt;


    //Messages
    public final PriorityQueue<FeedbackData> messageQueue = new PriorityQueue<>(5, new MessagePriorityComparator());

    public MessagePresenter(FeedbackView view) {
        instanceCount = 0;
        this.view = view;
        this.lastShownAt = 0;
    }

    /**
     * Example for the delayed path: last shown at 10,000 ms and now 11,200 ms gives a difference
     * of 1,200, so the call is reposted after 1,800 ms. With lastShownAt still 0, the difference
     * is far above 3,000 and the message shows at once.
     */
    public void showNextMessage(boolean delay) {
        if (delay) {
            //reschedule with delay
            long currentTime = System.currentTimeMillis();
            long difference = currentTime - lastShownAt;
            if (difference <= 3000L) {
                // Handler() binds to the calling thread's Looper, so delayed calls must come from
                // a thread that has one, such as the main thread. The rescheduled call passes
                // false so it does not wait a second time.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextMessage(false);
                    }
                }, 3000L - difference);
            } else {
                showNextMessage(false);
            }
            return;
        }

        // An empty queue returns here without touching lastShownAt, so the spacing still counts
        // from the last message actually shown.
        FeedbackData data = messageQueue.poll();
        if (data == null) return;
        lastShownAt = System.currentTimeMillis();
        String message = data.message;
        // minValue is passed on as the problem count, which only the face verification dialog
        // receives.
        int problemCount = data.minValue;
        String subject = data.subject;


        if (data.type == FeedbackData.FeedbackType.USER_FEEDBACK) {
            ActivityMessageView messageView = (ActivityMessageView) view;
            IDnowOrchestrator.getInstance().reset();
            StatusFragment statusFragment = StatusFragment.find(messageView.activity.progressOverlay.fragmentManager);
            if (statusFragment != null) {
                statusFragment.overlay.setVisibility(View.INVISIBLE);
            }
            IDnowActivity activity = messageView.activity;
            boolean showGuide = activity.showGuide;
            ActivityFragment activityFragment = ActivityFragment.find(activity.progressOverlay.fragmentManager);
            if (activityFragment != null) {
                if (showGuide) {
                    activityFragment.guideView.setVisibility(View.VISIBLE);
                } else {
                    activityFragment.guideView.setVisibility(View.INVISIBLE);
                }
            }
            activity.cameraController.setEnabled(false);
            ActivityFragment captureFragment = ActivityFragment.find(activity.progressOverlay.fragmentManager);
            if (captureFragment != null) {
                captureFragment.pauseCapture();
            }
            // Only one dialog opens while dialogShown is set; a user feedback message polled while
            // it is already true is consumed without being shown.
            activity.feedbackShown = true;
            if (!activity.dialogShown) {
                activity.dialogShown = true;
                SessionState state = activity.nextState;
                if (state == SessionState.FACE_FRONTAL_IMAGE_VERIFICATION
                        || state == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION
                        || state == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION) {
                    FaceVerificationDialog.show(activity, state, message, subject, problemCount);
                } else if (message.contains("document.not.allowed")) {
                    FeedbackDialog.show(activity, state, LocalizedStrings.localize(message),
                            LocalizedStrings.localize(subject), Boolean.FALSE);
                } else {
                    UserFeedbackFragment.show(activity, state, message, subject, Boolean.FALSE);
                }
            }
        } else {
            // Every type other than user feedback is shown as an error dialog: the message (the
            // description) filled from the description's parameters, the subject (the title) from
            // the title's.
            ActivityMessageView messageView = (ActivityMessageView) view;
            // The error flag is set before the dialog opens, and the dialog gets TRUE where user
            // feedback dialogs get FALSE.
            IDnowActivity.setErrorShown(messageView.activity, true);
            IDnowActivity activity = messageView.activity;
            FeedbackDialog.show(activity, activity.nextState,
                    IDnowCommonUtils.formatMessage(data.message, data.choices),
                    IDnowCommonUtils.formatMessage(data.subject, data.options),
                    Boolean.TRUE);
        }
    }

    public boolean hasPendingMessages() {
        return messageQueue.size() > 0;
    }

    /**
     * Raw Comparator that casts both sides to FeedbackData, so the queue must hold only
     * FeedbackData. Integer.compare orders by maxValue ascending without subtraction overflow:
     * maxValue 1 is polled before 4.
     */
    public static class MessagePriorityComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            FeedbackData a = (FeedbackData) lhs;
            FeedbackData b = (FeedbackData) rhs;
            //order messages by maxValue in ascending order
            return Integer.compare(a.maxValue, b.maxValue);
        }
    }

}
