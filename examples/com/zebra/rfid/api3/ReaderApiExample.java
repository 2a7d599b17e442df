/*
 * Calls a series of classes of the reader API one after another and prints what each reports. It
 * feeds a firmware file and a config file to the two radio update classes and then tries an update
 * with an empty name. It also sets up a post filter, a tag event report, secure connection info
 * and a USB mode. Finally it routes both RfidEventsListener calls through RFIDZebra_EventHandler
 * to a Runtime handler. The class sits in com.zebra.rfid.api3 so that it can read the
 * package-private fields a and b of UpdateStatus.
 */
package com.zebra.rfid.api3;

import java.io.File;
import java.nio.file.Files;
import md5114ebd3adc0bc2de5cac0b412f5d049e.RFIDZebra_EventHandler;
import mono.android.Runtime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader API: radio updates, post filter, event report, secure and USB modes, and the events listener. */
@RunWith(RobolectricTestRunner.class)
public class ReaderApiExample {

    /**
     * JUnit's TemporaryFolder creates a directory before the test and deletes it, with every file
     * made by newFile, afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void run() throws Throwable {
        File firmwareFile = folder.newFile("radio.bin");
        // The firmware file is 4096 zero bytes; only its presence and size are set up here.
        Files.write(firmwareFile.toPath(), new byte[4096]);
        RadioFirmwareUpdate firmware = new RadioFirmwareUpdate();
        firmware.update(firmwareFile.getPath());
        UpdateStatus status = firmware.getUpdateStatus();
        // a is the percent done and b what the radio did; both are read directly because this
        // class shares their package.
        System.out.println("Firmware update: " + status.a + "% " + status.b);

        File configFile = folder.newFile("radio.cfg");
        Files.write(configFile.toPath(), "power=270\n".getBytes("UTF-8"));
        RadioConfigUpdate config = new RadioConfigUpdate();
        config.update(configFile.getPath());
        status = config.getUpdateStatus();
        System.out.println("Config update: " + status.a + "% " + status.b);

        try {
            // An empty file name makes update throw InvalidUsageException, whose message joins its
            // info and code with " - ".
            config.update("");
        } catch (InvalidUsageException e) {
            System.out.println("Update with an empty file name: " + e.getMessage());
        }

        PostFilter filter = new PostFilter();
        // The range filter is switched on before the limits are set, and isRSSIRangeFilterUsed()
        // below reports whether the switch took.
        filter.setRSSIRangeFilter(true);
        filter.RssiRangeFilter.setPeakRSSILowerLimit((short) -70);
        filter.RssiRangeFilter.setPeakRSSIUpperLimit((short) -30);
        System.out.println("Post filter: match pattern " + filter.getPostFilterMatchPattern()
                + ", RSSI range used " + filter.isRSSIRangeFilterUsed()
                + ", " + filter.RssiRangeFilter.getPeakRSSILowerLimit()
                + " to " + filter.RssiRangeFilter.getPeakRSSIUpperLimit() + " dBm");

        TagEventReportInfo report = new TagEventReportInfo();
        // The timeout setter takes a short, hence the cast of 500 milliseconds.
        report.setNewTagEventModeratedTimeoutMilliseconds((short) 500);
        System.out.println("Tag event report: new tag " + report.getReportNewTagEvent()
                + " after " + report.getNewTagEventModeratedTimeoutMilliseconds() + " ms, invisible "
                + report.getReportTagInvisibleEvent() + ", back to visibility "
                + report.getReportTagBackToVisibilityEvent());

        SecureConnectionInfo secure = new SecureConnectionInfo();
        secure.setSecureMode(true);
        secure.setValidatePeerCertificate(true);
        System.out.println("Secure connection: secure mode " + secure.isSecureModeEnabled()
                + ", validate peer certificate " + secure.isValidatePeerCertificateEnabled());

        USBOperationMode usb = new USBOperationMode();
        // Nothing is set on the USB mode, so its default mode and override flag are what get
        // printed.
        System.out.println("USB operation mode: " + usb.getMode()
                + ", LLRP connection override " + usb.getAllowLLRPConnectionOverride());

        String type = "StockMobile.Core.SAL.RFIDZebra+EventHandler";
        // args[0] is the single event object passed to each listener method, so the print shows
        // RfidReadEvents or RfidStatusEvents.
        Runtime.setHandler(type, (peer, method, args) -> {
            System.out.println("Managed events handler: " + method + "(" + args[0].getClass().getSimpleName() + ")");
            return null;
        });
        RfidEventsListener listener = new RFIDZebra_EventHandler();
        listener.eventReadNotify(new RfidReadEvents());
        listener.eventStatusNotify(new RfidStatusEvents());
        // The handler for this type is set back to null once both events have printed.
        Runtime.setHandler(type, null);
    }
}
