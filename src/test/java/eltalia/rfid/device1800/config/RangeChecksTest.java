/*
 * Checks that Configurator and TagOperator refuse out-of-range arguments with a
 * ConfiguratorException whose exact message names the failing parameter. A connected harness is
 * set up before each test because both constructors refuse an unconnected connector, and it is
 * torn down afterwards. Most cases push one field or argument just past its limit while the rest
 * stay valid, so only the check under test can fail; where an object is reused, the field that
 * failed before is first put back in range. keyActionStrings also reads the current strings from
 * the reader to build an otherwise valid array.
 */
package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parameter checks that refuse a value before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeChecksTest {
    /**
     * Non-null EPC for calls that must fail on some other parameter.
     */
    private static final byte[] EPC = {0x30, 0x08};

    private ReaderHarness harness;
    private Configurator configurator;
    private TagOperator operator;

    @Before
    public void connect() throws Exception {
        // Connect starts ReaderStandIn answering on the socket, so calls that do reach the reader
        // get replies; both constructors below need the connection already in place.
        harness = new ReaderHarness().Connect();
        configurator = new Configurator(harness.connector);
        operator = new TagOperator(harness.connector);
    }

    @After
    public void disconnect() {
        // Both are undone after every test, so each test starts with a new harness and reader.
        harness.connector.Disconnect();
        harness.reader.Stop();
    }

    private static void assertRefused(String message, ThrowingRunnable call) {
        // Checks the exception type and the exact message text together.
        assertEquals(message, assertThrows(ConfiguratorException.class, call).getMessage());
    }

    @Test
    public void systemSettings() {
        DevicePowerSaving saving = new DevicePowerSaving();
        // 255 is one past the top of 0 - 254.
        saving.Standby = 255;
        assertRefused("The standby parameter is out of its legal range (0 - 254)", () -> configurator.SetDevicePowerSavingState(saving));
        // Standby is put back in range so that only the shutdown check can refuse the next call;
        // otherwise the standby message would come first again.
        saving.Standby = 0;
        saving.Shutdown = -1;
        assertRefused("the shutdown parameter is out of its legal range (0 - 254)", () -> configurator.SetDevicePowerSavingState(saving));

        DeviceNotification notification = new DeviceNotification();
        // A new DeviceNotification is refused on its LED duration, so that field must be set to at
        // least 1 before the vibrator check is reached.
        assertRefused("The LED duration is out of its legal range (1 - 254)", () -> configurator.SetDeviceNotificationState(notification));
        notification.LEDDuration = 1;
        notification.VibratorDuration = 255;
        assertRefused("The vibrator curation is out of its legal range (1 - 254)", () -> configurator.SetDeviceNotificationState(notification));
        assertRefused("The vibrator duration is out of its legal range (0 - 254)", () -> configurator.Vibrate(0));

        // Both RegisterFunctionKey overloads report this same index message: one with a single
        // key, one with an array of six keys.
        String index = "The index parameter is out of its legal range (0 - 5)";
        assertRefused(index, () -> configurator.RegisterFunctionKey(3, KeyFunction.Default));
        assertRefused(index, () -> configurator.RegisterFunctionKey(new KeyFunction[6]));
    }

    @Test
    public void interfaceSettings() {
        // BT3610 is refused whatever else is set.
        assertRefused("Unable to set BT3610 interface because it is read only", () -> configurator.SetBluetoothInterfaceType(BluetoothInterface.BT3610));
        DeviceBTSpp spp = new DeviceBTSpp();
        // A new DeviceBTSpp has no PIN, giving the null message; the 17-character PIN that follows
        // is one over the 16 allowed.
        assertRefused("The pin parameter is null", () -> configurator.SetConnectionInterfaceSppSlave(spp));
        spp.BluetoothPin = "01234567890123456";
        assertRefused("The length of PIN code is out of its legal range (max. 16)", () -> configurator.SetConnectionInterfaceSppSlave(spp));
        DeviceHID hid = new DeviceHID();
        // The delay lives in the nested hid object of DeviceHID; 255 is one past 254.
        hid.hid.InterCharDelay = 255;
        assertRefused("The inter-character delay is out of its legal range (0 - 254)", () -> configurator.SetConnectionInterfaceHid(hid));
    }

    @Test
    public void rfidSettings() {
        // Each value is one step outside its range: 255 over 254, 129 over 128, -1 under 0, 20
        // over 19 and 16 over 15.
        assertRefused("The sessionTimeout parameter is out of its legal range (0 - 254)", () -> configurator.SetSingleTagModeSessionTimeout(255));
        DeviceMultiTag multiTag = new DeviceMultiTag();
        multiTag.CounterLimit = 129;
        // The same message comes from the whole-settings setter and from the single-value setter,
        // so the counter limit is checked on both paths.
        String limit = "The countLimit parameter is out of its legal range (0 - 128)";
        assertRefused(limit, () -> configurator.SetMultiTagModeSettings(multiTag));
        assertRefused(limit, () -> configurator.SetMultiTagModeCounterLimit(-1));
        assertRefused("The level parameter is out of its legal range (0 - 19)", () -> configurator.SetRFIDPowerLevel(20));
        assertRefused("The Q parameter is out of its legal range (0 - 15)", () -> configurator.SetQValue(16));
    }

    @Test
    public void keyActionStrings() throws Exception {
        KeyActionString string = new KeyActionString();
        String index = "The index parameter is out of its legal range (0 - 5)";
        // Both 6 and -1 lie outside 0 - 5, and the getter and the setter share one message.
        assertRefused(index, () -> configurator.GetKeyActionString(6));
        assertRefused(index, () -> configurator.SetKeyActionString(-1, string));
        // Eleven characters, one over the 10 allowed.
        string.text = "01234567890";
        String length = "The length of the key action string is out of its legal range (max. 10)";
        assertRefused(length, () -> configurator.SetKeyActionString(0, string));
        // Reads the current strings from the connected reader to get a valid array, then puts the
        // long string in at index 2, so the array setter has to check each entry, not only the
        // first.
        KeyActionString[] strings = configurator.GetKeyActionString();
        strings[2] = string;
        assertRefused(length, () -> configurator.SetKeyActionString(strings));
    }

    @Test
    public void tagOperations() {
        // Count 0 is under the minimum of 1.
        assertRefused("The count parameter is out of its legal range (1 - 254)", () -> operator.RFIDDirectStartInventoryRound(InventoryType.EPC, 0));
        // The last argument is the retry count; 10 is one past 9.
        assertRefused("The retry parameter is out of its legal range (0 - 9)", () -> operator.RFIDDirectReadTagByEPC(null, EPC, RFIDMemoryBank.User, 0, 1, 10));
        // A five-byte password gives the length message.
        assertRefused("The length of password is incorrect", () -> operator.RFIDDirectKillTag(new byte[5], EPC));
        assertRefused("The epc parameter is null", () -> operator.RFIDDirectLockTag(null, null, LockTarget.EPC));
        assertRefused("The tid parameter is null", () -> operator.RFIDDirectReadTagByTID(null, null, RFIDMemoryBank.User, 0, 1, 0));

        // Null data and an empty array are refused with the same message.
        String data = "The data paramter is null";
        assertRefused(data, () -> operator.RFIDDirectWriteTagByEPC(null, EPC, RFIDMemoryBank.User, 0, 0, null));
        assertRefused(data, () -> operator.RFIDDirectWriteTagByTID(null, EPC, RFIDMemoryBank.User, 0, 0, new byte[0]));
        // 66 bytes exceed the 64-byte limit, 3 bytes are refused as an odd length, and 2 bytes
        // with a length of 33 exceed the 32 allowed.
        assertRefused("The maximum data length is 64 bytes", () -> operator.RFIDWriteTagMassive(null, RFIDMemoryBank.User, new byte[66], 0, 1));
        assertRefused("The binary has an odd number of digits", () -> operator.RFIDWriteTagMassive(null, RFIDMemoryBank.User, new byte[3], 0, 1));
        assertRefused("The length parameter is out of its legal range (max. 32)", () -> operator.RFIDWriteTagMassive(null, RFIDMemoryBank.User, new byte[2], 0, 33));

        // In the EPC bank a start of 1 is refused; starts of 2 and 3 get past that check and are
        // refused on the PC format of the data, two zero bytes or 0x30 0x00.
        assertRefused("The start parameter must be greater than 2 (Writing to CRC bytes is not allowed)",
                () -> operator.RFIDDirectWriteTagByEPC(null, EPC, RFIDMemoryBank.EPC, 1, 0, new byte[2]));
        String pc = "The format of Protocol Control (PC) is invalid";
        assertRefused(pc, () -> operator.RFIDDirectWriteTagByTID(null, EPC, RFIDMemoryBank.EPC, 2, 0, new byte[2]));
        assertRefused(pc, () -> operator.RFIDWriteTagMassive(null, RFIDMemoryBank.EPC, new byte[] {0x30, 0}, 3, 1));
    }
}
