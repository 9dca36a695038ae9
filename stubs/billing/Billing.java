package billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the billing service (none is here; nothing is charged). It answers each purchase
 * on the main thread, after the call: unpaid, unless a test's own call has set another outcome.
 */
public class Billing {

    public enum Outcome {
        UNPAID, PAID, CANCELLED
    }

    public interface Listener {
        void onPaid();
        void onUnpaid();
        void onCancelled();
    }

    private static Outcome outcome = Outcome.UNPAID;

    /** For tests only. */
    public static void setOutcome(Outcome testOutcome) {
        outcome = testOutcome;
    }

    public static void buy(final String productId, final Listener listener) {
        final Outcome answer = outcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (answer == Outcome.PAID) {
                    listener.onPaid();
                } else if (answer == Outcome.CANCELLED) {
                    listener.onCancelled();
                } else {
                    listener.onUnpaid();
                }
            }
        });
    }
}
