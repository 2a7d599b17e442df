/*
 * Runs the two radio update classes through the same sequence: write a file of known size into a
 * per-test temporary folder, pass its path to update, then check the status object read
 * afterwards. Null, empty, missing and unreadable paths are checked for the exception type and the
 * exact message each class raises, so any change to that message text breaks these tests.
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RadioUpdateTest {

    /**
     * Gives each test its own empty folder, so the file names here never clash between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the file inside the rule's folder and fills it with size zero bytes, then returns
     * its path; the size appears in the status text, so 2048 gives "(2048 bytes)".
     */
    private String write(String name, int size) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    @Test
    public void updatesRunAndReportTheirStatus() throws Exception {
        RadioFirmwareUpdate firmware = new RadioFirmwareUpdate();
        String firmwareFile = write("radio.bin", 2048);
        firmware.update(firmwareFile);
        UpdateStatus status = firmware.getUpdateStatus();
        // Both classes are expected to leave 100 in a after a successful update, and b must echo
        // the exact path and byte count.
        assertEquals(100, status.a);
        assertEquals("firmware updated from " + firmwareFile + " (2048 bytes)", status.b);

        RadioConfigUpdate config = new RadioConfigUpdate();
        String configFile = write("radio.cfg", 64);
        config.update(configFile);
        status = config.getUpdateStatus();
        assertEquals(100, status.a);
        assertEquals("config updated from " + configFile + " (64 bytes)", status.b);
    }

    @Test
    public void updatesRefuseNullAndEmptyNames() {
        RadioFirmwareUpdate firmware = new RadioFirmwareUpdate();
        RadioConfigUpdate config = new RadioConfigUpdate();
        assertEquals("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter - ERROR_PARAMETER_NULL",
                assertThrows(InvalidUsageException.class, () -> firmware.update(null)).getMessage());
        assertEquals("RadioFirmwareUpdate.Update - SoftwareUpdateInfo parameter - ERROR_PARAM_LENGTH_ZERO",
                assertThrows(InvalidUsageException.class, () -> firmware.update("")).getMessage());
        assertEquals("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter - ERROR_PARAMETER_NULL",
                assertThrows(InvalidUsageException.class, () -> config.update(null)).getMessage());
        assertEquals("RadioConfigUpdate.Update - SoftwareUpdateInfo parameter - ERROR_PARAM_LENGTH_ZERO",
                assertThrows(InvalidUsageException.class, () -> config.update("")).getMessage());
    }

    @Test
    public void updatesFailOnAMissingOrUnreadableFile() {
        RadioFirmwareUpdate firmware = new RadioFirmwareUpdate();
        RadioConfigUpdate config = new RadioConfigUpdate();
        String missing = new File(folder.getRoot(), "missing.bin").getPath();
        assertEquals("UpdateRadioFirmware - RFID_API_FILE_READ_FAILED",
                assertThrows(OperationFailureException.class, () -> firmware.update(missing)).getMessage());
        // The config update is given the folder itself, an existing directory that can't be read
        // as a file, and must report the same read failure as a missing path.
        assertEquals("UpdateRadioConfig - RFID_API_FILE_READ_FAILED",
                assertThrows(OperationFailureException.class,
                        () -> config.update(folder.getRoot().getPath())).getMessage());
    }
}
