/*
 * Exercises the app's Java peer classes under Robolectric, with every managed call sent to a
 * Runtime handler that prints it and then runs the base method. Two dialog fragments are shown in
 * a real activity's FragmentManager and then dismissed. Then one message goes to each of two
 * Handler peers on the main looper. Idling the looper after each step delivers the queued work
 * before the next step prints.
 */
package mono.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

import md5114ebd3adc0bc2de5cac0b412f5d049e.RFIDChainway_SdkReceiver;
import md5114ebd3adc0bc2de5cac0b412f5d049e.RFIDMillionTech_ResponseHandler;
import md5ce31c7d8d25c31788d9c7425650e83ab.SearchDialog;
import md5ce31c7d8d25c31788d9c7425650e83ab.SearchRentalDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's Java peers on the runtime stand-in: two dialogs shown and dismissed, a message to each Handler. */
@RunWith(RobolectricTestRunner.class)
public class PeersExample {

    /**
     * Each name is the managed type of one imported peer: the two dialogs, the Chainway receiver
     * and the MillionTech response handler.
     */
    private static final String[] TYPES = {"StockMobile.And.Screens.Dialogs.SearchDialog",
            "StockMobile.And.Screens.Dialogs.SearchRentalDialog", "StockMobile.Core.SAL.RFIDChainway+SdkReceiver",
            "StockMobile.Core.SAL.RFIDMillionTech+ResponseHandler"};

    @Test
    public void run() throws Throwable {
        // The managed app's part: each type prints the call and runs its base, as an override calling base does.
        for (String type : TYPES)
            Runtime.setHandler(type, (peer, method, args) -> {
                System.out.println("  managed " + type + "." + method + " " + Arrays.toString(args));
                // Calling invokeBase keeps the platform behavior; returning null instead would
                // skip it, and the dialogs would not show or dismiss as Android expects.
                return Runtime.invokeBase(peer, method, args);
            });

        // setup() takes the activity through creation and resume, so its FragmentManager can
        // commit transactions.
        FragmentManager fragments = Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager();
        for (DialogFragment dialog : new DialogFragment[] {new SearchDialog(), new SearchRentalDialog()}) {
            System.out.println("The activity shows " + dialog.getClass().getSimpleName());
            dialog.show(fragments, "dialog");
            // show() only commits a transaction; executing it now creates the dialog, so
            // getDialog() on the next line is not null.
            fragments.executePendingTransactions();
            System.out.println("Showing: " + dialog.getDialog().isShowing() + "; the activity dismisses it");
            dialog.dismiss();
            // Idling runs the dismissal work posted to the main looper before the next dialog is
            // shown.
            shadowOf(Looper.getMainLooper()).idle();
        }

        Looper main = Looper.getMainLooper();
        for (Handler handler : new Handler[] {new RFIDChainway_SdkReceiver(main), new RFIDMillionTech_ResponseHandler(main)}) {
            System.out.println("A message to " + handler.getClass().getSimpleName() + " on the main looper");
            // obtainMessage(1, obj) sets what to 1 and obj to the string, and sendToTarget queues
            // it on the handler's looper.
            handler.obtainMessage(1, "3000E2001234").sendToTarget();
            // The message is delivered only when the main looper is idled, so each handler's call
            // prints before the next handler gets its message.
            shadowOf(main).idle();
        }
    }
}
