/*
 * Drives the Configurator against a reader run by ReaderHarness, one group of settings per test.
 * Each test writes values through the Configurator and reads them back, either through its getters
 * or through PacketCommandSet where no getter exists. A new harness is connected before every test
 * and torn down after it, so each test starts from the reader's initial settings, which several
 * assertions rely on: battery at 80, the RFID switch on, counter reset by command on, and no
 * counter prefix.
 */
package eltalia.rfid.device1800.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Configurator's jobs against the reader stand-in: each setting set, then read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfiguratorTest {
    /**
     * Created anew for each test; its connector is shared by configurator and packets, and its
     * recorded listener calls are what the shutdown test checks.
     */
    private ReaderHarness harness;
    private Configurator configurator;
    /** The reader's side of the settings that the Configurator has no getter for. */
    private PacketCommandSet packets;

    @Before
    public void connect() throws Exception {
        // Connect returns a ReaderHarness, so the Configurator and PacketCommandSet built next are
        // given a connector that is already connected.
        harness = new ReaderHarness().Connect();
        configurator = new Configurator(harness.connector);
        packets = new PacketCommandSet(harness.connector);
    }

    @After
    public void disconnect() {
        // The connector is closed before the reader is stopped; the shutdown test has disconnected
        // already by then, so this call relies on a second Disconnect doing nothing, as
        // ConnectorTest shows.
        harness.connector.Disconnect();
        harness.reader.Stop();
    }

    @Test
    public void logsEachCommandToTheLogPath() throws Exception {
        // A fresh temp file means the check below sees only lines written by this test's two
        // calls.
        File log = File.createTempFile("config", ".log");
        configurator.SetLogPath(log.getPath());
        assertEquals("1.0.0", configurator.GetVersion());
        configurator.GetBatteryLifePercent();
        // Only the success line "Error code = 0" is required in the log; the layout of any other
        // lines is not checked.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Error code = 0\n"));
    }

    @Test
    public void readsDeviceInformationAndBattery() throws Exception {
        DeviceInfo info = configurator.GetDeviceInfo();
        // The five fields are joined with spaces, so one comparison checks all of them against the
        // reader's fixed identity.
        assertEquals("UHF1800 S18000001 K1.00 U1.00 02:18:00:00:00:01",
                info.Model + " " + info.SerialNumber + " " + info.KernelVersion + " " + info.UserVersion + " " + info.MacAddress);
        DeviceVoltageInfo battery = configurator.GetBatteryLifePercent();
        assertEquals(80, battery.Percentage);
        assertFalse(battery.ChargeStatus);
    }

    @Test
    public void setsTimeAndPowerSaving() throws Exception {
        Time time = new Time();
        // Android Time.set takes second, minute, hour, day, zero-based month and year, so this is
        // 2 January 2025 03:04:05, which formats as 02-01-2025/03:04:05 and must come back
        // unchanged.
        time.set(5, 4, 3, 2, 0, 2025);
        configurator.SetDeviceTime(time);
        assertEquals("02-01-2025/03:04:05", configurator.GetDeviceTime().format("%d-%m-%Y/%H:%M:%S"));

        DevicePowerSaving saving = new DevicePowerSaving();
        saving.Standby = 200;
        saving.Shutdown = 3;
        configurator.SetDevicePowerSavingState(saving);
        saving = configurator.GetDevicePowerSavingState();
        assertEquals(200, saving.Standby);
        assertEquals(3, saving.Shutdown);
    }

    @Test
    public void setsNotificationsAndKeepsTheOtherBeeperFlags() throws Exception {
        // Starts from the reader's current state, so fields left untouched, such as
        // GoodReadBeeperEnabled, are sent back as they were read and can be checked below for
        // survival.
        DeviceNotification notification = configurator.GetDeviceNotificationState();
        notification.LEDDuration = 200;
        notification.VibratorEnabled = true;
        notification.VibratorDuration = 30;
        notification.GoodReadBeeperFrequency = BeepFrequency.Freq_2kHz;
        notification.GoodReadBeeperDuration = BeepDuration.Longest;
        notification.SystemBeeperVolume = BeepVolume.High;
        notification.LowBatteryAlertEnabled = false;
        configurator.SetDeviceNotificationState(notification);
        // Command beeping is switched separately after the bulk set, then read at the packet level
        // through GetBeeperSetting, where false shows up as 0.
        configurator.EnableCommandBeep(false);

        notification = configurator.GetDeviceNotificationState();
        assertEquals(200, notification.LEDDuration);
        assertTrue(notification.VibratorEnabled);
        assertEquals(30, notification.VibratorDuration);
        assertEquals(BeepFrequency.Freq_2kHz, notification.GoodReadBeeperFrequency);
        assertEquals(BeepDuration.Longest, notification.GoodReadBeeperDuration);
        assertEquals(BeepVolume.High, notification.SystemBeeperVolume);
        assertFalse(notification.LowBatteryAlertEnabled);
        assertTrue(notification.GoodReadBeeperEnabled);
        SystemBeeper beeper = new SystemBeeper();
        packets.GetBeeperSetting(beeper);
        assertEquals(0, beeper.CommandBeeping);
    }

    @Test
    public void overridesVibratorAndKeysAndVibrates() throws Exception {
        // All three calls must succeed; only the two overrides leave a trace, read back as 1 in
        // User_Vibrator and User_Button, while User_Led stays 0.
        configurator.VibratorManualOverride(true);
        configurator.FunctionKeyManualOverride(true);
        configurator.Vibrate(10);
        SystemUserDefine user = new SystemUserDefine();
        packets.GetSystemUserDefine(user);
        assertEquals(1, user.User_Vibrator);
        assertEquals(1, user.User_Button);
        assertEquals(0, user.User_Led);
    }

    @Test
    public void registersFunctionKeys() throws Exception {
        // Registering index 1 leaves index 0 at Default; the array form then replaces the whole
        // list, so its length becomes the array's length, 2.
        configurator.RegisterFunctionKey(1, KeyFunction.ResetDataCounter);
        FunctionKeyInfo[] keys = configurator.GetFunctionKeyList();
        assertEquals(KeyFunction.Default, keys[0].Launch);
        assertEquals(1, keys[1].Index);
        assertEquals(KeyFunction.ResetDataCounter, keys[1].Launch);

        configurator.RegisterFunctionKey(new KeyFunction[] {KeyFunction.MultiTagScanMode, KeyFunction.ClearMemoryData});
        keys = configurator.GetFunctionKeyList();
        assertEquals(2, keys.length);
        assertEquals(KeyFunction.MultiTagScanMode, keys[0].Launch);
        assertEquals(KeyFunction.ClearMemoryData, keys[1].Launch);
    }

    @Test
    public void setsOperatingModeAndDelays() throws Exception {
        configurator.SetDeviceOperatingMode(OperatingMode.Memory);
        configurator.SetMemoryModeDelay(TransmissionDelay.Delay_2sec);
        // Clearing memory data must leave the mode and delay set just before it untouched.
        configurator.ClearDeviceMemoryData();
        assertEquals(OperatingMode.Memory, configurator.GetDeviceOperatingMode());
        assertEquals(TransmissionDelay.Delay_2sec, configurator.GetMemoryModeDelay());

        configurator.EnableOnlineModeDelay(true);
        configurator.SetOnlineModeDelay(TransmissionDelay.Delay_500ms);
        assertTrue(configurator.IsOnlineModeDelayEnabled());
        assertEquals(TransmissionDelay.Delay_500ms, configurator.GetOnlineModeDelay());
    }

    @Test
    public void savesAndLoadsUserAndFactorySettings() throws Exception {
        configurator.SetRFIDPowerLevel(5);
        // Save, overwrite, then load: reading 5 rather than 10 shows that load restores the saved
        // level, while the factory load gives 15 whatever was saved.
        configurator.SaveUserSettings();
        configurator.SetRFIDPowerLevel(10);
        configurator.LoadUserSettings();
        assertEquals(5, configurator.GetRFIDPowerLevel());
        configurator.LoadFactoryDefaultSettings();
        assertEquals(15, configurator.GetRFIDPowerLevel());
        // Nothing is read back here; the call only has to complete without throwing.
        configurator.SetFirmwareUpdateInterface(FirmwareUpdateInterface.USB);
    }

    @Test
    public void setsBluetoothPowerSavingAndPairing() throws Exception {
        configurator.EnableBluetoothPowerSaving(true);
        configurator.EnableBluetoothSecureSimplePairing(false);
        assertTrue(configurator.IsBluetoothPowerSavingEnabled());
        assertFalse(configurator.IsBluetoothSecureSimplePairingEnabled());
    }

    @Test
    public void setsTheSppSlaveAndTheHidInterface() throws Exception {
        // Read-modify-write keeps the SPP fields the test doesn't set.
        DeviceBTSpp spp = configurator.GetConncetionInterfaceSppSlave();
        spp.BluetoothAuthentication = true;
        spp.BluetoothPin = "4321";
        configurator.SetConnectionInterfaceSppSlave(spp);
        spp = configurator.GetConncetionInterfaceSppSlave();
        assertTrue(spp.BluetoothAuthentication);
        assertEquals("4321", spp.BluetoothPin);

        DeviceHID hid = configurator.GetConnectionInterfaceHid();
        hid.Visible = false;
        hid.hid.KbdType = HIDKeyboardType.PCAT_German;
        hid.hid.InterCharDelay = 200;
        hid.hid.KbdLayout = KeyboardLayout.QWERTZ;
        hid.hid.HidCharTransmitMode = HIDCharTransmitMode.ByCharacter;
        // Setting HID also switches the Bluetooth interface to HID, after which the SPP slave
        // getter returns null instead of settings.
        configurator.SetConnectionInterfaceHid(hid);
        assertEquals(BluetoothInterface.HID, configurator.GetBluetoothInterfaceType());
        assertNull(configurator.GetConncetionInterfaceSppSlave());
        hid = configurator.GetConnectionInterfaceHid();
        assertFalse(hid.Visible);
        assertEquals(HIDKeyboardType.PCAT_German, hid.hid.KbdType);
        assertEquals(200, hid.hid.InterCharDelay);
        assertEquals(KeyboardLayout.QWERTZ, hid.hid.KbdLayout);
        assertEquals(HIDCharTransmitMode.ByCharacter, hid.hid.HidCharTransmitMode);

        // Switching to SPP master afterwards must read back as set, independently of the HID
        // fields just written.
        configurator.SetBluetoothInterfaceType(BluetoothInterface.SPP_Master);
        assertEquals(BluetoothInterface.SPP_Master, configurator.GetBluetoothInterfaceType());
        configurator.SetUSBDriver(USBDriver.CP210x_VCP);
        assertEquals(USBDriver.CP210x_VCP, configurator.GetUSBDriver());
    }

    @Test
    public void setsScanSettings() throws Exception {
        // The RFID switch is expected to be on in the reader's initial state.
        assertTrue(configurator.GetRFIDSwitchStatus());
        configurator.SetScanMode(ScanMode.MultiTag);
        configurator.SetSingleTagModeSessionTimeout(200);
        configurator.SetRFIDMode(RFIDMode.WriteTag);
        configurator.SelectMemoryBank(RFIDMemoryBank.User);
        configurator.SetQValue(7);
        assertEquals(ScanMode.MultiTag, configurator.GetScanMode());
        assertEquals(200, configurator.GetSingleTagModeSessionTimeout());
        assertEquals(RFIDMode.WriteTag, configurator.GetRFIDMode());
        assertEquals(RFIDMemoryBank.User, configurator.GetSelectedMemoryBank());
        assertEquals(7, configurator.GetQValue());

        EPCEncodingScheme scheme = new EPCEncodingScheme();
        // Bits 3 and 14 are set, and bits 0 and 13 are checked to stay off, so a stray or shifted
        // bit would be caught.
        scheme.setMask(3, true);
        scheme.setMask(14, true);
        configurator.SetRecognizedEPCEncoding(scheme);
        scheme = configurator.GetRecognizedEPCEncoding();
        assertTrue(scheme.getMask(3) && scheme.getMask(14));
        assertFalse(scheme.getMask(0) || scheme.getMask(13));
    }

    @Test
    public void setsMultiTagModeSettings() throws Exception {
        DeviceMultiTag multiTag = new DeviceMultiTag();
        multiTag.DelayTime = ScanDelay.Delay_3;
        multiTag.CounterLimit = 100;
        multiTag.WarnLimitReached = true;
        configurator.SetMultiTagModeSettings(multiTag);
        configurator.SetMultiTagListType(MultiTagListType.TID);
        multiTag = configurator.GetMultiTagModeSettings();
        assertEquals(ScanDelay.Delay_3, multiTag.DelayTime);
        assertEquals(100, multiTag.CounterLimit);
        assertTrue(multiTag.WarnLimitReached);
        assertEquals(MultiTagListType.TID, configurator.GetMultiTagListType());

        // The single-value setter must override the CounterLimit of 100 that was set through the
        // settings object.
        configurator.SetMultiTagModeCounterLimit(128);
        assertEquals(128, configurator.GetMultiTagModeCounterLimit());
    }

    @Test
    public void setsOutputFormatSequenceAndCounter() throws Exception {
        configurator.SetOutputDataFormat(OutputDataFormat.Hexadecimal);
        assertEquals(OutputDataFormat.Hexadecimal, configurator.GetOutputDataFormat());

        DeviceDataSequence sequence = new DeviceDataSequence();
        sequence.section1 = DataSequenceSection.Count;
        sequence.section2 = DataSequenceSection.Timestamp;
        sequence.section3 = DataSequenceSection.Data;
        configurator.SetOutputDataSequence(sequence);
        sequence = configurator.GetOutputDataSequence();
        // section1 isn't checked; only sections 2 and 3 are read back.
        assertEquals(DataSequenceSection.Timestamp, sequence.section2);
        assertEquals(DataSequenceSection.Data, sequence.section3);

        DeviceCounterOptions options = new DeviceCounterOptions();
        options.ResetByPowerOn = true;
        options.ResetByBTreconnected = true;
        configurator.SetCounterResetOptions(options);
        configurator.ResetDataCounter();
        options = configurator.GetCounterResetOptions();
        // ResetByCommand starts true on the reader, as the prefix test shows, and was never set on
        // this new object, so false here shows the whole options value was replaced and that
        // ResetDataCounter leaves the options alone.
        assertFalse(options.ResetByCommand);
        assertTrue(options.ResetByPowerOn && options.ResetByBTreconnected);
    }

    @Test
    public void setsKeyActionStrings() throws Exception {
        // The full array is fetched, entry 0 is edited and the whole array written back; index 5
        // is then written on its own, and untouched entry 1 must still read as empty text.
        KeyActionString[] strings = configurator.GetKeyActionString();
        strings[0].action = KeyAction.TriggerDown;
        strings[0].text = "START";
        configurator.SetKeyActionString(strings);
        KeyActionString last = new KeyActionString();
        last.action = KeyAction.F2Up;
        last.text = "0123456789";
        configurator.SetKeyActionString(5, last);

        KeyActionString first = configurator.GetKeyActionString(0);
        assertEquals(KeyAction.TriggerDown, first.action);
        assertEquals("START", first.text);
        assertEquals("0123456789", configurator.GetKeyActionString()[5].text);
        assertEquals("", configurator.GetKeyActionString(1).text);
    }

    @Test
    public void setsPrefixesSuffixesAndFormats() throws Exception {
        DeviceCounterFormat counter = configurator.GetCounterFormat();
        // The counter format starts with no prefix, which reads back as null rather than as an
        // empty array.
        assertNull(counter.Prefix);
        counter.Prefix = "#".getBytes();
        counter.LeftPaddingChar = '*';
        configurator.SetCounterFormat(counter);
        counter = configurator.GetCounterFormat();
        assertArrayEquals("#".getBytes(), counter.Prefix);
        assertEquals('*', counter.LeftPaddingChar);
        // Changing the counter format must leave the counter reset options alone, and they start
        // with ResetByCommand on.
        assertTrue(configurator.GetCounterResetOptions().ResetByCommand);

        DeviceTimestampFormat timestamp = configurator.GetTimestampFormat();
        timestamp.Suffix = ";".getBytes();
        // Only slot 5 of the Field array is replaced, and it must come back together with the year
        // format.
        timestamp.Arrange.Field[5] = TimestampField.SecondWithMillisecond;
        timestamp.Arrange.FormatOfYear = YearFormat.FourDigits;
        configurator.SetTimestampFormat(timestamp);
        timestamp = configurator.GetTimestampFormat();
        assertArrayEquals(";".getBytes(), timestamp.Suffix);
        assertEquals(TimestampField.SecondWithMillisecond, timestamp.Arrange.Field[5]);
        assertEquals(YearFormat.FourDigits, timestamp.Arrange.FormatOfYear);

        DeviceRFIDDataFormat data = configurator.GetRFIDDataFormat();
        data.Prefix = "EPC=".getBytes();
        data.Arrange.Field[1] = RFIDDataField.MemoryData;
        data.Arrange.Separator[0] = '|';
        configurator.SetRFIDDataFormat(data);
        data = configurator.GetRFIDDataFormat();
        assertArrayEquals("EPC=".getBytes(), data.Prefix);
        assertEquals(RFIDDataField.MemoryData, data.Arrange.Field[1]);
        assertEquals('|', data.Arrange.Separator[0]);
    }

    @Test
    public void shutdownEndsTheConnection() throws Exception {
        configurator.ShutdownDevice();
        // Await(2) waits for the listener's first two calls, connected and then disconnected, so
        // the shutdown is seen as the reader ending the connection.
        assertEquals("disconnected", harness.Await(2).get(1));
        assertFalse(harness.connector.IsConnected());
    }
}
