package hu.welvirel.onlineradioapplication.service;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.welvirel.onlineradioapplication.R;
import hu.welvirel.onlineradioapplication.manager.NetworkManager;
import hu.welvirel.onlineradioapplication.util.Callback;
import hu.welvirel.onlineradioapplication.util.Util;

/**
 * The app's one dialog box (layout dialog_box): a title, a scrolling message and one or two
 * buttons. Showing a new box closes the one on screen.
 */
public class DialogBoxService {

    public interface LotteryCallback {
        void onLotterySent();

        void onLotterySkipped();
    }

    private static DialogBoxService instance;

    /**
     * Runs on the main looper, so timed closes and closeTimedDialogBox close on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The box on screen, or null. Cleared when it is closed or dismissed.
     */
    private Dialog dialog;
    // True while the box on screen closes itself after a delay.
    private boolean timed;

    public static synchronized DialogBoxService getInstance() {
        if (instance == null) {
            instance = new DialogBoxService();
        }
        return instance;
    }

    /** autoCloseMillis > 0 closes the box after that many ms; OK with a null onOk just closes. */
    public void showDialog(Activity activity, String title, String message, String okText, int autoCloseMillis, Callback<Integer> onOk) {
        showDialog(activity, title, message, okText, autoCloseMillis, onOk, null, null);
    }

    /**
     * A set onOk gets 1 and must close the box itself. The Cancel button shows only with a
     * cancelText; it closes the box, then onCancel (if set) gets 0.
     */
    public void showDialog(Activity activity, String title, String message, String okText, int autoCloseMillis,
                           Callback<Integer> onOk, Callback<Integer> onCancel, String cancelText) {
        show(activity, title, message, okText, autoCloseMillis, onOk, onCancel, cancelText);
    }

    /** Like showDialog, but never closes by itself; flag is kept for the same argument order. */
    public void showNoAutoCloseDialog(Activity activity, String title, String message, String okText, int flag,
                                      Callback<Integer> onOk, String cancelText) {
        show(activity, title, message, okText, 0, onOk, null, cancelText);
    }

    /**
     * Asks for an e-mail address to enter the lottery. OK with a valid address sends the entry and
     * calls onLotterySent; No, Back or any other close calls onLotterySkipped. Only one of them,
     * once.
     */
    public void showLotteryDialog(Activity activity, String title, String description, String okText, String noText, LotteryCallback cb) {
        // Checked here and again inside runOnUiThread, since the activity may finish in between.
        if (!usable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!usable(activity)) {
                return;
            }
            // An array so the lambdas can set it. It makes sent and skipped exclusive, and each is
            // reported at most once.
            boolean[] done = {false};
            Dialog d = build(activity, title, description, okText, noText, () -> {
                if (!done[0]) {
                    done[0] = true;
                    cb.onLotterySkipped();
                }
            });
            EditText email = d.findViewById(R.id.dialog_box_input);
            email.setVisibility(View.VISIBLE);
            email.setHint(NetworkManager.getInstance().getLocalized("app-lottery-email"));
            d.findViewById(R.id.dialog_box_ok).setOnClickListener(v -> {
                // An invalid address keeps the box open with an error, and nothing is sent.
                if (!Util.validateEmail(email)) {
                    email.setError(NetworkManager.getInstance().getLocalized("app-lottery-email"));
                    return;
                }
                // Set before dismiss, because dismiss runs the onDismiss action, which would
                // otherwise also call onLotterySkipped.
                done[0] = true;
                d.dismiss();
                // The send result is ignored. onLotterySent is called without waiting for it.
                NetworkManager.getInstance().sendEmail("Lottery entry: " + email.getText().toString().trim(), sent -> { });
                cb.onLotterySent();
            });
            // No only dismisses. The skip callback comes from the dismiss listener, as it does for
            // Back.
            d.findViewById(R.id.dialog_box_cancel).setOnClickListener(v -> d.dismiss());
            // Never timed, so the box stays until it is answered.
            present(activity, d, 0);
        });
    }

    public void closeDialogBox() {
        // The field is cleared before dismiss, so the dismiss listener sees another box and leaves
        // the state alone.
        Dialog d = dialog;
        dialog = null;
        timed = false;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (Exception ignore) {
                // The window of a destroyed activity is already gone.
            }
        }
    }

    /** Closes the box only if it is one that closes itself after a delay. */
    public void closeTimedDialogBox() {
        if (timed) {
            // The close is posted to the main looper rather than run here.
            handler.post(this::closeDialogBox);
        }
    }

    /**
     * Lays the open box out again for the activity's current size: at the bottom or in the centre,
     * and 90% of the screen wide when fitWidth is set.
     */
    public void refreshDialogPos(boolean atBottom, boolean fitWidth, Activity activity) {
        Dialog d = dialog;
        // Does nothing if no box is showing or the activity is finishing or destroyed.
        if (d == null || !d.isShowing() || !usable(activity)) {
            return;
        }
        Window window = d.getWindow();
        window.setGravity(atBottom ? Gravity.BOTTOM : Gravity.CENTER);
        // With fitWidth, 1080 px widthPixels gives (int) (1080 * 0.9f) = 972 px.
        int width = fitWidth ? (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.9f) : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void show(Activity activity, String title, String message, String okText, int autoCloseMillis,
                      Callback<Integer> onOk, Callback<Integer> onCancel, String cancelText) {
        if (!usable(activity)) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!usable(activity)) {
                return;
            }
            // No onDismiss action, so Back or an outside tap closes these boxes without calling
            // onCancel.
            Dialog d = build(activity, title, message, okText, cancelText, null);
            d.findViewById(R.id.dialog_box_ok).setOnClickListener(v -> {
                if (onOk != null) {
                    onOk.handle(1);
                } else {
                    d.dismiss();
                }
            });
            d.findViewById(R.id.dialog_box_cancel).setOnClickListener(v -> {
                // Dismissed before onCancel runs, so a box opened from onCancel is not the one
                // being closed.
                d.dismiss();
                if (onCancel != null) {
                    onCancel.handle(0);
                }
            });
            present(activity, d, autoCloseMillis);
        });
    }

    private Dialog build(Activity activity, String title, String message, String okText, String cancelText, Runnable onDismiss) {
        Dialog d = new Dialog(activity);
        // No window title bar. The layout has its own title view.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_box);
        ((TextView) d.findViewById(R.id.dialog_box_title)).setText(title);
        ((TextView) d.findViewById(R.id.dialog_box_message)).setText(message);
        ((Button) d.findViewById(R.id.dialog_box_ok)).setText(okText);
        Button cancel = d.findViewById(R.id.dialog_box_cancel);
        if (cancelText != null) {
            cancel.setText(cancelText);
            cancel.setVisibility(View.VISIBLE);
        }
        d.setOnDismissListener(di -> {
            // Only the tracked box clears the state, so a replaced box's late dismiss leaves its
            // successor tracked.
            if (dialog == d) {
                dialog = null;
                timed = false;
            }
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        return d;
    }

    private void present(Activity activity, Dialog d, int autoCloseMillis) {
        // The previous box is closed first, so only one is ever tracked.
        closeDialogBox();
        dialog = d;
        timed = autoCloseMillis > 0;
        d.show();
        // Called after show, because refreshDialogPos skips a box that is not showing. Every box
        // starts centred at 90% width.
        refreshDialogPos(false, true, activity);
        if (timed) {
            handler.postDelayed(() -> {
                // A box replaced before the delay is not closed by the old timer.
                if (dialog == d) {
                    closeDialogBox();
                }
            }, autoCloseMillis);
        }
    }

    private static boolean usable(Activity activity) {
        // Activity.isDestroyed needs API level 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
