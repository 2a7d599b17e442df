/*
 * Shows and dismisses SearchDialog through an Activity's FragmentManager and checks which
 * lifecycle callbacks reach the handler registered with Runtime for its managed type. The handler
 * lets every callback except onCreateDialog run the DialogFragment base code through
 * Runtime.invokeBase, and answers onCreateDialog itself with a plain Dialog, which must be the one
 * the fragment shows. A second test runs the same show and dismiss with no handler registered.
 */
package md5ce31c7d8d25c31788d9c7425650e83ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import mono.android.Runtime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchDialogTest {

    private static final String TYPE = "StockMobile.And.Screens.Dialogs.SearchDialog";

    /**
     * Robolectric creates, starts and resumes an Activity so the fragment has something to attach
     * to; this is the android.app FragmentManager that SearchDialog's show takes.
     */
    private final FragmentManager fragments =
            Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager();

    @After
    public void removeHandler() {
        Runtime.setHandler(TYPE, null);
    }

    /** Shows the dialog through the activity's FragmentManager, then dismisses it. */
    private Dialog showAndDismiss(SearchDialog dialog) {
        dialog.show(fragments, "search");
        // show only commits a transaction; running it now attaches the fragment and creates its
        // dialog, so getDialog is not null.
        fragments.executePendingTransactions();
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        dialog.dismiss();
        // Dismissal is finished on the main looper, so it is idled before checking that the dialog
        // is hidden and the fragment removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertFalse(dialog.isAdded());
        return shown;
    }

    @Test
    public void handsEveryCallbackToTheManagedSideAndShowsItsDialog() throws Throwable {
        List<String> calls = new ArrayList<>();
        Dialog[] created = new Dialog[1];
        SearchDialog dialog = new SearchDialog();
        Runtime.setHandler(TYPE, (peer, method, args) -> {
            assertSame(dialog, peer);
            calls.add(method);
            // Every other callback runs DialogFragment's own code so the lifecycle still works;
            // only onCreateDialog is answered here, and its Dialog is kept to compare with the
            // shown one.
            if (!method.equals("onCreateDialog"))
                return Runtime.invokeBase(peer, method, args);
            return created[0] = new Dialog(dialog.getActivity());
        });

        Dialog shown = showAndDismiss(dialog);
        assertSame(created[0], shown);
        // The recorded order runs from attach to destroy, with onDismiss between onStart and
        // onPause.
        assertEquals(List.of("onAttach", "onCreate", "onCreateDialog", "onStart", "onDismiss", "onPause",
                "onDestroy"), calls);
    }

    @Test
    public void withNoHandlerRunsTheLifecycleOfDialogFragment() throws Throwable {
        // With no handler registered, the same show and dismiss must still pass every assertion in
        // showAndDismiss.
        showAndDismiss(new SearchDialog());
    }
}
