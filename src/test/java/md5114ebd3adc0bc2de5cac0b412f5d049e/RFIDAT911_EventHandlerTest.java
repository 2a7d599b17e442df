/*
 * Checks that RFIDAT911_EventHandler, once added to an RfidReaderEventManager, passes each raised
 * reader event to the handler registered with Runtime for its managed type, with itself as the
 * peer, the callback name and the event's arguments. The handler records names and arguments in
 * the order they arrive, so the final list holds one name and argument pair per raised event.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ellevio.lib.dev.event.RfidReaderEventManager;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mono.android.Runtime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDAT911_EventHandlerTest {

    /**
     * The handler is registered under this name and cleared after each test, so no handler is left
     * behind for later tests.
     */
    private static final String TYPE = "StockMobile.Core.SAL.RFIDAT911+EventHandler";

    @After
    public void removeHandler() {
        Runtime.setHandler(TYPE, null);
    }

    @Test
    public void handsEachReaderEventToTheManagedSide() throws Throwable {
        List<Object> calls = new ArrayList<>();
        RfidReaderEventManager events = new RfidReaderEventManager();
        RFIDAT911_EventHandler listener = new RFIDAT911_EventHandler();
        events.addEventListener(listener);
        // Returning null suits these callbacks, which return nothing.
        Runtime.setHandler(TYPE, (peer, method, args) -> {
            assertSame(listener, peer);
            calls.add(method);
            calls.addAll(Arrays.asList(args));
            return null;
        });

        events.raiseReaderStateChanged(ReaderState.Inventory6cMulti);
        events.raiseReaderDetectTag("3000E2001234");
        events.raiseReaderRssiChanged(-61);
        events.raiseReaderResult(ResultCode.MemoryLocked);

        // Each event adds its name and then its argument, e.g. the RSSI event adds
        // onReaderRssiChanged and then -61 boxed as an Integer.
        assertEquals(List.of("onReaderStateChanged", ReaderState.Inventory6cMulti, "onReaderDetectTag", "3000E2001234",
                "onReaderRssiChanged", -61, "onReaderResult", ResultCode.MemoryLocked), calls);
    }
}
