/*
 * Shares one RFID reader among callers through a static reference count. getInstance creates and
 * connects the reader on first use and counts every successful call. onDestroy uncounts a caller:
 * at zero or below it destroys the reader, and otherwise it drops the most recently added listener
 * when listeners outnumber holders. Each successful getInstance should therefore be paired with
 * one onDestroy.
 */
package com.ellevio.lib.dev;

import android.util.Log;

import com.ellevio.lib.dev.rfid.ATRfid900MAReader;

public class ATRfidManager {

    // ------------------------------------------------------------------------------------------
    // Static Variables
    // ------------------------------------------------------------------------------------------

    // Tag
    private static final String TAG = "ATRfidManager";

    // Reader Instance
    private static ATRfidReader reader = null;

    // Reader Refcount
    private static int refCount = 0;

    // ------------------------------------------------------------------------------------------
    // Static Methods
    // ------------------------------------------------------------------------------------------

    public static ATRfidReader getInstance() {

        // The reader is built and connected only when none exists, so later callers get the same
        // instance and the connection is not repeated.
        if (reader == null) {
            reader = new ATRfid900MAReader();
            // On a failed connect the half-built reader is destroyed and null is returned before
            // refCount is raised, so the failed call needs no matching onDestroy.
            if (!reader.connect()) {
                Log.e(TAG, "ERROR. Failed to connect device");
                reader.destroy();
                reader = null;
                return null;
            }
            Log.i(TAG, "INFO. Allocate new RFID reader");
        }

        // Increase RFID-Reader refence count.
        refCount++;

        // Print RFID-Reader refence count.
        Log.i(TAG, "INFO. Get RFID reader instance (" + refCount + ")");

        // Return allocated instance.
        return reader;
    }

    public static void onDestroy() {

        // Decrease RFID-Reader refence count.
        refCount--;

        // The reader is released once the last holder is gone, and the next getInstance builds and
        // connects a new one.
        if (refCount <= 0) {
            // Destory RFID-Reader
            if (reader != null) {
                reader.destroy();
                reader = null;
                Log.i(TAG, "INFO. Destroy RFID reader");
            }
        } else {
            // Example: with 2 holders left and 3 listeners still registered, 2 < 3, so one
            // listener is removed, taking out the newest, which is the one that currently gets
            // events.
            if (refCount < reader.getListenerCount()) {
                reader.removeEventListener();
                Log.d(TAG, "DEBUG. Remove Last Listener");
            }
        }

        // Print RFID-Reader refence count.
        Log.i(TAG, "INFO. Destroy RFID reader instance (" + refCount + ")");
    }

    /**
     * Reports the current number of holders, which only getInstance and onDestroy change.
     */
    public static int getRefCount() {
        return refCount;
    }
}
