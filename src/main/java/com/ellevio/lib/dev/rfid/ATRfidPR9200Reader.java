/*
 * Adapts a DevPR9200 device to the ATRfidReader API by turning each tag operation into a guarded
 * call on that device and relaying its events back through the base class raise methods. Each
 * operation method first requires the device state to be Stop. It then records the new operation
 * state and mirrors continuous mode, the access password and any selection mask onto the device
 * before starting the device command. Completion arrives later through the listener built in the
 * constructor, which forwards detections and results and then drops the state back to Stop so the
 * next call passes the idle check. The cached continuousMode and password fields are seeded by
 * connect() and written to the device only when they change.
 */
package com.ellevio.lib.dev.rfid;

import android.util.Log;

import com.ellevio.lib.dev.ATRfidReader;
import com.ellevio.lib.dev.event.RfidReaderEventListener;
import com.ellevio.lib.dev.rfid.param.BaseSelectionMask;
import com.ellevio.lib.dev.rfid.param.LockParam;
import com.ellevio.lib.dev.rfid.param.RangeValue;
import com.ellevio.lib.dev.rfid.param.SimpleSelectionMask;
import com.ellevio.lib.dev.rfid.type.BankType;
import com.ellevio.lib.dev.rfid.type.ModelType;
import com.ellevio.lib.dev.rfid.type.ReaderState;
import com.ellevio.lib.dev.rfid.type.RegionType;
import com.ellevio.lib.dev.rfid.type.ResultCode;
import com.ellevio.lib.util.StringUtil;
import com.ellevio.lib.util.SysUtil;

/**
 * Reader bound to a single DevPR9200 instance for its whole life: the device is created and
 * power-cycled in the constructor and released in destroy().
 */
public class ATRfidPR9200Reader extends ATRfidReader {
    // region Static Variables

    private static final String TAG = "ATRfidPR9200Reader";

    // endregion

    // region Constants
    private final String DEFAULT_ACCESS_PASSWORD = "0";
    /**
     * Compile-time switch for every Log call in this class; while it is true, info and error lines
     * are written for each call and event, with passwords always shown as ****.
     */
    private final boolean DEBUG = true;
    // endregion

    // region Variables
    private RfidReaderEventListener listener;
    /**
     * Created once in the constructor with the listener below and set to null by destroy(). The
     * other methods dereference it without a null check, so they may only be called between
     * construction and destroy().
     */
    private DevPR9200 device;
    /**
     * Local copy of the device's continuous mode: true during multi-tag inventories, false for
     * single reads, memory access and lock. The detect handler reads it to decide whether one
     * detection ends the operation.
     */
    private boolean continuousMode;
    /**
     * Local copy of the access password last sent to or read from the device. It is compared
     * before each write so that unchanged values cause no device call.
     */
    private String password;
    // endregion

    // region Constructors
    public ATRfidPR9200Reader() {
        super();

        // 0. Initialize
        listener = new RfidReaderEventListener() {
            // State changes from the device are forwarded unchanged; unlike the detect and result
            // handlers, this handler never resets the state to Stop.
            @Override
            public void onReaderStateChanged(ReaderState state) {
                if (DEBUG) Log.i(TAG, "EVENT. onReaderStateChanged(" + state + ")");
                raiseOnReaderStateChanged(state);
            }

            // Detections are routed by the operation the device was set to. Inventory states pass
            // the value on and end the operation only in single-tag mode, memory-read states pass
            // it on and always end it, and any other state, such as Stop, WriteMemory or Lock,
            // drops the event. Example: after inventory6cTag() continuous mode is true, so each
            // EPC is raised while the state stays Inventory6cMulti until a result event arrives.
            @Override
            public void onReaderDetectTag(String epc) {
                if (DEBUG) Log.i(TAG, "EVENT. onReaderDetectTag(" + epc + ")");

                // 1. Check operation
                switch (device.getState()) {
                    case Inventory6cMulti:
                    case Inventory6cSingle:
                    case Inventory6bMulti:
                    case Inventory6bSingle:
                    case Inventory6cSelect:

                        // A. Convert detect event
                        raiseOnReaderDetectTag(epc);

                        // B. Update state
                        if (!continuousMode) {
                            // Single reads such as readEpc6cTag() finish on their first detection:
                            // this sets the device back to Stop and announces it.
                            raiseOnReaderStateChanged();
                        }
                        break;

                    // A memory read ends on its first detect event: the value is raised and the
                    // reader is returned to Stop in the same step.
                    case ReadMemory6c:
                    case ReadMemory6b:
                        raiseOnReaderDetectTag(epc);
                        raiseOnReaderStateChanged();
                        break;

                    default:
                        break;
                }
            }

            // Any result code, success or failure, ends the current operation. The code is raised
            // first, so listeners see the outcome before the Stop state change that follows.
            @Override
            public void onReaderResult(ResultCode code) {
                if (DEBUG) Log.i(TAG, "EVENT. onReaderResult(" + code + ")");

                // 1. Invoke result event
                raiseOnReaderResult(code);

                // 2. Update state
                raiseOnReaderStateChanged();
            }

            // RSSI values are forwarded as received; getReportRssi() and setReportRssi() in this
            // class have no effect on them.
            @Override
            public void onReaderRssiChanged(int rssi) {
                if (DEBUG) Log.i(TAG, "EVENT. onReaderRssiChanged(" + rssi + ")");
                raiseOnReaderRssiChanged(rssi);
            }
        };

        // 1. Initialize variables
        continuousMode = false;
        // Starts as an empty, non-null string, so the equals() checks in the password setters work
        // even before connect() loads the device password.
        password = "";

        // 2. Initialize device
        device = new DevPR9200(listener);
        // The device is built with the listener above, which is why the listener is created first.
        // The device is then power-cycled with a 100 ms off period, so each new reader starts from
        // a fresh power-up.
        device.powerOff();
        SysUtil.sleep(100);
        device.powerOn();
    }
    // endregion

    // region Members
    @Override
    public void destroy() {
        // Base teardown runs first. The device is then disconnected and powered off, and because
        // the field is then null, a second destroy() does nothing further here.
        super.destroy();

        if (device != null) {
            disconnect();
            device.powerOff();
            device = null;
        }
    }

    /**
     * Returns true only when the device link opens. On success it reads the device's continuous
     * mode and access password into the local caches, so later setters compare against the
     * device's real values instead of the constructor defaults false and "".
     */
    @Override
    public boolean connect() {
        boolean result = false;

        // 1. Check device state
        if (!device.connect()) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to connect device");
        } else {
            // 2. Get device properties
            getContinuousMode();
            getAccessPassword();

            result = true;

            if (DEBUG) Log.i(TAG, "INFO. Connected RFID device");
        }
        return result;
    }

    /**
     * Closes the device link without changing power; destroy() calls this before powering the
     * device off.
     */
    @Override
    public void disconnect() {
        device.disconnect();
        if (DEBUG) Log.i(TAG, "INFO. Disconnected RFID device");
    }

    // endregion

    // region [Read] Methods
    @Override
    public boolean readEpc6cTag() {
        // Single-tag 6C EPC read. It returns false with only a log line unless the reader is idle
        // (Stop). A true return means only that the command started; the tag arrives later through
        // the detect handler, which recognises the ReadMemory-free Inventory6cSingle state and
        // returns the reader to Stop after the first detection.
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6cTag()");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6cSingle);
            // Single mode makes the detect handler end the operation after one tag. Switching from
            // an earlier inventory costs one device write, while repeated single reads cost none.
            setContinuousMode(false);

            // 3. Run read operation
            if (!device.inventory6cSinle()) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readEpc6cTag()");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readEpc6cTag()");
                result = true;
            }
        }
        return result;
    }

    /**
     * Same flow as readEpc6cTag(), but only tags matching the mask are reported.
     */
    @Override
    public boolean readEpc6cTag(SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6cTag(" + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6cSingle);
            setContinuousMode(false);

            // The mask's bank, offset and action are set on the device before the command, which
            // itself receives only the mask string. Without these calls the device would keep
            // whatever bank, offset and action an earlier masked call left.
            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run read operation
            if (!device.inventory6cSinle(mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readEpc6cTag(" + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readEpc6cTag(" + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * 6B counterpart of readEpc6cTag(): same idle check, single mode and later delivery, but the
     * state is Inventory6bSingle.
     */
    @Override
    public boolean readEpc6bTag() {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6bTag()");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6bSingle);
            setContinuousMode(false);

            // 3. Run read operation
            if (!device.inventory6bSingle()) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readEpc6bTag()");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readEpc6bTag()");
                result = true;
            }
        }
        return result;
    }

    /**
     * 6B single read filtered by the mask, with the mask fields set on the device before the
     * command as in readEpc6cTag(mask).
     */
    @Override
    public boolean readEpc6bTag(SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6bTag(" + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6bSingle);
            setContinuousMode(false);

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run read operation
            if (!device.inventory6bSingle(mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readEpc6bTag(" + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readEpc6bTag(" + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Rail tags are not handled by this reader: the call logs an error and returns false without
     * touching the device or its state.
     */
    @Override
    public boolean readEpcRailTag() {
        if (DEBUG) Log.e(TAG, "ERROR. readEpcRailTag() - [Not supported method]");
        return false;
    }

    /**
     * Unsupported in the same way; nothing is sent to the device.
     */
    @Override
    public boolean readEpcAnyTag() {
        if (DEBUG) Log.e(TAG, "ERROR. readEpcAnyTag() - [Not supported method]");
        return false;
    }

    @Override
    public boolean readEpcAnyTag(SimpleSelectionMask mask) {
        if (DEBUG) Log.e(TAG, "ERROR. readEpcAnyTag(" + mask + ") - [Not supported method]");
        return false;
    }

    @Override
    public boolean readAnyTagEx() {
        if (DEBUG) Log.e(TAG, "ERROR. readAnyTagEx() - [Not supported method]");
        return false;
    }

    // endregion

    // region [Inventory] Methods
    @Override
    public boolean inventory6cTag() {
        // Continuous 6C inventory. After the idle check the state becomes Inventory6cMulti and
        // continuous mode is turned on. As a result, every detection is raised, none of them ends
        // the operation, and it runs until the device delivers a result event.
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at inventory6cTag()");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6cMulti);
            // Continuous mode is what stops the detect handler from resetting to Stop after the
            // first tag.
            setContinuousMode(true);

            // 3. Run read operation
            if (!device.inventory6cMulti()) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to inventory6cTag()");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. inventory6cTag()");
                result = true;
            }
        }
        return result;
    }

    /**
     * Masked continuous 6C inventory: the mask fields are set on the device before the command, as
     * in the masked single reads.
     */
    @Override
    public boolean inventory6cTag(SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at inventory6cTag(" + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6cMulti);
            setContinuousMode(true);

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run read operation
            if (!device.inventory6cMulti(mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to inventory6cTag(" + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. inventory6cTag(" + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Continuous 6B inventory, with the same state and continuous-mode handling as
     * inventory6cTag().
     */
    @Override
    public boolean inventory6bTag() {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at inventory6bTag()");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6bMulti);
            setContinuousMode(true);

            // 3. Run read operation
            if (!device.inventory6bMulti()) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to inventory6bTag()");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. inventory6bTag()");
                result = true;
            }
        }
        return result;
    }

    /**
     * Masked continuous 6B inventory; the bank, offset and action go to the device before the mask
     * string is passed to the command.
     */
    @Override
    public boolean inventory6bTag(SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at inventory6bTag(" + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Inventory6bMulti);
            setContinuousMode(true);

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run read operation
            if (!device.inventory6bMulti(mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to inventory6bTag(" + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. inventory6bTag(" + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Not supported here: logs an error and returns false with no device call.
     */
    @Override
    public boolean inventoryRailTag() {
        if (DEBUG) Log.e(TAG, "ERROR. inventoryRailTag() - [Not supported method]");
        return false;
    }

    @Override
    public boolean inventoryAnyTag() {
        if (DEBUG) Log.e(TAG, "ERROR. inventoryAnyTag() - [Not supported method]");
        return false;
    }

    @Override
    public boolean inventoryAnyTag(SimpleSelectionMask mask) {
        if (DEBUG) Log.e(TAG, "ERROR. inventoryAnyTag(" + mask + ") - [Not supported method]");
        return false;
    }

    // endregion

    // region [Data] Methods
    @Override
    public boolean readMemory6c(BankType bank, int offset, int length) {
        // Reads the given bank from offset for length using the default access password "0". The
        // reader must be idle. The state ReadMemory6c makes the detect handler raise the first
        // value and then end the operation.
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c(" + bank + ", " + offset + ", " + length + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.ReadMemory6c);
            setContinuousMode(false);
            // The overloads without a password always fall back to "0". Example: after
            // readMemory6c(bank, 0, 4, "1234") the cache holds "1234", so this call sends "0" to
            // the device again before reading.
            setAccessPassword();

            // 3. Run read operation
            if (!device.readMemory(bank, offset, length)) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", " + offset + ", " + length + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", " + length + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Default-password memory read limited to tags matching the mask; the mask fields are set on
     * the device after the password.
     */
    @Override
    public boolean readMemory6c(BankType bank, int offset, int length, SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c(" + bank + ", " + offset + ", " + length + ", " + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.ReadMemory6c);
            setContinuousMode(false);
            setAccessPassword();

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run read operation
            if (!device.readMemory(bank, offset, length, mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", " + offset + ", " + length + ", " + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", " + length + ", " + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Same read, but with a caller-supplied password. The password is sent to the device only if
     * it differs from the cached one, and it then stays cached.
     */
    @Override
    public boolean readMemory6c(BankType bank, int offset, int length, String password) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c(" + bank + ", " + offset + ", " + length + ", ****)");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.ReadMemory6c);
            setContinuousMode(false);
            // Example: two calls in a row with "1234" send the password once; a later call with
            // "0" sends it again.
            setAccessPassword(password);

            // 3. Run read operation
            if (!device.readMemory(bank, offset, length)) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", " + offset + ", " + length + ", ****)");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", " + length + ", ****)");
                result = true;
            }
        }
        return result;
    }

    /**
     * Password and mask combined: the password is applied first, then the mask fields, then the
     * masked read starts.
     */
    @Override
    public boolean readMemory6c(BankType bank, int offset, int length, String password, SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c(" + bank + ", " + offset + ", " + length + ", ****, " + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.ReadMemory6c);
            setContinuousMode(false);
            setAccessPassword(password);

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run read operation
            if (!device.readMemory(bank, offset, length, mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", " + offset + ", " + length + ", ****, " + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", " + length + ", ****, " + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * 6B memory reads return false at once, without a log line, a device call or a state change.
     */
    @Override
    public boolean readMemory6b(int offset, int length) {
        return false;
    }

    @Override
    public boolean readMemory6b(int offset, int length, BaseSelectionMask mask) {
        return false;
    }

    /**
     * Writes data into the bank at offset using the default password. The detect handler ignores
     * the WriteMemory state, so this operation ends only through a result event, which also
     * returns the reader to Stop.
     */
    @Override
    public boolean writeMemory(BankType bank, int offset, String data) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at  writeMemory(" + bank + ", " + offset + ", " + data + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.WriteMemory);
            setContinuousMode(false);
            // Overloads without a password reset the device to "0" first, whatever password an
            // earlier call used.
            setAccessPassword();

            // 3. Run write operation
            if (!device.writeMemory(bank, offset, data)) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", " + offset + ", " + data + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", " + data + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Masked write with the default password; the mask fields reach the device before the write
     * command.
     */
    @Override
    public boolean writeMemory(BankType bank, int offset, String data, SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at writeMemory(" + bank + ", " + offset + ", " + data + ", " + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.WriteMemory);
            setContinuousMode(false);
            setAccessPassword();

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run write operation
            if (!device.writeMemory(bank, offset, data, mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", " + offset + ", " + data + ", " + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", " + data + ", " + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Write with a caller-supplied password, which is sent only when it differs from the cached
     * value.
     */
    @Override
    public boolean writeMemory(BankType bank, int offset, String data, String password) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at writeMemory(" + bank + ", " + offset + ", " + data + ", ****)");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.WriteMemory);
            setContinuousMode(false);
            setAccessPassword(password);

            // 3. Run write operation
            if (!device.writeMemory(bank, offset, data)) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", " + offset + ", " + data + ", ****)");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", " + data + ", ****)");
                result = true;
            }
        }
        return result;
    }

    /**
     * Password and mask combined: the password is set, then the mask fields, then the masked write
     * starts.
     */
    @Override
    public boolean writeMemory(BankType bank, int offset, String data, String password, SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at writeMemory(" + bank + ", " + offset + ", " + data + ", ****, " + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.WriteMemory);
            setContinuousMode(false);
            setAccessPassword(password);

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run write operation
            if (!device.writeMemory(bank, offset, data, mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", " + offset + ", " + data + ", ****, " + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", " + data + ", ****, " + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Locks tag memory as described by param, using the default password. Like writes, a lock is
     * ended only by a result event, because the detect handler ignores the Lock state.
     */
    @Override
    public boolean lock(LockParam param) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Lock);
            setContinuousMode(false);
            setAccessPassword();

            // 3. Run lock operation
            if (!device.lock(param)) {
                if (DEBUG) Log.e(TAG, "ERROR. Falied to lock(" + param + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. lock(" + param + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Masked lock with the default password; the mask's bank, offset and action are set before the
     * command.
     */
    @Override
    public boolean lock(LockParam param, SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param + ", " + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Lock);
            setContinuousMode(false);
            setAccessPassword();

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run lock operation
            if (!device.lock(param, mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Falied to lock(" + param + ", " + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. lock(" + param + ", " + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Lock with a caller-supplied password that stays cached for later calls that pass a password.
     */
    @Override
    public boolean lock(LockParam param, String password) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param + ", ****)");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Lock);
            setContinuousMode(false);
            setAccessPassword(password);

            // 3. Run lock operation
            if (!device.lock(param)) {
                if (DEBUG) Log.e(TAG, "ERROR. Falied to lock(" + param + ", ****)");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. lock(" + param + ", ****)");
                result = true;
            }
        }
        return result;
    }

    /**
     * Password, mask fields and lock command are applied in that order.
     */
    @Override
    public boolean lock(LockParam param, String password, SimpleSelectionMask mask) {
        boolean result = false;

        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param + ", ****, " + mask + ")");
        } else {
            // 2. Set operation state
            device.setState(ReaderState.Lock);
            setContinuousMode(false);
            setAccessPassword(password);

            device.setMaskBank(mask.getBank());
            device.setMaskOffset(mask.getOffset());
            device.setMaskAction(mask.getAction());

            // 3. Run lock operation
            if (!device.lock(param, mask.getMask())) {
                if (DEBUG) Log.e(TAG, "ERROR. Falied to lock(" + param + ", ****, " + mask + ")");
            } else {
                if (DEBUG) Log.i(TAG, "INFO. lock(" + param + ", ****, " + mask + ")");
                result = true;
            }
        }
        return result;
    }

    /**
     * Kill is not supported by this reader; the password is neither logged in clear nor sent.
     */
    @Override
    public boolean kill(String password) {
        if (DEBUG) Log.e(TAG, "ERROR. Failed to not supported kill(****)");
        return false;
    }

    @Override
    public boolean kill(String password, SimpleSelectionMask mask) {
        if (DEBUG) Log.e(TAG, "ERROR. Failed to not supported kill(****, " + mask + ")");
        return false;
    }

    // endregion

    // region [Mode] Methods
    @Override
    public void stop() {
        // Asks the device to stop its current command. There is no idle check, and the state is
        // not changed here, so the return to Stop depends on the events the listener receives.
        if (DEBUG) Log.i(TAG, "INFO. stop()");
        device.stopOperation();
    }

    // endregion

    // region [Setting] Common Methods
    @Override
    public void saveProperties() {
        // Unlike defaultProperties(), saving is allowed in any state.
        if (DEBUG) Log.i(TAG, "INFO. saveProperties()");
        device.saveProperties();
    }

    /**
     * Resetting the device properties is refused, with only a log line, while an operation is in
     * progress. The local continuousMode and password caches are not refreshed by this call.
     */
    @Override
    public void defaultProperties() {
        // 1. Check device state
        if (device.getState() != ReaderState.Stop) {
            if (DEBUG) Log.e(TAG, "ERROR. Failed to not idle reader at saveProperties()");
        } else {
            if (DEBUG) Log.i(TAG, "INFO. defaultProperties()");
            device.defaultProperties();
        }
    }

    @Override
    public String getFirmewareVersion() {
        // The value comes straight from the device; the method name keeps the spelling the base
        // class declares.
        String version = device.getFirmwareVersion();
        if (DEBUG) Log.i(TAG, "INFO. getFirmewareVersion() - [" + version + "]");
        return version;
    }

    @Override
    public ReaderState getState() {
        // Reads the device state directly, so it reflects both the operation states set by the
        // methods above and the Stop set by the listener.
        ReaderState state = device.getState();
        if (DEBUG) Log.i(TAG, "INFO. getState() - [" + state + "]");
        return state;
    }

    @Override
    public ModelType getModelType() {
        ModelType type = device.getModelType();
        if (DEBUG) Log.i(TAG, "INFO. getModelType() - [" + type + "]");
        return type;
    }

    @Override
    public int getTimeout() {
        // The timeout and the settings below are pass-throughs with logging; no value is
        // range-checked or cached in this class.
        int timeout = device.getTimeout();
        if (DEBUG) Log.i(TAG, "INFO. getTimeout() - [" + timeout + "]");
        return timeout;
    }

    @Override
    public void setTimeout(int timeout) {
        if (DEBUG) Log.i(TAG, "INFO. setTimeout(" + timeout + ")");
        device.setTimeout(timeout);
    }

    @Override
    public RangeValue getPowerRange() {
        // Gives the device's allowed power range; setPower() does not check against it.
        RangeValue range = device.getPowerRange();
        if (DEBUG) Log.i(TAG, "INFO. getPowerRange() - [" + range + "]");
        return range;
    }

    @Override
    public int getPower() {
        int power = device.getPower();
        if (DEBUG) Log.i(TAG, "INFO. getPower() - [" + power + "]");
        return power;
    }

    @Override
    public void setPower(int power) {
        if (DEBUG) Log.i(TAG, "INFO. setPower(" + power + ")");
        // The value is passed on without comparing it with getPowerRange().
        device.setPower(power);
    }

    @Override
    public RegionType getRegion() {
        RegionType region = device.getRegion();
        if (DEBUG) Log.i(TAG, "INFO. getRegion() - [" + region + "]");
        return region;
    }

    @Override
    public void setRegion(RegionType region) {
        if (DEBUG) Log.i(TAG, "INFO. setRegion(" + region + ")");
        // The region goes to the device as given, with no idle check.
        device.setRegion(region);
    }

    /**
     * Gets lbt channel.
     *
     * @param count the channel count
     * @return the lbt channel
     */
    @Override
    public boolean[] getLbtChannel(int count) {
        // The count is passed to the device unchanged, and the log line formats the returned flags
        // through StringUtil.
        boolean[] channels = device.getLbtChannel(count);
        if (DEBUG) Log.i(TAG, "INFO. getLbtChannel() - [" + StringUtil.getBooleanArray(channels) + "]");
        return channels;
    }

    /**
     * Sets lbt channel.
     *
     * @param channels the channels
     */
    @Override
    public void setLbtChannel(boolean[] channels) {
        if (DEBUG) Log.i(TAG, "INFO. setLbtChannel(" + StringUtil.getBooleanArray(channels) + ")");
        // The flag array goes to the device as given; only the log line reads it here.
        device.setLbtChannel(channels);
    }

    @Override
    public int getInventoryCount() {
        // The inventory count, inventory time and idle time getters and setters below all forward
        // to the device without validation.
        int count = device.getInventoryCount();
        if (DEBUG) Log.i(TAG, "INFO. getInventoryCount() - [" + count + "]");
        return count;
    }

    @Override
    public void setInventoryCount(int count) {
        if (DEBUG) Log.i(TAG, "INFO. setInventoryCount(" + count + ")");
        device.setInventoryCount(count);
    }

    @Override
    public int getInventoryTime() {
        int time = device.getInventoryTime();
        if (DEBUG) Log.i(TAG, "INFO. getInventoryTime() - [" + time + "]");
        return time;
    }

    @Override
    public void setInventoryTime(int time) {
        if (DEBUG) Log.i(TAG, "INFO. setInventoryTime(" + time + ")");
        device.setInventoryTime(time);
    }

    @Override
    public int getIdleTime() {
        int time = device.getIdleTime();
        if (DEBUG) Log.i(TAG, "INFO. getIdleTime() - [" + time + "]");
        return time;
    }

    @Override
    public void setIdleTime(int time) {
        if (DEBUG) Log.i(TAG, "INFO. setIdleTime(" + time + ")");
        device.setIdleTime(time);
    }

    @Override
    public boolean getReportRssi() {
        // RSSI reporting is not configurable in this reader: the getter always returns false, and
        // the setter below ignores its argument.
        return false;
    }

    @Override
    public void setReportRssi(boolean enabled) {
    }
    // endregion

    // region Private Methods
    private boolean getContinuousMode() {
        // 1. 실행 상태 확인
        continuousMode = device.getContinuousMode();
        // Overwrites the cache with the device's value; connect() calls this so that later
        // setContinuousMode() comparisons start from the real setting.
        if (DEBUG) Log.i(TAG, "INFO. getContinuousMode() - [" + continuousMode + "]");
        return continuousMode;
    }

    /**
     * Writes to the device only on a change. Example: inventory6cTag() then readEpc6cTag() sends
     * true and then false, while a second readEpc6cTag() sends nothing.
     */
    private void setContinuousMode(boolean continuousMode) {
        if (DEBUG) Log.i(TAG, "INFO. setContinuousMode(" + continuousMode + ")");

        // 1. Check state
        if (this.continuousMode != continuousMode) {
            this.continuousMode = continuousMode;
            device.setContinuousMode(this.continuousMode);
        }
    }

    private String getAccessPassword() {
        // Loads the device password into the cache for later comparisons; the log line masks it.
        password = device.getPassword();
        if (DEBUG) Log.i(TAG, "INFO. getAccessPassword() - [****]");
        return password;
    }

    /**
     * Puts the device back on the default password "0" unless the cache already holds "0", which
     * saves a device write for consecutive default-password calls.
     */
    private void setAccessPassword() {
        if (DEBUG) Log.i(TAG, "INFO. setAccessPassword()");

        // 1.  Check state
        if (!password.equals(DEFAULT_ACCESS_PASSWORD)) {
            password = DEFAULT_ACCESS_PASSWORD;
            device.setPassword(password);
        }
    }

    /**
     * Compares with the cached value through this.password.equals(...), so an equal caller
     * password causes no device write.
     */
    private void setAccessPassword(String password) {
        if (DEBUG) Log.i(TAG, "INFO. setAccessPassword(****)");

        // 1.  Check state
        if (!this.password.equals(password)) {
            this.password = password;
            device.setPassword(this.password);
        }
    }

    /**
     * Ends an operation. The device state is set to Stop first, and the Stop event is raised only
     * after a 200 ms pause, so a listener that starts a new operation from that event already
     * finds the reader idle.
     */
    private void raiseOnReaderStateChanged() {
        device.setState(ReaderState.Stop);
        SysUtil.sleep(200);
        raiseOnReaderStateChanged(ReaderState.Stop);
    }
    // endregion
}
