/*
 * Delivers reader events to the listeners kept in listenerList, inherited from EventListener. Each
 * raise method picks only the last entry, so the most recently added listener alone receives
 * events until it is removed. Null entries are skipped. An exception thrown by a listener is
 * logged and not passed on, so a failing callback does not break dispatch.
 */
package com.ellevio.lib.dev.event;

import android.util.Log;

import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.event.EventListener;

public class RfidReaderEventManager extends EventListener<RfidReaderEventListener> {

    // ------------------------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------------------------

    // TAG
    private static final String TAG = "RfidReaderEventManager";

    // ------------------------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------------------------

    public void raiseReaderStateChanged(ReaderState state) {

        RfidReaderEventListener listener;

        // Get temporary event listener.
        int last = listenerList.size() - 1;
        // With an empty list the last index is -1 and the event is dropped.
        if (last >= 0) {
            // Example: with listeners [A, B], last is 1 and only B is called; A gets nothing while
            // B stays registered.
            listener = listenerList.get(last);

            if (listener != null) {
                // Only Exception is caught, so an Error thrown from a callback still propagates to
                // the caller.
                try {
                    // Raise event.
                    listener.onReaderStateChanged(state);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader state changed (" + state + ")", e);
                }
            }
        }
    }

    public void raiseReaderDetectTag(String epc) {

        RfidReaderEventListener listener;

        // Get temporary event listener.
        int last = listenerList.size() - 1;
        // Same rule as above: an empty list drops the event, otherwise only the newest listener
        // gets it.
        if (last >= 0) {
            listener = listenerList.get(last);

            if (listener != null) {
                try {
                    // Raise event.
                    listener.onReaderDetectTag(epc);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader detect tag (" + epc + ")", e);
                }
            }
        }
    }

    public void raiseReaderResult(ResultCode result) {

        RfidReaderEventListener listener;

        // Get temporary event listener.
        int last = listenerList.size() - 1;
        // Result events follow the same newest-listener rule, so an older listener never sees a
        // result while a newer one is registered.
        if (last >= 0) {
            listener = listenerList.get(last);

            if (listener != null) {
                try {
                    // Raise event.
                    listener.onReaderResult(result);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader result (" + result + ")", e);
                }
            }
        }
    }

    /**
     * When posted through the reader's Handler, the value arrives here from msg.arg1.
     */
    public void raiseReaderRssiChanged(int rssi) {

        RfidReaderEventListener listener;

        // Get temporary event listener.
        int last = listenerList.size() - 1;
        if (last >= 0) {
            listener = listenerList.get(last);

            if (listener != null) {
                // A failure is logged along with the RSSI value that was being delivered.
                try {
                    // Raise event.
                    listener.onReaderRssiChanged(rssi);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader RSSI changed (" + rssi + ")", e);
                }
            }
        }
    }
}
