/*
 * Runs the Bluetooth configuration library under Robolectric against a ReaderStandIn wired to a
 * shadow RFCOMM socket, with two tags. A Connector opens the link, and its callbacks reach a
 * Runtime handler through RFIDEltaLia_ConnectionHandler. Configurator settings are mostly written,
 * then read back, so the printed values come from the reader. With the device trigger disabled, a
 * TagOperator then runs inventories, reads, a write, a lock and a kill. Inventory and read results
 * arrive as listener callbacks on the Connector's own thread, so each of those calls is followed
 * by a sleep. Writes, locks and kills wait for their reply and return a printable result.
 */
package eltalia.rfid.device1800.config;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import md5114ebd3adc0bc2de5cac0b412f5d049e.RFIDEltaLia_ConnectionHandler;
import mono.android.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import standin.ReaderStandIn;

/**
 * The reader configuration library over Bluetooth against the reader stand-in: the Configurator's
 * settings, then tag operations, with the app's connection handler printing each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigExample {

    /**
     * The same EPC text both builds the first tag and is converted to bytes to address that tag in
     * the direct operations.
     */
    private static final String EPC = "300833B2DDD9014000000001";

    @Test
    public void run() throws Throwable {
        // The first tag is kept in a variable so its Reserved bytes can be changed before the lock
        // and kill.
        ReaderStandIn.Tag tag = new ReaderStandIn.Tag(EPC, "E2801160200012345678AAAA");
        ReaderStandIn reader = new ReaderStandIn(new ArrayList<ReaderStandIn.Tag>(Arrays.asList(tag,
                new ReaderStandIn.Tag("300833B2DDD9014000000002", "E2801160200012345678BBBB"))));
        ShadowBluetoothSocket socket = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ReaderStandIn.ADDRESS)
                .createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // The reader takes what the app writes through the socket's output sink and answers
        // through the feeder that supplies the socket's input.
        reader.Start(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

        // The managed app's part: its connection handler prints each callback it gets.
        Runtime.setHandler("StockMobile.Core.SAL.RFIDEltaLia+ConnectionHandler", (peer, method, args) -> {
            // Describe turns byte arrays and InventoryData into hex, so tag data prints readably.
            System.out.println("  managed ConnectionHandler." + method + " " + Describe(args));
            return null;
        });
        Connector connector = new Connector(new RFIDEltaLia_ConnectionHandler());
        // Connect returns false when the socket cannot be created or connected; on success
        // onConnected has already been raised, so its callback prints before this line.
        System.out.println("Connect to " + ReaderStandIn.ADDRESS + ": " + connector.Connect(ReaderStandIn.ADDRESS));

        Configurator configurator = new Configurator(connector);
        DeviceInfo info = configurator.GetDeviceInfo();
        System.out.println("Device: " + info.Model + ", serial " + info.SerialNumber + ", kernel " + info.KernelVersion
                + ", firmware " + info.UserVersion + ", MAC " + info.MacAddress);
        Time time = new Time();
        // Android's Time.set takes second, minute, hour, day, month and year, with the month
        // counted from 0; the %m in the format below counts from 1, so the 5 here prints as 06.
        time.set(0, 30, 9, 15, 5, 2025);
        configurator.SetDeviceTime(time);
        System.out.println("Time set to " + configurator.GetDeviceTime().format("%d-%m-%Y %H:%M:%S"));
        System.out.println("Battery: " + configurator.GetBatteryLifePercent().Percentage + "%");

        configurator.EnableCommandBeep(false);
        // Read, modify, write, read again: only the beeper volume and vibrator change, and the
        // second read shows what the reader stored for every field.
        DeviceNotification notification = configurator.GetDeviceNotificationState();
        notification.SystemBeeperVolume = BeepVolume.Low;
        notification.VibratorEnabled = true;
        configurator.SetDeviceNotificationState(notification);
        notification = configurator.GetDeviceNotificationState();
        System.out.println("Command beep off; beeper " + notification.SystemBeeperVolume + ", LED " + notification.LEDEnabled
                + " " + notification.LEDDuration + ", vibrator " + notification.VibratorEnabled + " " + notification.VibratorDuration);

        configurator.EnableBluetoothPowerSaving(true);
        configurator.EnableBluetoothSecureSimplePairing(true);
        System.out.println("Bluetooth power saving " + configurator.IsBluetoothPowerSavingEnabled()
                + ", secure simple pairing " + configurator.IsBluetoothSecureSimplePairingEnabled()
                + ", interface " + configurator.GetBluetoothInterfaceType());
        // The HID keyboard type and layout are changed on the object read from the reader and then
        // stored, so its other fields keep their current values.
        DeviceHID hid = configurator.GetConnectionInterfaceHid();
        hid.hid.KbdType = HIDKeyboardType.PCAT_French;
        hid.hid.KbdLayout = KeyboardLayout.AZERTY;
        configurator.SetConnectionInterfaceHid(hid);
        hid = configurator.GetConnectionInterfaceHid();
        System.out.println("HID: keyboard " + hid.hid.KbdType + ", layout " + hid.hid.KbdLayout + ", interface "
                + configurator.GetBluetoothInterfaceType());

        configurator.SetScanMode(ScanMode.MultiTag);
        configurator.SetRFIDPowerLevel(12);
        System.out.println("Scan mode " + configurator.GetScanMode() + ", power level " + configurator.GetRFIDPowerLevel());

        EPCFilter filter = new EPCFilter();
        filter.Enabled = true;
        filter.FilterType = EPCFilterType.IncludePattern;
        // Encoding, method and partition value are sent as given and read back with GetEPCFilter,
        // so the print shows what the reader kept.
        filter.Encoding = 48;
        filter.FilterMethod = FilterMethod.Partition1;
        filter.Part1Value = "0614141";
        configurator.SetEPCFilter(filter);
        filter = configurator.GetEPCFilter();
        System.out.println("EPC filter: " + filter.FilterType + " header " + filter.Encoding + " " + filter.FilterMethod
                + " " + filter.Part1Value);

        // Prefix and suffix are raw bytes; new String below decodes them with the platform
        // charset.
        DeviceCounterFormat counter = configurator.GetCounterFormat();
        counter.Prefix = "N=".getBytes();
        counter.Suffix = ";".getBytes();
        configurator.SetCounterFormat(counter);
        counter = configurator.GetCounterFormat();
        System.out.println("Counter prefix \"" + new String(counter.Prefix) + "\", suffix \"" + new String(counter.Suffix) + "\"");
        // Saving comes after every setting above, so all of them are included.
        configurator.SaveUserSettings();
        System.out.println("User settings saved");

        // The device trigger is disabled before the host-driven tag operations that follow.
        configurator.EnableDeviceTrigger(false);
        TagOperator operator = new TagOperator(connector);
        System.out.println("Host mode; an inventory round:");
        operator.RFIDDirectStartInventoryRound(InventoryType.EPC_AND_TID, 1);
        // Connector.Dispatch hands inventory results to onInventory on its reader thread, not to
        // the caller, so the test sleeps for the callbacks to print.
        Thread.sleep(300);
        byte[] epc = Utility.StringToByteArray(EPC);
        System.out.println("Read the user bank of " + EPC + ":");
        // Read results likewise come back through onReadTag, so this call's output appears during
        // the sleep that follows.
        operator.RFIDDirectReadTagByEPC(null, epc, RFIDMemoryBank.User, 0, 2, 3);
        Thread.sleep(300);
        // A write's closing frame is queued as a reply for ReadBytes, which is why this call
        // returns a result to print and needs no sleep.
        System.out.println("Write 1234ABCD there: "
                + operator.RFIDDirectWriteTagByEPC(null, epc, RFIDMemoryBank.User, 0, 3, Utility.StringToByteArray("1234ABCD")));
        System.out.println("Read it back:");
        operator.RFIDDirectReadTagByEPC(null, epc, RFIDMemoryBank.User, 0, 2, 3);
        Thread.sleep(300);
        byte[] password = {0x12, 0x34, 0x56, 0x78};
        // In a Gen2 reserved bank, bytes 0 to 3 hold the kill password and bytes 4 to 7 the access
        // password, so both are set to the same four bytes used below.
        System.arraycopy(password, 0, tag.Reserved, 0, 4);
        System.arraycopy(password, 0, tag.Reserved, 4, 4);
        System.out.println("Lock the user bank with the access password: " + operator.RFIDDirectLockTag(password, epc, LockTarget.User));
        // This write passes null where the earlier writes also did, now after the lock has been
        // applied.
        System.out.println("Write without it: "
                + operator.RFIDDirectWriteTagByEPC(null, epc, RFIDMemoryBank.User, 0, 3, Utility.StringToByteArray("0000")));
        System.out.println("Kill with the kill password: " + operator.RFIDDirectKillTag(password, epc));
        System.out.println("Another inventory round:");
        // The EPC-only inventory after the kill shows which tags still answer.
        operator.RFIDDirectStartInventoryRound(InventoryType.EPC, 1);
        Thread.sleep(300);

        System.out.println("Disconnect");
        // Disconnect raises onDisconnected, so the managed handler is cleared only after this and
        // the reader's Stop, letting that callback still print.
        connector.Disconnect();
        reader.Stop();
        Runtime.setHandler("StockMobile.Core.SAL.RFIDEltaLia+ConnectionHandler", null);
    }

    /**
     * Builds one line from the callback arguments: byte arrays as hex, InventoryData as its EPC
     * and TID in hex, and anything else as its string form, null as "null". Each item is followed
     * by a space, and trim removes the last one; no arguments give "".
     */
    private static String Describe(Object[] args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg instanceof byte[] ? Utility.ByteArrayToString((byte[]) arg)
                    : arg instanceof InventoryData ? "EPC " + Utility.ByteArrayToString(((InventoryData) arg).EPC)
                    + " TID " + Utility.ByteArrayToString(((InventoryData) arg).TID) : arg).append(' ');
        }
        return sb.toString().trim();
    }
}
