/*
 * Checks that RFIDChainway_SdkReceiver, a Handler on the main looper, passes each message it
 * handles to the handler registered with Runtime for its managed type, with the receiver as peer
 * and the Message as the only argument.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import mono.android.Runtime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDChainway_SdkReceiverTest {

    private static final String TYPE = "StockMobile.Core.SAL.RFIDChainway+SdkReceiver";

    @After
    public void removeHandler() {
        Runtime.setHandler(TYPE, null);
    }

    @Test
    public void handsEachMessageToTheManagedSide() throws Throwable {
        List<Object> calls = new ArrayList<>();
        RFIDChainway_SdkReceiver receiver = new RFIDChainway_SdkReceiver(Looper.getMainLooper());
        Runtime.setHandler(TYPE, (peer, method, args) -> {
            assertSame(receiver, peer);
            // what and obj are copied out during the call, since the Message can be recycled once
            // handling ends.
            Message message = (Message) args[0];
            calls.addAll(List.of(method, message.what, message.obj));
            return null;
        });

        receiver.obtainMessage(7, "E200").sendToTarget();
        // sendToTarget only queues the message; idling the main looper runs it on this thread
        // before the assertion, and without this the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("handleMessage", 7, "E200"), calls);
    }
}
