package com.ellevio.lib.dev.event;

import android.util.Log;

import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.event.EventListener;

/**
 * Each raise method delivers to the last entry of listenerList only; earlier listeners receive
 * nothing while a later one is registered.
 */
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

        RfidReaderEventListener temp;

        // Get temporary event listener.
        int count = listenerList.size() - 1;
        // count is the last index. With an empty list it is -1 and the event is dropped.
        if (count >= 0) {
            temp = listenerList.get(count);

            // A null last entry drops the event; there is no fallback to an earlier listener.
            if (temp != null) {
                // Listener exceptions are logged and swallowed so they never reach the raising
                // code or the Handler's message loop.
                try {
                    // Raise event.
                    temp.onReaderStateChanged(state);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader state changed (" + state + ")", e);
                }
            }
        }
    }

    public void raiseReaderDetectTag(String epc) {

        RfidReaderEventListener temp;

        // Get temporary event listener.
        int count = listenerList.size() - 1;
        // Same last-listener and exception rules as raiseReaderStateChanged.
        if (count >= 0) {
            temp = listenerList.get(count);

            if (temp != null) {
                try {
                    // Raise event.
                    temp.onReaderDetectTag(epc);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader detect tag (" + epc + ")", e);
                }
            }
        }
    }

    public void raiseReaderResult(ResultCode result) {

        RfidReaderEventListener temp;

        // Get temporary event listener.
        int count = listenerList.size() - 1;
        if (count >= 0) {
            temp = listenerList.get(count);

            if (temp != null) {
                try {
                    // Raise event.
                    temp.onReaderResult(result);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader result (" + result + ")", e);
                }
            }
        }
    }

    public void raiseReaderRssiChanged(int variable) {

        RfidReaderEventListener temp;

        // Get temporary event listener.
        int count = listenerList.size() - 1;
        if (count >= 0) {
            temp = listenerList.get(count);

            if (temp != null) {
                try {
                    // Raise event.
                    temp.onReaderRssiChanged(variable);
                } catch (Exception e) {
                    Log.e(TAG, "ERROR. Failed to raise RFID Reader RSSI changed (" + variable + ")", e);
                }
            }
        }
    }
}
