/*
 * Abstract base for an RFID reader: subclasses implement connection, configuration and tag
 * operations, and report events through the protected raise methods. Each raise method posts a
 * message to a Handler bound to the constructing thread's Looper, and handleMessage later hands it
 * to the event manager on that thread. If no Handler could be made, events go straight to the
 * manager on the calling thread. The manager keeps the registered listeners and delivers each
 * event only to the newest one.
 */
package com.ellevio.lib.dev;

import android.os.Handler;
import android.os.Message;

import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.event.RfidReaderEventManager;
import com.ellevio.lib.dev.rfid.param.BaseSelectionMask;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.param.SimpleSelectionMask;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ModelType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.dev.rfid.type.ResultCode;

/**
 * Implements Handler.Callback so that the reader itself handles the messages its own Handler
 * receives.
 */
public abstract class ATRfidReader implements Handler.Callback {

    // ------------------------------------------------------------------------------------------
    // Private Variables
    // ------------------------------------------------------------------------------------------

    // Event Manager
    private RfidReaderEventManager event = new RfidReaderEventManager();

    // ------------------------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------------------------

    private final static int EVENT_STATE_CHANGED = 1000;

    /**
     * These codes tag the messages posted to eventHandler and pick the branch in handleMessage, so
     * all four must stay distinct.
     */
    private final static int EVENT_DETECT_TAG = 1001;

    private final static int EVENT_RESULT = 1002;

    private final static int EVENT_RSSI_CHANGED = 1003;

    // ------------------------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------------------------
    private Handler eventHandler;

    /**
     * new Handler(this) binds to the Looper of the constructing thread and throws on a thread
     * without one. In that case eventHandler is left null and every raise method falls back to
     * direct dispatch.
     */
    protected ATRfidReader() {
        try {
            eventHandler = new Handler(this);
        } catch (Exception e) {
            eventHandler = null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------------------------

    public void destroy() {

        // Release Reader Event Object.
        event.removeAll();
    }

    /**
     * ATRfidManager takes a false result as a failed connection and then destroys the reader.
     */
    public abstract boolean connect();

    public abstract void disconnect();

    public abstract void defaultProperties();

    public abstract void saveProperties();

    public abstract void stop();

    public abstract ReaderState getState();

    public abstract void setRegion(RegionType region);

    public abstract RegionType getRegion();

    public abstract int getPower();

    public abstract void setPower(int power);

    public abstract RangeValue getPowerRange();

    public abstract void setLbtChannel(boolean[] channels);

    public abstract boolean[] getLbtChannel(int count);

    public abstract int getTimeout();

    public abstract void setTimeout(int timeout);

    public abstract boolean getReportRssi();

    public abstract void setReportRssi(boolean report);

    public abstract int getInventoryTime();

    public abstract void setInventoryTime(int time);

    public abstract int getInventoryCount();

    public abstract void setInventoryCount(int count);

    public abstract int getIdleTime();

    public abstract void setIdleTime(int idleTime);

    public abstract String getFirmewareVersion();

    public abstract ModelType getModelType();

    public abstract boolean inventoryAnyTag();

    public abstract boolean inventoryAnyTag(SimpleSelectionMask selMask);

    public abstract boolean inventoryRailTag();

    public abstract boolean readAnyTagEx();

    public abstract boolean readEpcAnyTag();

    public abstract boolean readEpcAnyTag(SimpleSelectionMask selMask);

    public abstract boolean readEpcRailTag();

    public abstract boolean inventory6cTag();

    public abstract boolean inventory6cTag(SimpleSelectionMask selMask);

    public abstract boolean readEpc6cTag();

    public abstract boolean readEpc6cTag(SimpleSelectionMask selMask);

    public abstract boolean readMemory6c(BankType bank, int offset, int size);

    public abstract boolean readMemory6c(BankType bank, int offset, int size, SimpleSelectionMask selMask);

    public abstract boolean readMemory6c(BankType bank, int offset, int size, String password);

    public abstract boolean readMemory6c(BankType bank, int offset, int size, String password, SimpleSelectionMask selMask);

    public abstract boolean writeMemory(BankType bank, int offset, String data);

    public abstract boolean writeMemory(BankType bank, int offset, String data, SimpleSelectionMask selMask);

    public abstract boolean writeMemory(BankType bank, int offset, String data, String password);

    public abstract boolean writeMemory(BankType bank, int offset, String data, String password, SimpleSelectionMask selMask);

    public abstract boolean lock(LockParam lockParam);

    public abstract boolean lock(LockParam lockParam, SimpleSelectionMask selMask);

    public abstract boolean lock(LockParam lockParam, String password);

    public abstract boolean lock(LockParam lockParam, String password, SimpleSelectionMask selMask);

    public abstract boolean kill(String password);

    public abstract boolean kill(String password, SimpleSelectionMask selMask);

    public abstract boolean inventory6bTag();

    public abstract boolean inventory6bTag(SimpleSelectionMask selMask);

    public abstract boolean readEpc6bTag();

    public abstract boolean readEpc6bTag(SimpleSelectionMask selMask);

    public abstract boolean readMemory6b(int offset, int size);

    public abstract boolean readMemory6b(int offset, int size, BaseSelectionMask selMask);

    /**
     * Registers a listener with the manager. Dispatch goes only to the last entry in its list, so
     * the newest listener is the one that receives events.
     */
    public void setEventListener(RfidReaderEventListener listener) {

        // Add Event Listener.
        event.addEventListener(listener);
    }

    /**
     * Removes the given listener, whatever its position in the list.
     */
    public void removeEvnetListener(RfidReaderEventListener listener) {

        // Remove Event Listener.
        event.removeEventListener(listener);
    }

    /**
     * Removes the most recently added listener. ATRfidManager.onDestroy relies on this when
     * listeners outnumber holders.
     */
    public void removeEventListener() {

        // Remove Event Listener.
        event.removeLastEventListener();
    }

    /**
     * Protected members are also visible within the same package, which lets ATRfidManager compare
     * this count with its reference count.
     */
    protected int getListenerCount() {
        return event.getCount();
    }

    /**
     * When posted, the state travels in msg.obj and is delivered later on the Handler's thread
     * instead of the thread that raised it.
     */
    protected void raiseOnReaderStateChanged(ReaderState state) {

        if (eventHandler == null) {
            event.raiseReaderStateChanged(state);
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_STATE_CHANGED, state));
        }
    }

    /**
     * The tag string is carried in msg.obj and cast back to String in handleMessage.
     */
    protected void raiseOnReaderDetectTag(String tag) {

        if (eventHandler == null) {
            event.raiseReaderDetectTag(tag);
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_DETECT_TAG, tag));
        }
    }

    /**
     * The result code is carried in msg.obj and cast back to ResultCode in handleMessage.
     */
    protected void raiseOnReaderResult(ResultCode result) {

        if (eventHandler == null) {
            event.raiseReaderResult(result);
        } else {
            eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_RESULT, result));
        }
    }

    protected void raiseOnReaderRssiChanged(int rssi) {

        if (eventHandler == null) {
            event.raiseReaderRssiChanged(rssi);
        } else {
            // The int RSSI travels in arg1, so it is not boxed into obj; arg2 is unused and set to
            // 0.
            eventHandler.sendMessage(eventHandler.obtainMessage(EVENT_RSSI_CHANGED, rssi, 0));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_STATE_CHANGED:
                event.raiseReaderStateChanged((ReaderState) msg.obj);
                break;
            case EVENT_DETECT_TAG:
                event.raiseReaderDetectTag((String) msg.obj);
                break;
            case EVENT_RESULT:
                event.raiseReaderResult((ResultCode) msg.obj);
                break;
            case EVENT_RSSI_CHANGED:
                event.raiseReaderRssiChanged(msg.arg1);
                break;
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler like this one.
        return false;
    }
}
