/*
 * Adapts a Dev900MA device to the ATRfidReader interface. Every operation method except kill first
 * requires the device state to be Stop. It then records the requested state and sets continuous
 * mode and the access password, writing each to the device only when it differs from the cached
 * value, and starts the device command. Device callbacks come back through the listener field and
 * are forwarded with the inherited raise methods; single-shot operations are stopped and reported
 * as Stop there. readAnyTagEx runs in phases, each guarded by a 1000 ms timeout posted to a
 * Handler, and uses actionState and lastState to track progress.
 */
package com.ellevio.lib.dev.rfid;

import android.os.Handler;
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
 * Each operation returns true only when the device accepted the command. Results arrive later as
 * listener events, so a true return means "started", not "done".
 */
public class ATRfid900MAReader extends ATRfidReader {

	/**
	 * Operations with no password argument push this value to the device through
	 * setAccessPassword(), but only when the cached password differs from it.
	 */
	private final String DEFAULT_ACCESS_PASSWORD = "0";
			
	/**
	 * Delay in milliseconds for each readAnyTagEx phase. If no tag arrives within it,
	 * timeoutRunnable stops the device.
	 */
	private final int ANY_TAG_EX_TIMEOUT = 1000;
	
	private Dev900MA device;
	
	private final boolean DEBUG = true;
	
	private static final String TAG = "ATRfid900MAReader";

	/**
	 * Runs on the Looper of mTimeoutHandler. It only stops the device operation and leaves
	 * actionState and lastState unchanged.
	 */
	private Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {

			if (DEBUG) {
				Log.d(TAG, "@@@@ DEBUG. Timeout Read Any Tag Ex");
			}
			device.stopOperation();
		}
	};

	/**
	 * Passed to the Dev900MA constructor, so every device event enters the class here and is
	 * forwarded to the base class's listeners.
	 */
	private RfidReaderEventListener listener = new RfidReaderEventListener() {

		@Override
		public void onReaderStateChanged(ReaderState state) {

			Log.i(TAG, "EVENT. onReaderStateChanged(" + state + ")");
			// lastState is stored before forwarding, so the readAnyTagEx branch in
			// onReaderDetectTag sees the phase most recently reported by the device.
			lastState = state;
			raiseOnReaderStateChanged(state);
		}

		@Override
		public void onReaderDetectTag(String tag) {

			Log.i(TAG, "EVENT. onReaderDetectTag(" + tag + ")");

			// Dispatches on the device's own state, which the operation methods set before
			// starting a command. Any state not listed here ignores tag reports.
			switch (device.getState()) {
			case Inventory6bMulti:
			case Inventory6bSingle:
			case Inventory6cMulti:
			case Inventory6cSingle:
			case Inventory6cSelect:
			case InventoryRailMulti:
			case InventoryAnyMulti:
			case ReadMemoryRail:

				raiseOnReaderDetectTag(tag);

				// The readAnyTagEx chain is checked before continuous mode, so it controls
				// stopping even though readAnyTagEx turns continuous mode off.
				if (actionState == ReaderState.InventoryAnyExSingle) {

					// The pending timeout is cancelled first, so it cannot stop the phase that
					// follows.
					mTimeoutHandler.removeCallbacks(timeoutRunnable);

					switch (lastState) {
					case Inventory6bSingle:

						// The 100 ms pauses on each side of stopOperation separate the stop from
						// the tag report just handled and from the rail inventory started next.
						SysUtil.sleep(100);
						device.stopOperation();
						SysUtil.sleep(100);

						// switch to inventory rail tag multi
						lastState = ReaderState.InventoryRailMulti;
						// device.setState is called directly rather than this class's setState, so
						// actionState stays InventoryAnyExSingle. The next tag then reaches the
						// InventoryRailMulti case and ends the chain.
						device.setState(ReaderState.InventoryRailMulti);
						if (!device.inventoryRailMulti()) {

							// If the rail inventory cannot start, the chain is abandoned:
							// actionState returns to Stop, Stop is reported, and no new timeout is
							// posted.
							actionState = ReaderState.Stop;
							Log.e(TAG,
									"ERROR. Failed to readAnyTagEx() - inventory rail tag");
							raiseOnReaderStateChanged();
							return;
						}
						// Gives the rail phase its own fresh 1000 ms window.
						mTimeoutHandler.postDelayed(timeoutRunnable,
								ANY_TAG_EX_TIMEOUT);
						if (DEBUG) {
							Log.d(TAG, "@@@@ DEBUG. Continue Read Any Tag Ex ("
									+ lastState.toString() + ")");
						}
						break;

					case Inventory6cSingle:
					case InventoryRailMulti:

						// With lastState at Stop, any later tag under the same actionState matches
						// no inner case and is only forwarded.
						lastState = ReaderState.Stop;
						SysUtil.sleep(100);
						device.stopOperation();
						raiseOnReaderStateChanged();
						if (DEBUG) {
							Log.d(TAG, "@@@@ DEBUG. Stop Read Any Tag Ex ("
									+ lastState.toString() + ")");
						}
						break;
					}
				}

				else if (continuousMode == false) {
					SysUtil.sleep(100);
					device.stopOperation();
					raiseOnReaderStateChanged();
				}
				break;

			// Memory reads report the read data as the tag string, then mark the device Stop
			// without calling stopOperation.
			case ReadMemory6b:
			case ReadMemory6c:

				raiseOnReaderDetectTag(tag);
				raiseOnReaderStateChanged();
				break;

			// States such as WriteMemory and Lock ignore tag reports. They finish through
			// onReaderResult instead.
			default:
				break;
			}
		}

		@Override
		public void onReaderResult(ResultCode result) {

			Log.i(TAG, "EVENT. onReaderResult(" + result + ")");
			raiseOnReaderResult(result);
			raiseOnReaderStateChanged();
		}

		@Override
		public void onReaderRssiChanged(int value) {

			Log.i(TAG, "EVENT. onReaderRssiChanged(" + value + ")");
			raiseOnReaderRssiChanged(value);
		}
	};

	/**
	 * Created in the constructor with no arguments, so it binds to the constructing thread's
	 * Looper. The constructor must therefore run on a thread that has one.
	 */
	private Handler mTimeoutHandler;
	/**
	 * Cached copy of the device's continuous mode. onReaderDetectTag reads it to decide whether to
	 * stop after one tag.
	 */
	private boolean continuousMode;
	/**
	 * Cached copy of the device's access password, compared before every write so an unchanged
	 * value is not sent again.
	 */
	private String password;
	/**
	 * The operation this class last started. It holds InventoryAnyExSingle only after
	 * readAnyTagEx, and returns to Stop through stop() or a failed rail start.
	 */
	private ReaderState actionState;
	/**
	 * The current readAnyTagEx phase. It is also overwritten by every state change the device
	 * reports.
	 */
	private ReaderState lastState;

	public ATRfid900MAReader() {

		super();

		// Starting from an empty password guarantees the first no-password operation before
		// connect sends the default to the device.
		mTimeoutHandler = new Handler();
		continuousMode = false;
		password = "";

		actionState = ReaderState.Stop;
		lastState = ReaderState.Stop;

		device = new Dev900MA(listener);
		// Power-cycles the device with a 100 ms gap before use.
		device.powerOff();
		SysUtil.sleep(100);
		device.powerOn();
	}

	@Override
	public void destroy() {

		// The null check makes a second destroy skip device cleanup, although super.destroy still
		// runs each time.
		super.destroy();

		if (device != null) {

			// Disconnects before removing the pending timeout and powering off. The device
			// reference is then dropped, so any later operation call fails with a
			// NullPointerException.
			disconnect();
			mTimeoutHandler.removeCallbacks(timeoutRunnable);
			device.powerOff();
			device = null;
		}
	}

	@Override
	public boolean connect() {

		if (device.connect() == false) {

			Log.e(TAG, "ERROR. Failed to connect device");
			return false;

		} else {

			// After a successful connect, both caches are loaded from the device, so the later set
			// methods compare against the device's real values. On failure the caches are left
			// untouched.
			getContinuousMode();
			getAccessPassword();
			Log.i(TAG, "INFO. Connected RFID device");
			return true;
		}
	}

	@Override
	public void disconnect() {

		device.disconnect();
		Log.i(TAG, "INFO. Disconnected RFID device");
	}

	@Override
	public boolean readEpc6cTag() {

		// Every operation method shares this guard and returns false while the device is in any
		// state other than Stop.
		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6cTag()");
			return false;

		} else {

			// The state is set before the command starts, so the listener already sees
			// Inventory6cSingle when the first tag arrives. Continuous mode off makes it stop
			// after that tag.
			setState(ReaderState.Inventory6cSingle);
			setContinuousMode(false);
			if (!device.inventory6cSingle()) {

				Log.e(TAG, "ERROR. Failed to readEpc6cTag()");
				return false;
			}

			Log.i(TAG, "INFO. readEpc6cTag()");
			return true;
		}
	}

	@Override
	public boolean readEpc6cTag(SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6cTag(" + mask + ")");
			return false;

		} else {

			setState(ReaderState.Inventory6cSingle);
			setContinuousMode(false);
			// The mask's bank, offset and action are sent to the device before the command, which
			// receives the mask value itself. A null mask throws here, after the state has already
			// been changed.
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.inventory6cSingle(mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to readEpc6cTag(" + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. readEpc6cTag(" + mask + ")");
			return true;
		}
	}

	@Override
	public boolean readEpc6bTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6bTag()");
			return false;

		} else {

			setState(ReaderState.Inventory6bSingle);
			setContinuousMode(false);
			if (!device.inventory6bSingle()) {

				Log.e(TAG, "ERROR. Failed to readEpc6bTag()");
				return false;
			}

			Log.i(TAG, "INFO. readEpc6bTag()");
			return true;
		}
	}

	@Override
	public boolean readEpc6bTag(SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpc6bTag(" + mask + ")");
			return false;

		} else {

			setState(ReaderState.Inventory6bSingle);
			setContinuousMode(false);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.inventory6bSingle(mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to readEpc6bTag(" + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. readEpc6bTag(" + mask + ")");
			return true;
		}
	}

	@Override
	public boolean readEpcRailTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpcRailTag()");
			return false;

		} else {

			// Uses the rail multi-inventory command, but with state ReadMemoryRail and continuous
			// mode off, so the listener stops it after the first tag.
			setState(ReaderState.ReadMemoryRail);
			setContinuousMode(false);
			if (!device.inventoryRailMulti()) {

				Log.e(TAG, "ERROR. Failed to readEpcRailTag()");
				return false;
			}

			Log.i(TAG, "INFO. readEpcRailTag()");
			return true;
		}
	}

	@Override
	public boolean readEpcAnyTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpcAnyTag()");
			return false;

		} else {

			// Starts a multi-tag inventory, but continuous mode is off, so the listener stops it
			// at the first tag.
			setState(ReaderState.InventoryAnyMulti);
			setContinuousMode(false);
			if (!device.inventoryAnyMulti()) {

				Log.e(TAG, "ERROR. Failed to readEpcAnyTag()");
				return false;
			}

			Log.i(TAG, "INFO. readEpcAnyTag()");
			return true;
		}
	}

	@Override
	public boolean readEpcAnyTag(SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readEpcAnyTag(" + mask + ")");
			return false;

		} else {

			setState(ReaderState.InventoryAnyMulti);
			setContinuousMode(false);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.inventoryAnyMulti(mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to readEpcAnyTag(" + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. readEpcAnyTag(" + mask + ")");
			return true;
		}
	}

	@Override
	public boolean readAnyTagEx() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readAnyTagEx()");
			return false;

		} else {

			// actionState and the device state deliberately differ here: the device runs a 6C
			// single inventory while actionState marks the chained read that the listener
			// recognises.
			actionState = ReaderState.InventoryAnyExSingle;
			lastState = ReaderState.Inventory6cSingle;
			device.setState(ReaderState.Inventory6cSingle);
			setContinuousMode(false);
			if (!device.inventory6cSingle()) {

				Log.e(TAG, "ERROR. Failed to readAnyTagEx() - inventory 6c single");
				return false;
			}
			// Posted only after the command starts. If no tag arrives within 1000 ms,
			// timeoutRunnable stops the device.
			mTimeoutHandler.postDelayed(timeoutRunnable, ANY_TAG_EX_TIMEOUT);

			Log.i(TAG, "INFO. readAnyTagEx()");
			return true;
		}
	}

	@Override
	public boolean inventory6cTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventory6cTag()");
			return false;

		} else {

			setState(ReaderState.Inventory6cMulti);
			// Continuous mode on means tags keep arriving until stop() is called.
			setContinuousMode(true);
			if (!device.inventory6cMulti()) {

				Log.e(TAG, "ERROR. Failed to inventory6cTag()");
				return false;
			}

			Log.i(TAG, "INFO. inventory6cTag()");
			return true;
		}
	}

	@Override
	public boolean inventory6cTag(SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventory6cTag("
					+ mask + ")");
			return false;

		} else {

			setState(ReaderState.Inventory6cMulti);
			setContinuousMode(true);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.inventory6cMulti(mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to inventory6cTag(" + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. inventory6cTag(" + mask + ")");
			return true;
		}
	}

	@Override
	public boolean inventory6bTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventory6bTag()");
			return false;

		} else {

			setState(ReaderState.Inventory6bMulti);
			setContinuousMode(true);
			if (!device.inventory6bMulti()) {

				Log.e(TAG, "ERROR. Failed to inventory6bTag()");
				return false;
			}

			Log.i(TAG, "INFO. inventory6bTag()");
			return true;
		}
	}

	@Override
	public boolean inventory6bTag(SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventory6bTag("
					+ mask + ")");
			return false;

		} else {

			setState(ReaderState.Inventory6bMulti);
			setContinuousMode(true);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.inventory6bMulti(mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to inventory6bTag(" + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. inventory6bTag(" + mask + ")");
			return true;
		}
	}

	@Override
	public boolean inventoryRailTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventoryRailTag()");
			return false;

		} else {

			setState(ReaderState.InventoryRailMulti);
			setContinuousMode(true);
			if (!device.inventoryRailMulti()) {

				Log.e(TAG, "ERROR. Failed to inventoryRailTag()");
				return false;
			}

			Log.i(TAG, "INFO. inventoryRailTag()");
			return true;
		}
	}

	@Override
	public boolean inventoryAnyTag() {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventory6bTag()");
			return false;

		} else {

			setState(ReaderState.InventoryAnyMulti);
			setContinuousMode(true);
			if (!device.inventoryAnyMulti()) {

				Log.e(TAG, "ERROR. Failed to inventoryAnyTag()");
				return false;
			}

			Log.i(TAG, "INFO. inventoryAnyTag()");
			return true;
		}
	}

	@Override
	public boolean inventoryAnyTag(SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at inventoryAnyTag("
					+ mask + ")");
			return false;

		} else {

			setState(ReaderState.InventoryAnyMulti);
			setContinuousMode(true);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.inventoryAnyMulti(mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to inventoryAnyTag(" + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. inventoryAnyTag(" + mask + ")");
			return true;
		}
	}

	@Override
	public boolean readMemory6c(BankType bank, int offset, int length) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c("
					+ bank + ", " + offset + ", " + length + ")");
			return false;

		} else {

			setState(ReaderState.ReadMemory6c);
			setContinuousMode(false);
			// Resets the device password to the default before reading, replacing any password
			// left by a password-taking call.
			setAccessPassword();
			if (!device.readMemory6c(bank, offset, length)) {

				Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", "
						+ offset + ", " + length + ")");
				return false;
			}

			Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", "
					+ length + ")");
			return true;
		}
	}

	@Override
	public boolean readMemory6c(BankType bank, int offset, int length,
			SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c("
					+ bank + ", " + offset + ", " + length + ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.ReadMemory6c);
			setContinuousMode(false);
			setAccessPassword();
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.readMemory6c(bank, offset, length, mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", "
						+ offset + ", " + length + ", " + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", "
					+ length + ", " + mask + ")");
			return true;
		}
	}

	@Override
	public boolean readMemory6c(BankType bank, int offset, int length,
			String password) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c("
					+ bank + ", " + offset + ", " + length + ", ****"
					+ ")");
			return false;

		} else {

			setState(ReaderState.ReadMemory6c);
			setContinuousMode(false);
			// The supplied password is cached. A later no-password call sees it differ from the
			// default and sends the default again.
			setAccessPassword(password);
			if (!device.readMemory6c(bank, offset, length)) {

				Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", "
						+ offset + ", " + length + ", ****" + ")");
				return false;
			}

			Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", "
					+ length + ", ****" + ")");
			return true;
		}
	}

	@Override
	public boolean readMemory6c(BankType bank, int offset, int length,
			String password, SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6c("
					+ bank + ", " + offset + ", " + length + ", ****"
					+ ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.ReadMemory6c);
			setContinuousMode(false);
			setAccessPassword(password);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.readMemory6c(bank, offset, length, mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to readMemory6c(" + bank + ", "
						+ offset + ", " + length + ", ****" + ", "
						+ mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. readMemory6c(" + bank + ", " + offset + ", "
					+ length + ", ****" + ", " + mask + ")");
			return true;
		}
	}

	@Override
	public boolean readMemory6b(int offset, int length) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6b("
					+ offset + ", " + length + ")");
			return false;

		} else {

			setState(ReaderState.ReadMemory6b);
			setContinuousMode(false);
			setAccessPassword();
			if (!device.readMemory6b(offset, length)) {

				Log.e(TAG, "ERROR. Failed to readMemory6b(" + offset + ", "
						+ length + ")");
				return false;
			}

			Log.i(TAG, "INFO. readMemory6b(" + offset + ", " + length + ")");
			return true;
		}
	}

	@Override
	public boolean readMemory6b(int offset, int length, BaseSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at readMemory6b("
					+ offset + ", " + length + ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.ReadMemory6b);
			setContinuousMode(false);
			setAccessPassword();
			// BaseSelectionMask supplies no bank, so only offset and action are sent before the 6B
			// read.
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.readMemory6b(offset, length, mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to readMemory6b(" + offset + ", "
						+ length + ", " + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. readMemory6b(" + offset + ", " + length + ", "
					+ mask + ")");
			return true;
		}
	}

	@Override
	public boolean writeMemory(BankType bank, int offset, String data) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at  writeMemory("
					+ bank + ", " + offset + ", " + data + ")");
			return false;

		} else {

			setState(ReaderState.WriteMemory);
			// Unlike the reads, writes run with continuous mode on. The listener ignores tags in
			// the WriteMemory state, and completion arrives through onReaderResult.
			setContinuousMode(true);
			setAccessPassword();
			if (!device.writeMemory(bank, offset, data)) {

				Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", "
						+ offset + ", " + data + ")");
				return false;
			}

			Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", "
					+ data + ")");
			return true;
		}
	}

	@Override
	public boolean writeMemory(BankType bank, int offset, String data,
			SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at writeMemory("
					+ bank + ", " + offset + ", " + data + ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.WriteMemory);
			setContinuousMode(true);
			setAccessPassword();
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.writeMemory(bank, offset, data, mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", "
						+ offset + ", " + data + ", " + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", "
					+ data + ", " + mask + ")");
			return true;
		}
	}

	@Override
	public boolean writeMemory(BankType bank, int offset, String data,
			String password) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at writeMemory("
					+ bank + ", " + offset + ", " + data + ", ****"
					+ ")");
			return false;

		} else {

			setState(ReaderState.WriteMemory);
			setContinuousMode(true);
			setAccessPassword(password);
			if (!device.writeMemory(bank, offset, data)) {

				Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", "
						+ offset + ", " + data + ", ****" + ")");
				return false;
			}

			Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", "
					+ data + ", ****" + ")");
			return true;
		}
	}

	@Override
	public boolean writeMemory(BankType bank, int offset, String data,
			String password, SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at writeMemory("
					+ bank + ", " + offset + ", " + data + ", ****"
					+ ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.WriteMemory);
			setContinuousMode(true);
			setAccessPassword(password);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.writeMemory(bank, offset, data, mask.getMask())) {

				Log.e(TAG, "ERROR. Failed to writeMemory(" + bank + ", "
						+ offset + ", " + data + ", ****" + ", " + mask
						+ ")");
				return false;
			}

			Log.i(TAG, "INFO. writeMemory(" + bank + ", " + offset + ", "
					+ data + ", ****" + ", " + mask + ")");
			return true;
		}
	}

	@Override
	public boolean lock(LockParam param) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param
					+ ")");
			return false;

		} else {

			setState(ReaderState.Lock);
			// Lock runs with continuous mode off and, like writes, completes through
			// onReaderResult.
			setContinuousMode(false);
			setAccessPassword();
			if (!device.lock(param)) {

				Log.e(TAG, "ERROR. Falied to lock(" + param + ")");
				return false;
			}

			Log.i(TAG, "INFO. lock(" + param + ")");
			return true;
		}
	}

	@Override
	public boolean lock(LockParam param, SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param
					+ ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.Lock);
			setContinuousMode(false);
			setAccessPassword();
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.lock(param, mask.getMask())) {

				Log.e(TAG, "ERROR. Falied to lock(" + param + ", " + mask
						+ ")");
				return false;
			}

			Log.i(TAG, "INFO. lock(" + param + ", " + mask + ")");
			return true;
		}
	}

	@Override
	public boolean lock(LockParam param, String password) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param
					+ ", ****" + ")");
			return false;

		} else {

			setState(ReaderState.Lock);
			setContinuousMode(false);
			setAccessPassword(password);
			if (!device.lock(param)) {

				Log.e(TAG, "ERROR. Falied to lock(" + param + ", ****"
						+ ")");
				return false;
			}

			Log.i(TAG, "INFO. lock(" + param + ", ****" + ")");
			return true;

		}
	}

	@Override
	public boolean lock(LockParam param, String password,
			SimpleSelectionMask mask) {

		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at lock(" + param
					+ ", ****" + ", " + mask + ")");
			return false;

		} else {

			setState(ReaderState.Lock);
			setContinuousMode(false);
			setAccessPassword(password);
			device.setMaskBank(mask.getBank());
			device.setMaskOffset(mask.getOffset());
			device.setMaskAction(mask.getAction());
			if (!device.lock(param, mask.getMask())) {

				Log.e(TAG, "ERROR. Falied to lock(" + param + ", ****"
						+ ", " + mask + ")");
				return false;
			}

			Log.i(TAG, "INFO. lock(" + param + ", ****" + ", " + mask
					+ ")");
			return true;
		}
	}

	/**
	 * Always returns false without checking the state or contacting the device.
	 */
	@Override
	public boolean kill(String password) {

		Log.e(TAG, "ERROR. Failed to not supported kill(****)");
		return false;
	}

	@Override
	public boolean kill(String password, SimpleSelectionMask mask) {

		Log.e(TAG, "ERROR. Failed to not supported kill(****" + ", "
				+ mask + ")");
		return false;
	}

	@Override
	public void stop() {

		Log.i(TAG, "INFO. stop()");
		// actionState is cleared first, so a tag reported while stopping does not take the
		// readAnyTagEx branch. The pending timeout is also removed.
		actionState = ReaderState.Stop;
		mTimeoutHandler.removeCallbacks(timeoutRunnable);
		device.stopOperation();
	}

	@Override
	public void saveProperties() {

		Log.i(TAG, "INFO. saveProperties()");
		// Unlike defaultProperties, this runs whatever the device state is.
		device.saveProperties();
	}

	@Override
	public void defaultProperties() {

		// While the device is busy, this only logs and resets nothing.
		if (device.getState() != ReaderState.Stop) {

			Log.e(TAG, "ERROR. Failed to not idle reader at saveProperties()");

		} else {

			Log.i(TAG, "INFO. defaultProperties()");
			device.defaultProperties();
		}
	}

	@Override
	public String getFirmewareVersion() {

		String version = device.getFirmwareVersion();
		Log.i(TAG, "INFO. getFirmewareVersion() - [" + version + "]");
		return version;
	}

	/**
	 * Keeps actionState and the device state in step. readAnyTagEx and the listener's rail switch
	 * bypass it so the two can differ.
	 */
	private void setState(ReaderState state) {

		this.actionState = state;
		device.setState(state);
	}

	/**
	 * Reports the device state, not actionState, so during readAnyTagEx it shows the current
	 * phase.
	 */
	@Override
	public ReaderState getState() {

		ReaderState state = device.getState();
		Log.i(TAG, "INFO. getState() - [" + state + "]");
		return state;
	}

	@Override
	public ModelType getModelType() {

		ModelType type = device.getModelType();
		Log.i(TAG, "INFO. getModelType() - [" + type + "]");
		return type;
	}

	@Override
	public int getTimeout() {

		int timeout = device.getTimeout();
		Log.i(TAG, "INFO. getTimeout() - [" + timeout + "]");
		return timeout;
	}

	@Override
	public void setTimeout(int timeout) {

		Log.i(TAG, "INFO. setTimeout(" + timeout + ")");
		device.setTimeout(timeout);
	}

	@Override
	public RangeValue getPowerRange() {

		RangeValue range = device.getPowerRange();
		Log.i(TAG, "INFO. getPowerRange() - [" + range + "]");
		return range;
	}

	@Override
	public int getPower() {

		int power = device.getPower();
		Log.i(TAG, "INFO. getPower() - [" + power + "]");
		return power;
	}

	@Override
	public void setPower(int power) {

		Log.i(TAG, "INFO. setPower(" + power + ")");
		device.setPower(power);
	}

	@Override
	public RegionType getRegion() {

		RegionType region = device.getRegion();
		Log.i(TAG, "INFO. getRegion() - [" + region + "]");
		return region;
	}

	@Override
	public void setRegion(RegionType region) {

		Log.i(TAG, "INFO. setRegion(" + region + ")");
		device.setRegion(region);
	}

	@Override
	public boolean[] getLbtChannel(int count) {

		// The requested channel count is passed to the device unchanged, and the array it returns
		// is given back directly.
		boolean[] channels = device.getLbtChannel(count);
		Log.i(TAG, "INFO. getLbtChannel() - ["
				+ StringUtil.getBooleanArray(channels) + "]");
		return channels;
	}

	@Override
	public void setLbtChannel(boolean[] channels) {

		Log.i(TAG, "INFO. setLbtChannel("
				+ StringUtil.getBooleanArray(channels) + ")");
		device.setLbtChannel(channels);
	}

	@Override
	public int getInventoryCount() {

		int count = device.getInventoryCount();
		Log.i(TAG, "INFO. getInventoryCount() - [" + count + "]");
		return count;
	}

	@Override
	public void setInventoryCount(int count) {

		Log.i(TAG, "INFO. setInventoryCount(" + count + ")");
		device.setInventoryCount(count);
	}

	@Override
	public int getInventoryTime() {

		int time = device.getInventoryTime();
		Log.i(TAG, "INFO. getInventoryTime() - [" + time + "]");
		return time;
	}

	@Override
	public void setInventoryTime(int time) {

		Log.i(TAG, "INFO. setInventoryTime(" + time + ")");
		device.setInventoryTime(time);
	}

	@Override
	public int getIdleTime() {

		int time = device.getIdleTime();
		Log.i(TAG, "INFO. getIdleTime() - [" + time + "]");
		return time;
	}

	@Override
	public void setIdleTime(int time) {

		Log.i(TAG, "INFO. setIdleTime(" + time + ")");
		device.setIdleTime(time);
	}

	@Override
	public boolean getReportRssi() {

		boolean enabled = device.getReportRssi();
		Log.i(TAG, "INFO. getReportRssi() - [" + enabled + "]");
		return enabled;
	}

	@Override
	public void setReportRssi(boolean enabled) {

		Log.i(TAG, "INFO. setReportRssi(" + enabled + ")");
		device.setReportRssi(enabled);
	}

	/**
	 * Called from connect to load the device's real mode into the cache.
	 */
	private boolean getContinuousMode() {

		continuousMode = device.getContinuousMode();
		Log.i(TAG, "INFO. getContinuousMode() - [" + continuousMode + "]");
		return continuousMode;
	}

	/**
	 * Writes to the device only on a change. For example, readEpc6cTag after inventory6cTag sends
	 * false once, and a second readEpc6cTag sends nothing; the log line is written every time.
	 */
	private void setContinuousMode(boolean enabled) {

		Log.i(TAG, "INFO. setContinuousMode(" + enabled + ")");
		if (continuousMode != enabled) {

			continuousMode = enabled;
			device.setContinuousMode(continuousMode);
		}
	}

	private String getAccessPassword() {

		password = device.getPassword();
		Log.i(TAG, "INFO. getAccessPassword() - [****]");
		return password;
	}

	/**
	 * For example, with the cache empty after construction, the first call sends the default and a
	 * second call sends nothing.
	 */
	private void setAccessPassword() {

		Log.i(TAG, "INFO. setAccessPassword()");
		if (password.equals(DEFAULT_ACCESS_PASSWORD) == false) {

			password = DEFAULT_ACCESS_PASSWORD;
			device.setPassword(password);
		}
	}

	/**
	 * A new password replaces the cache and is sent once; repeating the same password sends
	 * nothing. A null argument is cached as null, which makes the next comparison in either method
	 * throw.
	 */
	private void setAccessPassword(String password) {

		Log.i(TAG, "INFO. setAccessPassword(****)");
		if (this.password.equals(password) == false) {

			this.password = password;
			device.setPassword(this.password);
		}
	}

	/**
	 * Setting the device to Stop is what lets the next operation pass the idle check. The 200 ms
	 * sleep blocks the calling thread, usually the listener callback, before Stop is raised, and
	 * actionState is left unchanged.
	 */
	private void raiseOnReaderStateChanged() {

		device.setState(ReaderState.Stop);
		SysUtil.sleep(200);
		raiseOnReaderStateChanged(ReaderState.Stop);
	}
}
