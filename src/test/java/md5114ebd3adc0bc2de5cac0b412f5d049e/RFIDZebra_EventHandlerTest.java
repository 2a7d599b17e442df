/*
 * Checks that RFIDZebra_EventHandler passes the read and status callbacks of RfidEventsListener to
 * the handler registered with Runtime for its managed type, with itself as the peer and the event
 * object as the first argument. The events are called in order and the recorded list is compared
 * as callback name then event object.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zebra.rfid.api3.RfidEventsListener;
import com.zebra.rfid.api3.RfidReadEvents;
import com.zebra.rfid.api3.RfidStatusEvents;

import java.util.ArrayList;
import java.util.List;

import mono.android.Runtime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDZebra_EventHandlerTest {

    private static final String TYPE = "StockMobile.Core.SAL.RFIDZebra+EventHandler";

    @After
    public void removeHandler() {
        Runtime.setHandler(TYPE, null);
    }

    @Test
    public void handsReadAndStatusEventsToTheManagedSide() throws Throwable {
        List<Object> calls = new ArrayList<>();
        // Typed as the interface so the test calls it the same way any RfidEventsListener is
        // called.
        RfidEventsListener listener = new RFIDZebra_EventHandler();
        Runtime.setHandler(TYPE, (peer, method, args) -> {
            assertSame(listener, peer);
            calls.add(method);
            calls.add(args[0]);
            return null;
        });
        RfidReadEvents read = new RfidReadEvents();
        RfidStatusEvents status = new RfidStatusEvents();

        listener.eventReadNotify(read);
        listener.eventStatusNotify(status);

        // The event objects are compared by equals against the instances passed in, each following
        // its callback name.
        assertEquals(List.of("eventReadNotify", read, "eventStatusNotify", status), calls);
    }
}
