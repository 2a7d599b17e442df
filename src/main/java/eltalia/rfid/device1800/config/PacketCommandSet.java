/*
 * Drives a reader's settings and tag commands over a Connector. Each public method loads the one
 * shared BaseCammand object cmd with an opcode group, a command, a get or set action, an expected
 * reply length and payload bytes, then sends it and decodes the reply into a return value or into
 * fields of an object the caller passes in. Most methods go through CommandCommunication, which
 * writes one packet, parses one reply and stores a status in _ErrorCode. Inventory and the tag
 * read, write, erase, kill and lock methods use CommandStatus instead, and several of them then
 * read a second packet. Because cmd and _ErrorCode are fields shared by every method, two calls
 * running at once would overwrite each other's settings, and GetLastError describes only the call
 * that last stored a code. GetErrorMessage turns such a code into text from the table the
 * constructor fills.
 */
package eltalia.rfid.device1800.config;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.http.util.EncodingUtils;

/**
 * Package-private, so only code in this package creates it. Each instance is bound to the
 * Connector given to its constructor and keeps its own cmd, _ErrorCode and _logfile, so separate
 * instances never share command fields or status.
 */
class PacketCommandSet {
    /**
     * 4101 is 0x1005, which the message table maps to "Device response timeout". The write, erase,
     * kill and lock methods store it when the second packet they read after a zero acknowledgement
     * is missing.
     */
    public static final int ErrorResponseTimeout = 4101;
    /**
     * 4102 is 0x1006, which the table maps to "Device response is out of order". It is the status
     * whenever a reply parses to an opcode type other than OPCODE_RESPONSE.
     */
    public static final int ErrorResponseDisorder = 4102;
    /**
     * Status of the most recent call that stored one, 0 meaning success. It can hold a status
     * taken from the parser, a byte from a tag result packet, 4101, 4102, or one of the codes this
     * class sets directly: 0x2000, 0x2003 and 0xFD. No method clears it before starting, so calls
     * that return early leave the previous value.
     */
    private int _ErrorCode = 0;
    /**
     * Code-to-text table used only by GetErrorMessage, keyed by boxed Integer. Keys jump from
     * 0x202F to 0x2031, so 0x2030 has no entry, and neither does any code the device reports that
     * is not listed.
     */
    private Hashtable<Integer, String> message = new Hashtable<Integer, String>();
    /**
     * Null until SetLogPath is called. CommandCommunication hands it to ParserAndCheck on every
     * exchange; CommandStatus and the follow-up reads pass no path at all.
     */
    private String _logfile = null;

    /**
     * Transport for every packet. Each exchange is one Write followed by one or more ReadBytes
     * calls, so replies are matched to requests purely by order.
     */
    private Connector connector;
    /**
     * The only command object; every method overwrites the fields it needs before sending. A field
     * a method does not assign keeps the value the previous command left. Inventory, the tag
     * operations and KeepAlive never set CheckType or CheckLength, for example.
     */
    private BaseCammand cmd = new BaseCammand();

    /**
     * Stores the connector and fills the message table. Single-byte keys are statuses that can
     * reach _ErrorCode through the parser or a tag result packet; the 0x1001 and 0x2000 ranges are
     * library codes, of which this class sets only 0x2000 and 0x2003 itself, besides 0xFD, 4101
     * and 4102.
     */
    public PacketCommandSet(Connector connector) {
        this.connector = connector;
        message.put(0x00, "OK");
        message.put(0x01, "Host Mode Operation completed");
        message.put(0x02, "Host Mode Inventory/Read/Write/Kill/Lock operation cancelled due to time out or all retries failed");
        message.put(0x03, "Tag memory locked");
        message.put(0x04, "End of Transmission");
        message.put(0xFF, "Command is invalid");
        message.put(0xFE, "Packet length is incorrect");
        message.put(0xFD, "Parameter is incorrect");
        message.put(0xFC, "Unable to send host mode command in normal mode");
        message.put(0xFB, "Last operation is still running");
        message.put(0xFA, "The transmit buffer setting is invalid");
        message.put(0xEF, "Unable to change RFID module related settings");
        message.put(0xEE, "Unable to set the device to \'write tag memory\' mode when scan mode is set to continuous mode or test mode");
        message.put(0xED, "UHF module firmware is out of date, please upgrade");
        message.put(0xDF, "Unable to set system time");
        message.put(0xDE, "Bluetooth type is incorrect");
        message.put(0xDD, "Unable to update 3610 keyboard parameters");
        message.put(0x1001, "No data returned");
        message.put(0x1002, "Error in returned data format");
        message.put(0x1003, "Data length incorrect");
        message.put(0x1004, "Checksum is incorrect");
        message.put(0x1005, "Device response timeout");
        message.put(0x1006, "Device response is out of order");
        message.put(0x2000, "Length of data received is incorrect");
        message.put(0x2001, "The standby parameter is out of its legal range (0 - 254)");
        message.put(0x2002, "the shutdown parameter is out of its legal range (0 - 254)");
        message.put(0x2003, "Unable to set BT3610 interface because it is read only");
        message.put(0x2004, "The pin parameter is null");
        message.put(0x2005, "The length of PIN code is out of its legal range (max. 16)");
        message.put(0x2006, "The btAddr parameter is either null or emptly");
        message.put(0x2007, "The given scan mode is not supported");
        message.put(0x2008, "The sessionTimeout parameter is out of its legal range (0 - 254)");
        message.put(0x2009, "The scanDelay parameter is out of its legal range (0 - 5)");
        message.put(0x200A, "The countLimit parameter is out of its legal range (0 - 128)");
        message.put(0x200B, "The level parameter is out of its legal range (0 - 19)");
        message.put(0x200C, "The count parameter is out of its legal range (1 - 254)");
        message.put(0x200D, "The start parameter must be greater than 2 (Writing to CRC bytes is not allowed)");
        message.put(0x200E, "The format of Protocol Control (PC) is invalid");
        message.put(0x200F, "The length of password is incorrect");
        message.put(0x2010, "The length parameter is out of its legal range (max. 32)");
        message.put(0x2011, "The data paramter is null");
        message.put(0x2012, "The binary has an odd number of digits");
        message.put(0x2013, "The LED duration is out of its legal range (1 - 254)");
        message.put(0x2014, "The vibrator curation is out of its legal range (1 - 254)");
        message.put(0x2015, "The length of the key action string is out of its legal range (max. 10)");
        message.put(0x2016, "The Q parameter is out of its legal range (0 - 15)");
        message.put(0x2017, "The index parameter is out of its legal range (0 - 5)");
        message.put(0x2018, "Duplicate include second");
        message.put(0x2019, "The inter-character delay is out of its legal range (0 - 254)");
        message.put(0x201A, "The connector parameter is null");
        message.put(0x201B, "The Connector object must be connected to the physical device before continuing");
        message.put(0x201C, "GID96 does not include a filter value");
        message.put(0x201D, "The filter value is out of its legal range");
        message.put(0x201E, "GS1 Company Prefix is invalid");
        message.put(0x201F, "is not an allowed character in ADI-var");
        message.put(0x2020, "Filtering by seiral number is not supported for USDoD");
        message.put(0x2021, "The value in the scond partition is invalid");
        message.put(0x2022, "The Individual Asset Reference is out of its legal range");
        message.put(0x2023, "The value in the second partition exceeds the partition\'s maximum length");
        message.put(0x2024, "The first filter pattern is empty");
        message.put(0x2025, "The length of Protocol Control (PC) is invalid");
        message.put(0x2026, "The maximum data length is 64 bytes");
        message.put(0x2027, "The Government Managed Identifier is invalid");
        message.put(0x2028, "The CAGE/DoDAAC is invalid");
        message.put(0x2029, "The General Manager Number is invalid");
        message.put(0x202A, "is not an allowed character in GIAI202");
        message.put(0x202B, "The epc parameter is null");
        message.put(0x202C, "The tid parameter is null");
        message.put(0x202D, "The retry parameter is out of its legal range (0 - 9)");
        message.put(0x202E, "The path parameter is either null or empty");
        message.put(0x202F, "Password is null");
        message.put(0x2031, "The vibrator duration is out of its legal range (0 - 254)");
    }

    /**
     * Plain table lookup; the int is autoboxed for Hashtable.get and null comes back for any code
     * without an entry. For example, after a tag write whose result packet never arrived,
     * GetErrorMessage(GetLastError()) gives "Device response timeout".
     */
    public String GetErrorMessage(int errorCode) {
        return message.get(errorCode);
    }

    /**
     * Only stores the path; it takes effect on the next CommandCommunication, and passing null
     * restores the initial state.
     */
    public void SetLogPath(String path) {
        this._logfile = path;
    }

    /**
     * Runs one request and reply with current: builds the packet from its fields, writes it, reads
     * one reply and parses it together with _logfile. It returns the parsed payload, or null when
     * the reply is of the wrong opcode type. Both branches store a status in _ErrorCode: the
     * parser's LastError, or 4102.
     */
    private byte[] CommandCommunication(BaseCammand current) {
        byte[] packet = current.establishPacketCommand();
        connector.Write(packet);
        // One ReadBytes per request, so the next unread packet on the connector is taken as this
        // command's reply. The parsed result is kept as payload, and callers treat a null payload
        // as a failed exchange.
        byte[] payload = current.ParserAndCheck(connector.ReadBytes(), _logfile);
        // Reads the reply type and status from cmd rather than from current. Every caller in this
        // class passes cmd itself, so both names refer to the object that just parsed the reply.
        if (cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_RESPONSE) {
            _ErrorCode = cmd.LastError();
        } else {
            // The payload is dropped so that callers' null checks treat a stray packet as a
            // failure and leave their output objects untouched.
            _ErrorCode = ErrorResponseDisorder;
            payload = null;
        }
        return payload;
    }

    /**
     * Same write-read-parse sequence as CommandCommunication, but it returns the status without
     * storing it and ignores the payload. Each caller decides whether to put the result into
     * _ErrorCode.
     */
    private int CommandStatus(BaseCammand current) {
        byte[] packet = current.establishPacketCommand();
        connector.Write(packet);
        // The ParserOnly result is discarded; only the opcode type and status that cmd reports
        // afterwards matter here, and no log path is passed.
        current.ParserOnly(connector.ReadBytes());
        int errorCode = ErrorResponseDisorder;
        // Starts from 4102 so that any reply type other than OPCODE_RESPONSE yields "Device
        // response is out of order" without an else branch.
        if (cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_RESPONSE) {
            errorCode = cmd.LastError();
        }
        return errorCode;
    }

    /**
     * Requests the identity block with a dynamic-length check capped at 0xFF. The returned
     * DeviceInfo is never null: when the exchange fails or the reply is too short its fields keep
     * their defaults, and only GetLastError tells the difference.
     */
    public DeviceInfo GetDeviceInfo() {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_INFO;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 0xff;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        DeviceInfo deviceInfo = new DeviceInfo();
        if (ReceiveData != null) {
            // A reply shorter than 42 bytes records 0x2000, "Length of data received is
            // incorrect", and nothing is parsed.
            if (ReceiveData.length < 42) {
                _ErrorCode = 0x2000;
            } else {
                // The whole payload, MAC bytes included, is decoded as ASCII and cut at each NUL.
                // String.split drops trailing empty pieces but keeps inner ones, so two NULs in a
                // row yield an empty word. Only words 0 to 4 are read. For example "M\0S\0K\0\0U"
                // splits into M, S, K, an empty word and U.
                String[] words = EncodingUtils.getString(ReceiveData, 0, ReceiveData.length, "ASCII").split("\0");
                deviceInfo.Model = words[0];
                deviceInfo.SerialNumber = words[1];
                deviceInfo.KernelVersion = words[2];
                // An empty fourth word means the kernel version was followed by an extra NUL, so
                // the user version is taken from the fifth word; in the example above UserVersion
                // becomes U.
                if (words[3].length() == 0) {
                    deviceInfo.UserVersion = words[4];
                } else {
                    deviceInfo.UserVersion = words[3];
                }
                byte[] array = new byte[6];
                // The MAC is taken from the final six bytes of the payload, whatever the strings
                // before it contain. It is printed as six two-digit lowercase hex groups joined by
                // colons.
                System.arraycopy(ReceiveData, ReceiveData.length - 6, array, 0, array.length);
                deviceInfo.MacAddress
                        = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                        Utility.unsignedToBytes(array[0]),
                        Utility.unsignedToBytes(array[1]),
                        Utility.unsignedToBytes(array[2]),
                        Utility.unsignedToBytes(array[3]),
                        Utility.unsignedToBytes(array[4]),
                        Utility.unsignedToBytes(array[5]));
            }
        }
        return deviceInfo;
    }

    /**
     * Reads six fixed bytes: year offset, month, day, hour, minute and second. On failure a new
     * Time is returned without any of these fields being assigned, so callers need GetLastError to
     * tell a failed read from a real value.
     */
    public Time GetDeviceTime() {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_TIME;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x06;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        Time time;
        if (ReceiveData != null) {
            time = new Time();
            // 0x7D0 is 2000, so the device's unsigned year byte counts years from 2000 and covers
            // 2000 to 2255; a byte of 5 gives 2000 + 5.
            time.year = 0x7D0 + Utility.unsignedToBytes(ReceiveData[0]);
            // The device counts months from 1, while android.text.format.Time counts from 0, so a
            // device month of 1 becomes Time.month 0.
            time.month = Utility.unsignedToBytes(ReceiveData[1]) - 1;
            time.monthDay = Utility.unsignedToBytes(ReceiveData[2]);
            time.hour = Utility.unsignedToBytes(ReceiveData[3]);
            time.minute = Utility.unsignedToBytes(ReceiveData[4]);
            time.second = Utility.unsignedToBytes(ReceiveData[5]);
        } else {
            time = new Time();
        }
        return time;
    }

    /**
     * Encodes the Time into the six-byte layout GetDeviceTime decodes. The reply payload is not
     * used; the outcome is visible only through GetLastError.
     */
    public void SetDeviceTime(Time dateTime) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_TIME;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[0x06];
        // The year is sent as year minus 2000 truncated to eight bits, so only years 2000 to 2255
        // read back unchanged through GetDeviceTime.
        cmd.SendData[0] = (byte) (dateTime.year - 0x7D0);
        // Shifts Time's 0-based month back to the device's 1-based count.
        cmd.SendData[1] = (byte) (dateTime.month + 1);
        cmd.SendData[2] = (byte) dateTime.monthDay;
        cmd.SendData[3] = (byte) dateTime.hour;
        cmd.SendData[4] = (byte) dateTime.minute;
        cmd.SendData[5] = (byte) dateTime.second;
        CommandCommunication(cmd);
    }

    /**
     * Reads one byte for the shutdown or standby setting and returns it unsigned, 0 to 255, or -1
     * when the exchange fails.
     */
    public int GetPMSetting(PMSetting pmSetting) {
        int i = 0;
        if (pmSetting == PMSetting.Shutdown) {
            cmd.OpcodeCommand = BaseCammand.SYSTEM_SHUTDOWN_DELAY;
        } else {
            // For a PMSetting other than Shutdown or Standby nothing is sent, _ErrorCode keeps its
            // old value and 0 is returned, the same number a real setting of 0 produces.
            if (pmSetting != PMSetting.Standby) {
                return i;
            }
            cmd.OpcodeCommand = BaseCammand.SYSTEM_POWER_SAV_DURATION;
        }
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        // Assigned only after the exchange, so the early return above yields 0 while a failed
        // exchange yields -1.
        i = -1;
        if (ReceiveData != null) {
            i = Utility.unsignedToBytes(ReceiveData[0]);
        }
        return i;
    }

    /**
     * Writes one byte to the same command GetPMSetting reads. An unrecognised PMSetting returns
     * without sending anything or touching _ErrorCode.
     */
    public void SetPMSetting(PMSetting pmSetting, int value) {
        if (pmSetting == PMSetting.Shutdown) {
            cmd.OpcodeCommand = BaseCammand.SYSTEM_SHUTDOWN_DELAY;
        } else {
            if (pmSetting != PMSetting.Standby) {
                return;
            }
            cmd.OpcodeCommand = BaseCammand.SYSTEM_POWER_SAV_DURATION;
        }
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        // The int is cast to byte, which keeps only its low eight bits: 300 is sent as 44. The
        // message table gives 0 to 254 as the range for both settings.
        cmd.SendData[0] = (byte) value;
        CommandCommunication(cmd);
    }

    /**
     * Sends a keep-alive packet and returns at once without reading a reply, so _ErrorCode is left
     * as it was.
     */
    public void KeepAlive() {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_KEEP_ALIVE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        // CheckType and CheckLength are not assigned, so cmd still carries whatever the previous
        // command set.
        cmd.SendData = null;
        byte[] packet = cmd.establishPacketCommand();
        connector.Write(packet);
    }

    /**
     * Fills the caller's object from two bytes: the unsigned percentage, and a charge flag. On
     * failure voltageInfo is left untouched.
     */
    public void GetSystemVoltage(DeviceVoltageInfo voltageInfo) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_VOLTAGE;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x02;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            voltageInfo.Percentage = Utility.unsignedToBytes(ReceiveData[0]);
            // Any nonzero byte counts as charging, not only 1.
            if (ReceiveData[1] == 0) {
                voltageInfo.ChargeStatus = false;
            } else {
                voltageInfo.ChargeStatus = true;
            }
        }
    }

    /**
     * Copies the three reply bytes as raw signed values into the caller's object, in the order
     * SetTransmissionBuffer sends them. On failure the object is not changed.
     */
    public void GetTransmissionBuffer(SystemTransmission transmission) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_TRANSMISSION_BUF;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 3;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            transmission.TransmissionEnable = ReceiveData[0];
            transmission.TransmissionTime = ReceiveData[1];
            transmission.TransmissionCtrl = ReceiveData[2];
        }
    }

    /**
     * Writes the transmission-buffer setting, and the payload length depends on the enable value.
     */
    public void SetTransmissionBuffer(SystemTransmission transmission) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_TRANSMISSION_BUF;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        // The control byte is sent only when TransmissionEnable is 2. Any other enable value sends
        // a two-byte payload of enable and time, so TransmissionCtrl is then left out.
        if (transmission.TransmissionEnable == 2) {
            cmd.SendData = new byte[3];
            cmd.SendData[0] = transmission.TransmissionEnable;
            cmd.SendData[1] = transmission.TransmissionTime;
            cmd.SendData[2] = transmission.TransmissionCtrl;
        } else {
            cmd.SendData = new byte[2];
            cmd.SendData[0] = transmission.TransmissionEnable;
            cmd.SendData[1] = transmission.TransmissionTime;
        }
        CommandCommunication(cmd);
    }

    /**
     * Reads six bytes and stores them raw: volume, low-voltage alarm, command beeping, good-read
     * beep, multi-tag repeat beep and list-full beep. SetBeeperSetting uses the same order, so a
     * read followed by a write sends back the same six bytes.
     */
    public void GetBeeperSetting(SystemBeeper beeper) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_BUZZER_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 6;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            beeper.Volume = ReceiveData[0];
            beeper.LowVoltageAlarm = ReceiveData[1];
            beeper.CommandBeeping = ReceiveData[2];
            beeper.GoodReadBeepEnable = ReceiveData[3];
            beeper.MultiTagRptBeep = ReceiveData[4];
            beeper.MultiTagLstFullBeep = ReceiveData[5];
        }
    }

    /**
     * Sends the six fields in the order GetBeeperSetting reads them. Any reply payload is
     * discarded and the status goes to _ErrorCode.
     */
    public void SetBeeperSetting(SystemBeeper beeper) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_BUZZER_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[6];
        cmd.SendData[0] = beeper.Volume;
        cmd.SendData[1] = beeper.LowVoltageAlarm;
        cmd.SendData[2] = beeper.CommandBeeping;
        cmd.SendData[3] = beeper.GoodReadBeepEnable;
        cmd.SendData[4] = beeper.MultiTagRptBeep;
        cmd.SendData[5] = beeper.MultiTagLstFullBeep;
        CommandCommunication(cmd);
    }

    /**
     * Two raw bytes, frequency then duration, copied into the caller's object only when the
     * exchange succeeds.
     */
    public void GetGoodReadBeeping(GoodReadBeeping goodReadBeeping) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_READ_BEEPING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 2;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            goodReadBeeping.Frequency = ReceiveData[0];
            goodReadBeeping.Duration = ReceiveData[1];
        }
    }

    /**
     * Writes frequency then duration, mirroring GetGoodReadBeeping.
     */
    public void SetGoodReadBeeping(GoodReadBeeping goodReadBeeping) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_READ_BEEPING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[2];
        cmd.SendData[0] = goodReadBeeping.Frequency;
        cmd.SendData[1] = goodReadBeeping.Duration;
        CommandCommunication(cmd);
    }

    /**
     * The action is assigned before the command here, unlike most methods. The order does not
     * matter because the packet is built only inside CommandCommunication. Reads enable then
     * duration.
     */
    public void GetGoodReadIndicator(GoodReadIndicator indicator) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_LED_SETTING;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 2;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            indicator.Enable = ReceiveData[0];
            indicator.Duration = ReceiveData[1];
        }
    }

    /**
     * Sends enable then duration as raw bytes. The message table lists 1 to 254 as the LED
     * duration range.
     */
    public void SetGoodReadIndicator(GoodReadIndicator indicator) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_LED_SETTING;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[2];
        cmd.SendData[0] = indicator.Enable;
        cmd.SendData[1] = indicator.Duration;
        CommandCommunication(cmd);
    }

    /**
     * Reads enable and duration for the vibrator, with the same two-byte shape as the LED setting.
     */
    public void GetGoodReadVibrator(GoodReadVibrator vibrator) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_VIBRATOR_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 2;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            vibrator.Enable = ReceiveData[0];
            vibrator.Duration = ReceiveData[1];
        }
    }

    /**
     * Sends enable then duration as raw bytes, in the order GetGoodReadVibrator reads them.
     */
    public void SetGoodReadVibrator(GoodReadVibrator vibrator) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_VIBRATOR_SETTING;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[2];
        cmd.SendData[0] = vibrator.Enable;
        cmd.SendData[1] = vibrator.Duration;
        CommandCommunication(cmd);
    }

    /**
     * Reads four bytes: enable, delay and two size bytes. The size bytes are stored separately as
     * received, and combining them is left to the caller.
     */
    public void GetSystemMemoryScanner(SystemMemoryScanner memoryScanner) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_MEMORY_SCANNER;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 4;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            memoryScanner.Enable = ReceiveData[0];
            memoryScanner.Delay = ReceiveData[1];
            memoryScanner.FSizeMSB = ReceiveData[2];
            memoryScanner.FSizeLSB = ReceiveData[3];
        }
    }

    /**
     * Sends one two-byte sub-command chosen by index: the sub-command number, then either a field
     * of memoryScanner or 0.
     */
    public boolean SetSystemMemoryScanner(int index, SystemMemoryScanner memoryScanner) {
        boolean result = false;
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_MEMORY_SCANNER;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        // Index 0 sends nothing, returns false and leaves _ErrorCode as it was.
        if (index != 0) {
            switch (index) {
                case 1:
                // The default shares case 1, so any index other than 0, 2, 3 or 4 sends
                // sub-command 1 with the Enable byte; index 7, for example, sends 1 and Enable.
                default:
                    cmd.SendData = new byte[2];
                    cmd.SendData[0] = 1;
                    cmd.SendData[1] = memoryScanner.Enable;
                    break;
                case 2:
                    cmd.SendData = new byte[2];
                    cmd.SendData[0] = 2;
                    // Sub-commands 2 and 3 carry a zero second byte and use nothing from
                    // memoryScanner.
                    cmd.SendData[1] = 0;
                    break;
                case 3:
                    cmd.SendData = new byte[2];
                    cmd.SendData[0] = 3;
                    cmd.SendData[1] = 0;
                    break;
                case 4:
                    cmd.SendData = new byte[2];
                    cmd.SendData[0] = 4;
                    cmd.SendData[1] = memoryScanner.Delay;
                    break;
            }
            CommandCommunication(cmd);
            // True means only that index 3 was sent. It does not depend on the reply, so the
            // status still has to come from GetLastError.
            if (index == 3) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Loads or saves the settings table, and every case is sent with ACTION_SET.
     */
    private void System_ReadSettingTable(SettingCondition condition) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        switch (condition) {
            // The default shares the factory case, so any other condition also sends 0, 0.
            case LOAD_FACTORY_DEFAULT:
            default:
                cmd.SendData = new byte[2];
                cmd.SendData[0] = 0;
                cmd.SendData[1] = 0;
                // Both load cases only write the packet and return without reading a reply, so
                // _ErrorCode is unchanged.
                connector.Write(cmd.establishPacketCommand());
                break;
            case LOAD_USER_DEFAULT:
                cmd.SendData = new byte[2];
                cmd.SendData[0] = 0;
                cmd.SendData[1] = 1;
                connector.Write(cmd.establishPacketCommand());
                break;
            // Saving sends a single byte through CommandCommunication, so its reply is read and
            // its status recorded.
            case SAVE_USER_DEFAULT:
                cmd.SendData = new byte[1];
                cmd.SendData[0] = 1;
                CommandCommunication(cmd);
                break;
        }
    }

    /**
     * Chooses the interface used for firmware upgrade.
     */
    public void SetFirmwareUpdateInterface(FirmwareUpdateInterface interfaceType) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_FIRMWARE_UPGRADE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = new byte[1];
        // Current sends 0, Bluetooth 1 and USB 2. The payload is allocated before the switch, so
        // an enum value not listed is sent as 0.
        switch (interfaceType) {
            case Current:
                cmd.SendData[0] = 0;
                break;
            case Bluetooth:
                cmd.SendData[0] = 1;
                break;
            case USB:
                cmd.SendData[0] = 2;
                break;
        }
        CommandCommunication(cmd);
    }

    /**
     * Writes the shutdown packet without reading any reply.
     */
    public void ShutdownDevice() {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_SHUTDOWN;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        connector.Write(cmd.establishPacketCommand());
        // Set without waiting for an answer, so GetLastError reports success whether or not the
        // device acted.
        _ErrorCode = 0;
    }

    /**
     * Reads three event bytes into the caller's object as raw values, in the order
     * System_WriteEvent sends them.
     */
    public void System_ReadEvent(SystemEvent event) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_EVENT;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 3;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            event.Event_MSB = ReceiveData[0];
            event.Event_LSB = ReceiveData[1];
            event.Event_USB = ReceiveData[2];
        }
    }

    /**
     * Writes the three event bytes back in the order GetSystemEvent reads them.
     */
    public void System_WriteEvent(SystemEvent event) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_EVENT;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[3];
        cmd.SendData[0] = event.Event_MSB;
        cmd.SendData[1] = event.Event_LSB;
        cmd.SendData[2] = event.Event_USB;
        CommandCommunication(cmd);
    }

    /**
     * Reads four bytes for vibrator, beeper, LED and button, in the order SetSystemUserDefine
     * sends them.
     */
    public void GetSystemUserDefine(SystemUserDefine userDefine) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_USER_DEFINED;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 4;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            userDefine.User_Vibrator = ReceiveData[0];
            userDefine.User_Beeper = ReceiveData[1];
            userDefine.User_Led = ReceiveData[2];
            userDefine.User_Button = ReceiveData[3];
        }
    }

    /**
     * Sends the four user-defined bytes in the order GetSystemUserDefine stores them.
     */
    public void SetSystemUserDefine(SystemUserDefine userDefine) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_USER_DEFINED;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[4];
        cmd.SendData[0] = userDefine.User_Vibrator;
        cmd.SendData[1] = userDefine.User_Beeper;
        cmd.SendData[2] = userDefine.User_Led;
        cmd.SendData[3] = userDefine.User_Button;
        CommandCommunication(cmd);
    }

    /**
     * Sends an on/off byte, then a value byte.
     */
    public void SetUserVibrator(boolean onoff, int value) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_USER_VIBRATOR;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[2];
        // True becomes 1 and false 0; value is then cast to byte, so only its low eight bits reach
        // the device.
        cmd.SendData[0] = (byte) (onoff ? 1 : 0);
        cmd.SendData[1] = (byte) value;
        CommandCommunication(cmd);
    }

    /**
     * Parses a dynamic reply as five-byte key records: key byte, an unread byte, group, command
     * and value. Each kept record becomes one FunctionKeyInfo whose Index comes from the key byte
     * and whose Launch comes from group, command and value. Returns null when the exchange fails;
     * otherwise an array, which is empty when no record is kept.
     */
    public FunctionKeyInfo[] GetSystemUserFnKey() {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_USER_FUNCTIONKEY;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 0xFF;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            int keyByte;
            int Croup;
            int Command;
            int Value;
            ArrayList<FunctionKeyInfo> keyList = new ArrayList<FunctionKeyInfo>();
            // Each pass reads offsets index to index + 4, so the payload is expected to be a whole
            // number of five-byte records.
            for (int index = 0; index < ReceiveData.length; index += 5) {
                FunctionKeyInfo key = new FunctionKeyInfo();
                keyByte = Utility.unsignedToBytes(ReceiveData[index]);

                //Index
                if (ReceiveData.length <= 10) {
                    // A reply of at most ten bytes holds at most two records: key byte 0xF1 gets
                    // Index 0 and any other gets Index 1. For example F1 _ 01 0C 00 then F2 _ 03
                    // 02 09 yields Index 0 with OperatingModeOnline and Index 1 with
                    // MultiTagScanMode.
                    if (keyByte == 0xF1) {
                        key.Index = 0;
                    } else {
                        key.Index = 1;
                    }
                } else {
                    // Longer replies drop every record keyed 0xF1 or 0xF2 and give the rest Index
                    // 1, so the array can be shorter than the number of records.
                    if (keyByte == 0xF1 || keyByte == 0xF2) {
                        continue;
                    }
                    key.Index = 1;
                }

                //Function
                Croup = Utility.unsignedToBytes(ReceiveData[index + 2]);
                Command = Utility.unsignedToBytes(ReceiveData[index + 3]);
                Value = Utility.unsignedToBytes(ReceiveData[index + 4]);
                // Group 0 always means Default. In groups 1 to 4 only the command and value pairs
                // tested below set Launch. Any other pair, or a group above 4, leaves Launch at
                // FunctionKeyInfo's default, and the key is still added.
                switch (Croup) {
                    case 0:
                        key.Launch = KeyFunction.Default;
                        break;
                    case 1:
                        // Group 1: command 255 with value 1 is FunctionSwitch. Command 12 selects
                        // by value: 0 online, 1 memory, 15 one-key switch, 2 clear memory.
                        if (Command == 255 && Value == 1) {
                            key.Launch = KeyFunction.FunctionSwitch;
                        } else {
                            if (Command == 12 && Value == 0) {
                                key.Launch = KeyFunction.OperatingModeOnline;
                            } else {
                                if (Command == 12 && Value == 1) {
                                    key.Launch = KeyFunction.OperatingModeMemory;
                                } else {
                                    if (Command == 12 && Value == 15) {
                                        key.Launch = KeyFunction.OperatingModeOneKeySwitch;
                                    } else {
                                        if (Command == 12 && Value == 2) {
                                            key.Launch = KeyFunction.ClearMemoryData;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 2:
                        // Group 2: command 5 with value 0 resets the Bluetooth connection, and
                        // command 8 with value 15 is the USB driver one-key switch.
                        if (Command == 5 && Value == 0) {
                            key.Launch = KeyFunction.ResetBluetoothConnection;
                        } else {
                            if (Command == 8 && Value == 15) {
                                key.Launch = KeyFunction.USBDriverOneKeySwitch;
                            }
                        }

                        break;
                    case 3:
                        // Group 3: command 2 chooses the scan mode by value (6 single, 9 multi, 15
                        // one-key switch). Command 5 turns unique tag scan on with 1 and off with
                        // 0.
                        if (Command == 2 && Value == 6) {
                            key.Launch = KeyFunction.SingleTagScanMode;
                        } else {
                            if (Command == 2 && Value == 9) {
                                key.Launch = KeyFunction.MultiTagScanMode;
                            } else {
                                if (Command == 2 && Value == 15) {
                                    key.Launch = KeyFunction.ScanModeOneKeySwitch;
                                } else {
                                    if (Command == 5 && Value == 1) {
                                        key.Launch = KeyFunction.EnableUniqueTagScan;
                                    } else {
                                        if (Command == 5 && Value == 0) {
                                            key.Launch = KeyFunction.DisableUniqueTagScan;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    case 4:
                        // Group 4 knows only command 4 with value 0, ResetDataCounter.
                        if (Command == 4 && Value == 0) {
                            key.Launch = KeyFunction.ResetDataCounter;
                        }
                        break;
                }

                // Reached for every record not skipped, including those whose Launch was never
                // assigned.
                keyList.add(key);
            }
            // toArray with a presized array returns that array filled, so the length equals the
            // number of kept records.
            return keyList.toArray(new FunctionKeyInfo[keyList.size()]);
        }
        return null;
    }

    /**
     * Sends one five-byte record in the order Key, Index, Croup, Command, Value.
     */
    public void SetSystemUserFnKey(SystemUserFnKey fnKey) {
        cmd.OpcodeGroup = BaseCammand.SystemCommand;
        cmd.OpcodeCommand = BaseCammand.SYSTEM_USER_FUNCTIONKEY;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[5];
        cmd.SendData[0] = fnKey.Key;
        // Index travels in the byte GetSystemUserFnKey skips. That method derives Index from the
        // key byte instead, while its group, command and value bytes line up with the last three
        // sent here.
        cmd.SendData[1] = fnKey.Index;
        cmd.SendData[2] = fnKey.Croup;
        cmd.SendData[3] = fnKey.Command;
        cmd.SendData[4] = fnKey.Value;
        CommandCommunication(cmd);
    }

    /**
     * Reply byte 0, 3, 5 or 6 maps to SPP_Slave, SPP_Master, HID or BT3610.
     */
    public BluetoothInterface GetBluetoothInterfaceType() {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_DEVICE_TYPE;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        // BT3610 is also the result of a failed exchange and of any unlisted byte, so this return
        // value alone does not show success.
        BluetoothInterface interfaceType = BluetoothInterface.BT3610;
        if (ReceiveData != null) {
            switch (ReceiveData[0]) {
                case 0:
                    interfaceType = BluetoothInterface.SPP_Slave;
                    break;
                case 3:
                    interfaceType = BluetoothInterface.SPP_Master;
                    break;
                case 5:
                    interfaceType = BluetoothInterface.HID;
                    break;
                case 6:
                    interfaceType = BluetoothInterface.BT3610;
                    break;
            }
        }
        return interfaceType;
    }

    public void SetBluetoothInterfaceType(BluetoothInterface btType) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_DEVICE_TYPE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        // Uses the same codes as GetBluetoothInterfaceType. An enum value not listed sends the
        // array's initial 0.
        switch (btType) {
            case SPP_Slave:
                cmd.SendData[0] = 0;
                break;
            case SPP_Master:
                cmd.SendData[0] = 3;
                break;
            case HID:
                cmd.SendData[0] = 5;
                break;
            case BT3610:
                // BT3610 is never sent: it records 0x2003, "Unable to set BT3610 interface because
                // it is read only", and returns before any packet.
                _ErrorCode = 0x2003;
                return;
        }
        CommandCommunication(cmd);
    }

    /**
     * Expects five reply bytes and stores the first four; the fifth is not copied. SetBTSetting
     * sends the same four fields in this order.
     */
    public void GetBTSetting(InterfaceBTSetting btSetting) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 5;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            btSetting.Discoverable = ReceiveData[0];
            btSetting.Authentication = ReceiveData[1];
            btSetting.SniffMode = ReceiveData[2];
            btSetting.SPPMode = ReceiveData[3];
        }
    }

    /**
     * Sends the four fields GetBTSetting stores: discoverable, authentication, sniff mode and SPP
     * mode.
     */
    public void SetBTSetting(InterfaceBTSetting btSetting) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[4];
        cmd.SendData[0] = btSetting.Discoverable;
        cmd.SendData[1] = btSetting.Authentication;
        cmd.SendData[2] = btSetting.SniffMode;
        cmd.SendData[3] = btSetting.SPPMode;
        CommandCommunication(cmd);
    }

    /**
     * Reads a PIN with a dynamic length check of 16; returns null when the exchange fails.
     */
    public String GetBluetoothPin() {
        String pin = null;
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_PINCODE;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 16;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            // The whole payload becomes the PIN, decoded as ASCII with no trimming, so any zero
            // bytes would appear as NUL characters.
            pin = EncodingUtils.getString(ReceiveData, 0, ReceiveData.length, "ASCII");
        }
        return pin;
    }

    public void SetBluetoothPin(String pin) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_PINCODE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        // An empty PIN is sent as a single zero byte rather than an empty payload. pin must not be
        // null, because length() is called on it first.
        if (pin.length() == 0) {
            cmd.SendData = new byte[1];
            cmd.SendData[0] = 0;
        } else {
            // String.getBytes uses the platform default charset, so a non-ASCII character can take
            // more than one byte. The message table gives 16 as the PIN length limit.
            cmd.SendData = pin.getBytes();
        }
        CommandCommunication(cmd);
    }

    /**
     * Always returns a BluetoothTarget; on failure its fields keep their defaults.
     */
    public BluetoothTarget GetBluetoothTarget() {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_TARGET;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 10;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        BluetoothTarget target = new BluetoothTarget();
        if (ReceiveData != null) {
            // Byte 0 chooses the type: 0 is SPP_Master, and any other value ACL_3610.
            if (ReceiveData[0] == 0) {
                target.BTType = BluetoothType.SPP_Master;
            } else {
                target.BTType = BluetoothType.ACL_3610;
            }
            // Decoding starts at offset 1 so the type byte is not part of Data; a one-byte reply
            // gives an empty string.
            target.Data = EncodingUtils.getString(ReceiveData, 1, ReceiveData.length - 1, "ASCII");
        }
        return target;
    }

    public void SetBluetoothTarget(BluetoothTarget btTarget) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_TARGET;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        // SPP_Master sends 7 bytes: type 0, then the bytes from Utility.StringToByteArray, which
        // must fit in 6. If the conversion throws, it is logged, 0xFD is recorded and nothing is
        // sent. Other types send 10 bytes: type 1, then up to 9 bytes of text, zero-padded.
        if (btTarget.BTType == BluetoothType.SPP_Master) {
            cmd.SendData = new byte[7];
            try {
                byte[] byteArray = Utility.StringToByteArray(btTarget.Data);
                cmd.SendData[0] = 0;
                System.arraycopy(byteArray, 0, cmd.SendData, 1, byteArray.length);
            } catch (Exception e) {
                e.printStackTrace();
                _ErrorCode = 0xFD;
                return;
            }
        } else {
            cmd.SendData = new byte[10];
            byte[] byteArray = btTarget.Data.getBytes();
            cmd.SendData[0] = 1;
            System.arraycopy(byteArray, 0, cmd.SendData, 1, byteArray.length);
        }
        CommandCommunication(cmd);
    }

    /**
     * Sends a one-byte request to reset or drop the Bluetooth connection.
     */
    public void DisconnectBluetooth(boolean reset) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_RESET_CONNECT;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        // The encoding is inverted: reset true sends 0 and false sends 1.
        if (reset) {
            cmd.SendData[0] = 0;
        } else {
            cmd.SendData[0] = 1;
        }
        CommandCommunication(cmd);
    }

    /**
     * Reads command 7, which SetHIDSetting writes. The 15-byte reply uses bytes 0, 4, 5, 7, 8, 9,
     * 10 and 12, and the rest are ignored. Returns null when the exchange fails.
     */
    public HID GetHIDSetting() {
        HID hid = null;
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_HID_KBD_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 15;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            hid = new HID();
            // Keyboard codes run from 64 to 77 with 75 unused. An unlisted byte leaves KbdType at
            // HID's default, and SetHIDSetting uses the same table.
            switch (ReceiveData[0]) {
                case 64:
                    hid.KbdType = HIDKeyboardType.PCAT_US;
                    break;
                case 65:
                    hid.KbdType = HIDKeyboardType.PCAT_French;
                    break;
                case 66:
                    hid.KbdType = HIDKeyboardType.PCAT_German;
                    break;
                case 67:
                    hid.KbdType = HIDKeyboardType.PCAT_Italy;
                    break;
                case 68:
                    hid.KbdType = HIDKeyboardType.PCAT_Swedish;
                    break;
                case 69:
                    hid.KbdType = HIDKeyboardType.PCAT_Norwegian;
                    break;
                case 70:
                    hid.KbdType = HIDKeyboardType.PCAT_UK;
                    break;
                case 71:
                    hid.KbdType = HIDKeyboardType.PCAT_Belgium;
                    break;
                case 72:
                    hid.KbdType = HIDKeyboardType.PCAT_Spanish;
                    break;
                case 73:
                    hid.KbdType = HIDKeyboardType.PCAT_Portuguese;
                    break;
                case 74:
                    hid.KbdType = HIDKeyboardType.PS55A01_2_Japanese;
                    break;
                case 76:
                    hid.KbdType = HIDKeyboardType.PCAT_Turkish;
                    break;
                case 77:
                    hid.KbdType = HIDKeyboardType.PCAT_Hungarian;
                    break;
            }
            // Byte 4 is the inter-character delay, read through Utility.unsignedToBytes like the
            // other numeric bytes in this class.
            hid.InterCharDelay = Utility.unsignedToBytes(ReceiveData[4]);
            // Caps lock: 0 Off, 1 On, 2 Auto. Any other value leaves LockState unset.
            switch (ReceiveData[5]) {
                case 0:
                    hid.LockState = CapsLockState.Off;
                    break;
                case 1:
                    hid.LockState = CapsLockState.On;
                    break;
                case 2:
                    hid.LockState = CapsLockState.Auto;
                    break;
            }

            // 00 is an octal literal equal to 0, so any nonzero byte means true.
            if (ReceiveData[7] == 00) {
                hid.IgnoreCaseOnAlphabetsTransmission = false;
            } else {
                hid.IgnoreCaseOnAlphabetsTransmission = true;
            }
            // Zero selects the alphanumeric keypad for digits; any other byte, not only 1, maps to
            // NumericKeypad.
            if (ReceiveData[8] == 00) {
                hid.DigitsTransmissionKeypadType = KeypadType.AlphaNumericKeypad;
            } else {
                hid.DigitsTransmissionKeypadType = KeypadType.NumericKeypad;
            }

            // Digit position: 0 Normal, 1 lower row, 2 upper row. Any other byte leaves DigitsPos
            // unset.
            switch (ReceiveData[9]) {
                case 0:
                    hid.DigitsPos = DigitPosition.Normal;
                    break;
                case 1:
                    hid.DigitsPos = DigitPosition.LowerRow;
                    break;
                case 2:
                    hid.DigitsPos = DigitPosition.UpperRow;
                    break;
            }

            // Layout: 0 Normal, 1 AZERTY, 2 QWERTZ, decoded the same way as the digit row.
            switch (ReceiveData[10]) {
                case 0:
                    hid.KbdLayout = KeyboardLayout.Normal;
                    break;
                case 1:
                    hid.KbdLayout = KeyboardLayout.AZERTY;
                    break;
                case 2:
                    hid.KbdLayout = KeyboardLayout.QWERTZ;
                    break;
            }

            // Zero means batch processing, and any other byte means per-character transmission.
            if (ReceiveData[12] == 0) {
                hid.HidCharTransmitMode = HIDCharTransmitMode.BatchProcessing;
            } else {
                hid.HidCharTransmitMode = HIDCharTransmitMode.ByCharacter;
            }
        }
        return hid;
    }

    /**
     * Builds the fifteen-byte block GetHIDSetting parses. Bytes 1, 2, 6, 11, 13 and 14 are never
     * assigned and stay zero from the new array.
     */
    public void SetHIDSetting(HID hid) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_BT_HID_KBD_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[15];
        switch (hid.KbdType) {
            case PCAT_US:
                cmd.SendData[0] = 64;
                break;
            case PCAT_French:
                cmd.SendData[0] = 65;
                break;
            case PCAT_German:
                cmd.SendData[0] = 66;
                break;
            case PCAT_Italy:
                cmd.SendData[0] = 67;
                break;
            case PCAT_Swedish:
                cmd.SendData[0] = 68;
                break;
            case PCAT_Norwegian:
                cmd.SendData[0] = 69;
                break;
            case PCAT_UK:
                cmd.SendData[0] = 70;
                break;
            case PCAT_Belgium:
                cmd.SendData[0] = 71;
                break;
            case PCAT_Spanish:
                cmd.SendData[0] = 72;
                break;
            case PCAT_Portuguese:
                cmd.SendData[0] = 73;
                break;
            case PS55A01_2_Japanese:
                cmd.SendData[0] = 74;
                break;
            case PCAT_Turkish:
                cmd.SendData[0] = 76;
                break;
            case PCAT_Hungarian:
                cmd.SendData[0] = 77;
                break;
        }
        // Byte 3 is written as zero explicitly, so whatever the device held there is replaced by
        // this call.
        cmd.SendData[3] = 0;
        // The delay int is cast to byte, so only its low eight bits are sent. The message table
        // gives 0 to 254 as the range.
        cmd.SendData[4] = (byte) hid.InterCharDelay;
        switch (hid.LockState) {
            case Off:
                cmd.SendData[5] = 0;
                break;
            case On:
                cmd.SendData[5] = 1;
                break;
            case Auto:
                cmd.SendData[5] = 2;
                break;
        }
        // Each flag is encoded as exactly 0 or 1, although the getter treats any nonzero byte as
        // the second choice.
        if (!(hid.IgnoreCaseOnAlphabetsTransmission)) {
            cmd.SendData[7] = 0;
        } else {
            cmd.SendData[7] = 1;
        }

        if (hid.DigitsTransmissionKeypadType == KeypadType.AlphaNumericKeypad) {
            cmd.SendData[8] = 0;
        } else {
            cmd.SendData[8] = 1;
        }

        switch (hid.DigitsPos) {
            case Normal:
                cmd.SendData[9] = 0;
                break;
            case LowerRow:
                cmd.SendData[9] = 1;
                break;
            case UpperRow:
                cmd.SendData[9] = 2;
                break;
        }

        switch (hid.KbdLayout) {
            case Normal:
                cmd.SendData[10] = 0;
                break;
            case AZERTY:
                cmd.SendData[10] = 1;
                break;
            case QWERTZ:
                cmd.SendData[10] = 2;
                break;
        }

        if (hid.HidCharTransmitMode == HIDCharTransmitMode.BatchProcessing) {
            cmd.SendData[12] = 0;
        } else {
            cmd.SendData[12] = 1;
        }

        CommandCommunication(cmd);
    }

    /**
     * Reads the USB driver byte; a failed exchange returns VCOM_CDC.
     */
    public USBDriver GetUSBDriver() {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_USB_DEVICE_TYPE;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        USBDriver driver;
        if (ReceiveData != null) {
            int value = ReceiveData[0];
            // Byte 127 means VCOM_CDC and every other byte means CP210x_VCP. The byte stays
            // signed, so the 0x80 that SetUSBDriver sends reads as -128 and still maps to
            // CP210x_VCP.
            if (value == 127) {
                driver = USBDriver.VCOM_CDC;
            } else {
                driver = USBDriver.CP210x_VCP;
            }
        } else {
            driver = USBDriver.VCOM_CDC;
        }
        return driver;
    }

    public void SetUSBDriver(USBDriver driver) {
        cmd.OpcodeGroup = BaseCammand.InterfaceCommand;
        cmd.OpcodeCommand = BaseCammand.INTERFACE_USB_DEVICE_TYPE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        if (driver == USBDriver.VCOM_CDC) {
            cmd.SendData[0] = 0x7F;
        } else {
            // The cast is needed because 0x80 is 128, outside Java's byte range. It goes out as
            // -128, whose bit pattern is 0x80.
            cmd.SendData[0] = (byte) 0x80;
        }
        CommandCommunication(cmd);
    }

    /**
     * Selects one RFID setting command and returns its single byte as 0 to 255, or -1 when the
     * exchange fails. The Enabled byte comes back as the device sent it, without the inversion
     * SetScanSetting applies, so it is the raw 1 or 0 on the wire, not the value given to the
     * setter.
     */
    public int GetScanSetting(RFIDScanSetting scanSetting) {
        switch (scanSetting) {
            case RFIDSwitch:
                cmd.OpcodeCommand = BaseCammand.FRID_SWITCH;
                break;
            case Mode:
                cmd.OpcodeCommand = BaseCammand.RFID_SCAN_MODE;
                break;
            case SessionTimeout:
                cmd.OpcodeCommand = BaseCammand.RFID_SCAN_TIMEOUT;
                break;
            case Delay:
                cmd.OpcodeCommand = BaseCammand.RFID_SCANNING_DELAY;
                break;
            case RFIDPowerLevel:
                cmd.OpcodeCommand = BaseCammand.RFID_POWER_LEVEL;
                break;
            case Enabled:
                cmd.OpcodeCommand = BaseCammand.RFID_HOST_MODE;
                break;
            default:
                break;
        }

        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            return Utility.unsignedToBytes(ReceiveData[0]);
        }
        return -1;
    }

    /**
     * Writes one byte to the chosen RFID setting. Values other than Enabled are cast to byte,
     * keeping their low eight bits.
     */
    public void SetScanSetting(RFIDScanSetting scanSetting, int value) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        switch (scanSetting) {
            case RFIDSwitch:
                // RFIDSwitch returns before sending and leaves _ErrorCode unchanged, although
                // cmd's group, action and payload have already been overwritten.
                return;
            case Mode:
                cmd.OpcodeCommand = BaseCammand.RFID_SCAN_MODE;
                cmd.SendData[0] = (byte) value;
                break;
            case SessionTimeout:
                cmd.OpcodeCommand = BaseCammand.RFID_SCAN_TIMEOUT;
                cmd.SendData[0] = (byte) value;
                break;
            case Delay:
                cmd.OpcodeCommand = BaseCammand.RFID_SCANNING_DELAY;
                cmd.SendData[0] = (byte) value;
                break;
            case RFIDPowerLevel:
                cmd.OpcodeCommand = BaseCammand.RFID_POWER_LEVEL;
                cmd.SendData[0] = (byte) value;
                break;
            case Enabled:
                cmd.OpcodeCommand = BaseCammand.RFID_HOST_MODE;
                // Enabled is inverted on the wire: 0 sends 1, and any nonzero value, such as 5,
                // sends 0.
                if (value == 0) {
                    cmd.SendData[0] = 1;
                } else {
                    cmd.SendData[0] = 0;
                }
                break;
            default:
                break;
        }
        CommandCommunication(cmd);
    }

    /**
     * Reads count and list bytes raw into the caller's object; on failure it is left unchanged.
     */
    public void GetMultiTag(RfidMultiTag multiTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_MULTI_TAG;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 2;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            multiTag.Count = ReceiveData[0];
            multiTag.List = ReceiveData[1];
        }
    }

    /**
     * Sends count and list as raw bytes, in the same order GetMultiTag reads them.
     */
    public void SetMultiTag(RfidMultiTag multiTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_MULTI_TAG;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[2];
        cmd.SendData[0] = multiTag.Count;
        cmd.SendData[1] = multiTag.List;
        CommandCommunication(cmd);
    }

    /**
     * Reads the RFID function byte; a failed exchange returns Inventory.
     */
    public RFIDMode GetRFIDMode() {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_FUNCTION;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        RFIDMode mode;
        if (ReceiveData != null) {
            int value = ReceiveData[0];

            // Codes 0, 1 and 2 map to Inventory, ReadTag and WriteTag; any other byte also gives
            // Inventory.
            switch (value) {
                case 0:
                    mode = RFIDMode.Inventory;
                    break;
                case 1:
                    mode = RFIDMode.ReadTag;
                    break;
                case 2:
                    mode = RFIDMode.WriteTag;
                    break;
                default:
                    mode = RFIDMode.Inventory;
                    break;
            }
        } else {
            mode = RFIDMode.Inventory;
        }
        return mode;
    }

    /**
     * Uses the same 0, 1, 2 codes as GetRFIDMode. An unlisted enum value leaves the 0 already in
     * the new array, which is Inventory's code.
     */
    public void SetRFIDMode(RFIDMode mode) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_FUNCTION;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        switch (mode) {
            case Inventory:
                cmd.SendData[0] = 0;
                break;
            case ReadTag:
                cmd.SendData[0] = 1;
                break;
            case WriteTag:
                cmd.SendData[0] = 2;
                break;
        }
        CommandCommunication(cmd);
    }

    /**
     * Nine bytes: four of password, bank, two of start address and two of data length. On failure
     * the caller's object is not changed.
     */
    public void GetAccessParameter(RfidAccessParameter accessParameter) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_ACCESS_PARAMETER;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 9;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            // Bytes are copied into the caller's existing Possword, StartAddress and DataLength
            // arrays rather than new ones, so those arrays must already exist with at least 4, 2
            // and 2 elements.
            System.arraycopy(ReceiveData, 0, accessParameter.Possword, 0, 4);
            accessParameter.Bank = ReceiveData[4];
            accessParameter.StartAddress[0] = ReceiveData[5];
            accessParameter.StartAddress[1] = ReceiveData[6];
            accessParameter.DataLength[0] = ReceiveData[7];
            accessParameter.DataLength[1] = ReceiveData[8];
        }
    }

    /**
     * Packs the same nine-byte layout from the caller's arrays; only the first four password bytes
     * are sent.
     */
    public void SetAccessParameter(RfidAccessParameter accessParameter) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_ACCESS_PARAMETER;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[9];
        System.arraycopy(accessParameter.Possword, 0, cmd.SendData, 0, 4);
        cmd.SendData[4] = accessParameter.Bank;
        cmd.SendData[5] = accessParameter.StartAddress[0];
        cmd.SendData[6] = accessParameter.StartAddress[1];
        cmd.SendData[7] = accessParameter.DataLength[0];
        cmd.SendData[8] = accessParameter.DataLength[1];
        CommandCommunication(cmd);
    }

    /**
     * Sends the data to be written: a two-byte big-endian length, then the data bytes, data.length
     * + 2 bytes in all.
     */
    public void SetRFIDWriteTagParams(byte[] password, RFIDMemoryBank bank, byte[] data, int start, int length) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_DATA_FOR_WRITING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = new byte[data.length + 2];
        System.arraycopy(data, 0, cmd.SendData, 2, data.length);
        // High byte first: a length of 0x0123 goes out as 0x01 then 0x23.
        cmd.SendData[0] = (byte) (length >> 8);
        cmd.SendData[1] = (byte) (length & 0xff);
        CommandCommunication(cmd);
    }

    /**
     * Fills the caller's filter from a dynamic reply: six header bytes, then a pattern area. Each
     * pattern becomes text through Utility.ByteArrayToString.
     */
    public void GetSelectedEPC(RfidEpcFilter epcFilter) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_FILTER_SELECT_EPC;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 0xFF;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            epcFilter.Enable = ReceiveData[0];
            epcFilter.Scheme = ReceiveData[1];
            epcFilter.Startbit_MSB = ReceiveData[2];
            epcFilter.Startbit_LSB = ReceiveData[3];
            epcFilter.PatternLength_MSB = ReceiveData[4];
            epcFilter.PatternLength_LSB = ReceiveData[5];
            // The area is split into two equal halves by integer division, so an odd leftover byte
            // is ignored. With a 14-byte reply each half is 4 bytes: bytes 6 to 9 and 10 to 13.
            int length = (ReceiveData.length - 6) / 2;
            // With Enable 0, or no pattern bytes, the pattern fields keep whatever the caller's
            // object held. Enable 1 decodes only the first half into EPCPattern1.
            if (length != 0 && epcFilter.Enable != 0) {
                byte[] byteArray = new byte[length];
                if (epcFilter.Enable == 1) {
                    System.arraycopy(ReceiveData, 6, byteArray, 0, byteArray.length);
                    epcFilter.EPCPattern1 = Utility.ByteArrayToString(byteArray);
                } else {
                    System.arraycopy(ReceiveData, 6, byteArray, 0, byteArray.length);
                    epcFilter.EPCPattern1 = Utility.ByteArrayToString(byteArray);
                    // byteArray is reused: the first string has already been produced, and the
                    // array is wholly overwritten by the second half before the next conversion.
                    System.arraycopy(ReceiveData, byteArray.length + 6, byteArray, 0, byteArray.length);
                    epcFilter.EPCPattern2 = Utility.ByteArrayToString(byteArray);
                }
            }
        }
    }

    public void SetSelectedEPC(RfidEpcFilter epcFilter) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_FILTER_SELECT_EPC;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;

        // Payload is the 6-byte header followed by pattern 1 and then pattern 2, back to back. A
        // pattern whose conversion throws is logged, 0xFD is recorded and nothing is sent.
        // GetSelectedEPC splits the area in half, so both patterns need the same byte length to
        // read back as sent.
        int TotalLength = 6;
        byte[] byteArray1 = null;
        if (epcFilter.EPCPattern1 != null) {
            try {
                byteArray1 = Utility.StringToByteArray(epcFilter.EPCPattern1);
                TotalLength += (short) byteArray1.length;
            } catch (Exception e) {
                e.printStackTrace();
                _ErrorCode = 0xFD;
                return;
            }
        }

        byte[] byteArray2 = null;
        if (epcFilter.EPCPattern2 != null) {
            try {
                byteArray2 = Utility.StringToByteArray(epcFilter.EPCPattern2);
                TotalLength += (short) byteArray2.length;
            } catch (Exception e) {
                e.printStackTrace();
                _ErrorCode = 0xFD;
                return;
            }
        }

        cmd.SendData = new byte[TotalLength];
        cmd.SendData[0] = epcFilter.Enable;
        cmd.SendData[1] = epcFilter.Scheme;
        cmd.SendData[2] = epcFilter.Startbit_MSB;
        cmd.SendData[3] = epcFilter.Startbit_LSB;
        cmd.SendData[4] = epcFilter.PatternLength_MSB;
        cmd.SendData[5] = epcFilter.PatternLength_LSB;

        if (byteArray1 != null) {
            System.arraycopy(byteArray1, 0, cmd.SendData, 6, byteArray1.length);
        }
        if (byteArray2 != null) {
            // Pattern 2 is placed right after pattern 1, with pattern 1's length as its offset, so
            // it needs pattern 1 to be present.
            System.arraycopy(byteArray2, 0, cmd.SendData, byteArray1.length + 6, byteArray2.length);
        }
        CommandCommunication(cmd);
    }

    /**
     * Same header and half-split decoding as GetSelectedEPC, applied to the eliminate filter
     * command.
     */
    public void GetEliminatedEPC(RfidEpcFilter epcFilter) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_FILTER_ELIMINATE_EPC;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 0xFF;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            epcFilter.Enable = ReceiveData[0];
            epcFilter.Scheme = ReceiveData[1];
            epcFilter.Startbit_MSB = ReceiveData[2];
            epcFilter.Startbit_LSB = ReceiveData[3];
            epcFilter.PatternLength_MSB = ReceiveData[4];
            epcFilter.PatternLength_LSB = ReceiveData[5];
            // As in GetSelectedEPC, a 14-byte reply splits into halves of (14 - 6) / 2 = 4 bytes.
            int length = (ReceiveData.length - 6) / 2;
            if (length != 0 && epcFilter.Enable != 0) {
                byte[] byteArray = new byte[length];
                if (epcFilter.Enable == 1) {
                    System.arraycopy(ReceiveData, 6, byteArray, 0, byteArray.length);
                    epcFilter.EPCPattern1 = Utility.ByteArrayToString(byteArray);
                } else {
                    System.arraycopy(ReceiveData, 6, byteArray, 0, byteArray.length);
                    epcFilter.EPCPattern1 = Utility.ByteArrayToString(byteArray);
                    System.arraycopy(ReceiveData, byteArray.length + 6, byteArray, 0, byteArray.length);
                    epcFilter.EPCPattern2 = Utility.ByteArrayToString(byteArray);
                }
            }
        }
    }

    /**
     * Builds the same header-plus-patterns payload as SetSelectedEPC, for the eliminate filter. A
     * conversion failure logs the exception, records 0xFD, "Parameter is incorrect", and sends
     * nothing. Both patterns need equal byte lengths to split back correctly in GetEliminatedEPC.
     */
    public void SetEliminatedEPC(RfidEpcFilter epcFilter) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_FILTER_ELIMINATE_EPC;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;

        int TotalLength = 6;
        byte[] byteArray1 = null;
        if (epcFilter.EPCPattern1 != null) {
            try {
                byteArray1 = Utility.StringToByteArray(epcFilter.EPCPattern1);
                TotalLength += (short) byteArray1.length;
            } catch (Exception e) {
                e.printStackTrace();
                _ErrorCode = 0xFD;
                return;
            }
        }

        byte[] byteArray2 = null;
        if (epcFilter.EPCPattern2 != null) {
            try {
                byteArray2 = Utility.StringToByteArray(epcFilter.EPCPattern2);
                TotalLength += (short) byteArray2.length;
            } catch (Exception e) {
                e.printStackTrace();
                _ErrorCode = 0xFD;
                return;
            }
        }

        cmd.SendData = new byte[TotalLength];
        cmd.SendData[0] = epcFilter.Enable;
        cmd.SendData[1] = epcFilter.Scheme;
        cmd.SendData[2] = epcFilter.Startbit_MSB;
        cmd.SendData[3] = epcFilter.Startbit_LSB;
        cmd.SendData[4] = epcFilter.PatternLength_MSB;
        cmd.SendData[5] = epcFilter.PatternLength_LSB;

        if (byteArray1 != null) {
            System.arraycopy(byteArray1, 0, cmd.SendData, 6, byteArray1.length);
        }
        if (byteArray2 != null) {
            // Pattern 2 is offset by pattern 1's length, so pattern 1 must be present whenever
            // pattern 2 is.
            System.arraycopy(byteArray2, 0, cmd.SendData, byteArray1.length + 6, byteArray2.length);
        }
        CommandCommunication(cmd);
    }

    /**
     * Turns the first two reply bytes into fifteen mask flags. Bit 7 of byte 1 and bytes 2 and 3
     * are not read. A failed exchange returns a fresh scheme.
     */
    public EPCEncodingScheme GetEPCEncodingScheme() {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_EPC_ENCODING_SCHEME;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 4;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        EPCEncodingScheme scheme;
        if (ReceiveData != null) {
            scheme = new EPCEncodingScheme();
            // Bit n of byte 0 sets mask n for n from 0 to 7, and bits 0 to 6 of byte 1 set masks 8
            // to 14. A byte 0 of 0x05 sets masks 0 and 2. Masks are only ever set to true here;
            // the rest keep EPCEncodingScheme's defaults.
            if ((ReceiveData[0] & 0x01) == 0x01) {
                scheme.setMask(0, true);
            }
            if ((ReceiveData[0] & 0x02) == 0x02) {
                scheme.setMask(1, true);
            }
            if ((ReceiveData[0] & 0x04) == 0x04) {
                scheme.setMask(2, true);
            }
            if ((ReceiveData[0] & 0x08) == 0x08) {
                scheme.setMask(3, true);
            }
            if ((ReceiveData[0] & 0x10) == 0x10) {
                scheme.setMask(4, true);
            }
            if ((ReceiveData[0] & 0x20) == 0x20) {
                scheme.setMask(5, true);
            }
            if ((ReceiveData[0] & 0x40) == 0x40) {
                scheme.setMask(6, true);
            }
            if ((ReceiveData[0] & 0x80) == 0x80) {
                scheme.setMask(7, true);
            }
            if ((ReceiveData[1] & 0x01) == 0x01) {
                scheme.setMask(8, true);
            }
            if ((ReceiveData[1] & 0x02) == 0x02) {
                scheme.setMask(9, true);
            }
            if ((ReceiveData[1] & 0x04) == 0x04) {
                scheme.setMask(10, true);
            }
            if ((ReceiveData[1] & 0x08) == 0x08) {
                scheme.setMask(11, true);
            }
            if ((ReceiveData[1] & 0x10) == 0x10) {
                scheme.setMask(12, true);
            }
            if ((ReceiveData[1] & 0x20) == 0x20) {
                scheme.setMask(13, true);
            }
            if ((ReceiveData[1] & 0x40) == 0x40) {
                scheme.setMask(14, true);
            }

        } else {
            scheme = new EPCEncodingScheme();
        }
        return scheme;
    }

    /**
     * Packs the masks back into the bit positions GetEPCEncodingScheme reads, starting from a
     * zeroed four-byte array. Masks 0, 2 and 8 give 0x05, 0x81, 0xFF, 0xFF.
     */
    public void SetEPCEncodingScheme(EPCEncodingScheme encoding) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_EPC_ENCODING_SCHEME;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[4];

        //Byte 0
        if (encoding.getMask(0)) {
            // Each step ORs into the current byte, so earlier bits survive. The (byte) cast is
            // needed because int | byte yields an int.
            cmd.SendData[0] = (byte) (1 | cmd.SendData[0]);
        }
        if (encoding.getMask(1)) {
            cmd.SendData[0] = (byte) (2 | cmd.SendData[0]);
        }

        if (encoding.getMask(2)) {
            cmd.SendData[0] = (byte) (4 | cmd.SendData[0]);
        }

        if (encoding.getMask(3)) {
            cmd.SendData[0] = (byte) (8 | cmd.SendData[0]);
        }

        if (encoding.getMask(4)) {
            cmd.SendData[0] = (byte) (16 | cmd.SendData[0]);
        }

        if (encoding.getMask(5)) {
            cmd.SendData[0] = (byte) (32 | cmd.SendData[0]);
        }

        if (encoding.getMask(6)) {
            cmd.SendData[0] = (byte) (64 | cmd.SendData[0]);
        }

        if (encoding.getMask(7)) {
            cmd.SendData[0] = (byte) (128 | cmd.SendData[0]);
        }

        //Byte 1
        if (encoding.getMask(8)) {
            cmd.SendData[1] = (byte) (1 | cmd.SendData[1]);
        }

        if (encoding.getMask(9)) {
            cmd.SendData[1] = (byte) (2 | cmd.SendData[1]);
        }

        if (encoding.getMask(10)) {
            cmd.SendData[1] = (byte) (4 | cmd.SendData[1]);
        }

        if (encoding.getMask(11)) {
            cmd.SendData[1] = (byte) (8 | cmd.SendData[1]);
        }

        if (encoding.getMask(12)) {
            cmd.SendData[1] = (byte) (16 | cmd.SendData[1]);
        }

        if (encoding.getMask(13)) {
            cmd.SendData[1] = (byte) (32 | cmd.SendData[1]);
        }

        if (encoding.getMask(14)) {
            cmd.SendData[1] = (byte) (64 | cmd.SendData[1]);
        }
        // Bit 7 of byte 1 is set whatever the masks hold; that is where the 0x80 in the example
        // above comes from.
        cmd.SendData[1] = (byte) (128 | cmd.SendData[1]);

        // Bytes 2 and 3 are sent as 0xFF on every call, independent of the scheme passed in.
        cmd.SendData[2] = (byte) 0xFF;
        cmd.SendData[3] = (byte) 0xFF;

        CommandCommunication(cmd);
    }

    /**
     * Requests the stored multi-tag list, then keeps reading packets from the connector until the
     * end marker or a failed read, converting each tag packet to hex text.
     */
    public String[] GetMultiTagList() {
        String[] tags = null;
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_MULTI_TAG_LIST;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0;
        cmd.SendData = null;
        CommandCommunication(cmd);
        // The acknowledgement has no payload, so its status tells whether tag packets follow.
        if (_ErrorCode == 0) {
            ArrayList<String> list = new ArrayList<String>();
            byte[] buf;
            boolean result = true;
            // After the acknowledgement, tag packets keep arriving until the end marker comes. The
            // loop ends on a 3-byte packet whose first byte is 0x04, the "End of Transmission"
            // status. A 3-byte packet with any other first byte is skipped. A packet that is
            // missing or malformed also ends it: its code is recorded and the tags read so far
            // are kept.
            do {
                // ParserOnly is called without the log path that CommandCommunication passes, and
                // each call consumes one packet from the connector.
                buf = cmd.ParserOnly(connector.ReadBytes());
                if (buf == null) {
                    _ErrorCode = cmd.LastError();
                    result = false;
                } else if (buf.length != 3) {
                    // The payload from index 2 on, in hex. For example, bytes 0x12 0xAB give "12AB".
                    list.add(Utility.ByteArrayToString(Arrays.copyOfRange(buf, 2, buf.length)));
                } else if (buf[0] == 0x04) {
                    result = false;
                }
            } while (result);

            // A null return means either a failed first exchange or no tag packets before the end
            // marker or the missing packet. An empty array is never returned.
            if (!list.isEmpty()) {
                tags = list.toArray(new String[list.size()]);
            }
        }
        return tags;
    }

    /**
     * Returns the Q byte as a signed Java byte widened to int, not through Utility.unsignedToBytes
     * as most getters do; -1 marks a failed exchange. The message table lists 0 to 15 as the Q
     * range.
     */
    public int GetQValue() {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_QUERY_PARAM_Q;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            // Returned directly from the branch, so no local copy of the result is kept.
            return ReceiveData[0];
        }
        return -1;
    }

    /**
     * Sends value cast to one byte, keeping its low eight bits.
     */
    public void SetQValue(int value) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_QUERY_PARAM_Q;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        cmd.SendData[0] = (byte) value;
        CommandCommunication(cmd);
    }

    /**
     * Sends one operation byte to the inventory command and returns the acknowledgement status,
     * which is also stored for GetLastError. No tag data is read here.
     */
    public int Inventory(int operation) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_INVENTORY;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        // CheckType and CheckLength are not assigned, so they keep whatever the previous command
        // set.
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        cmd.SendData[0] = (byte) operation;
        _ErrorCode = CommandStatus(cmd);
        return _ErrorCode;
    }

    /**
     * Packs password (4), identification length (2, big-endian), identification, bank, start
     * address (2), data length (2) and retry: len + 12 bytes. A 12-byte identification gives 24
     * bytes, with bank at offset 18 and retry at 23.
     */
    public int ReadTagByEPC(RfidReadTagMemory readTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_READ_TAG_EPC;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;
        int len = readTag.Identification.length;
        cmd.SendData = new byte[len + 12];

        int step = 0;
        System.arraycopy(readTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (len >> 8);
        step++;
        cmd.SendData[step] = (byte) (len & 0xFF);
        step++;

        System.arraycopy(readTag.Identification, 0, cmd.SendData, step, len);
        // Recomputed from len rather than advanced; after the identification copy it equals 6 +
        // len, the same offset.
        step = len + 6;
        cmd.SendData[step] = readTag.MemoryBank;
        step++;
        // Sixteen-bit fields go high byte first: a StartingAddress of 0x0102 becomes 0x01, 0x02.
        cmd.SendData[step] = (byte) (readTag.StartingAddress >> 8);
        step++;
        cmd.SendData[step] = (byte) (readTag.StartingAddress & 0xFF);
        step++;
        cmd.SendData[step] = (byte) (readTag.DataLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (readTag.DataLength & 0xFF);
        step++;
        // The status is returned without being stored in _ErrorCode, so GetLastError still shows
        // an earlier call's code.
        cmd.SendData[step] = readTag.Retry;

        return CommandStatus(cmd);
    }

    public int WriteTagByEPC(RfidWriteTagMemory writeTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_WRITE_TAG_EPC;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;

        // A 12-byte identification with 4 data bytes gives a 28-byte payload: bank at 18, start
        // address at 19 and 20, data length at 21 and 22, data at 23 to 26 and retry at 27.
        int idLength = writeTag.Identification.length;
        int dataLength = writeTag.ModifyData.length;
        // Layout is password (4), identification length (2), identification, bank (1), start
        // address (2), data length (2), data, retry (1). That totals idLength + dataLength + 12 bytes.
        cmd.SendData = new byte[idLength + 12 + dataLength];

        int step = 0;
        System.arraycopy(writeTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (idLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (idLength & 0xFF);
        step++;

        System.arraycopy(writeTag.Identification, 0, cmd.SendData, step, idLength);
        step = idLength + 6;
        cmd.SendData[step] = writeTag.MemoryBank;
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress >> 8);
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress & 0xFF);
        step++;
        cmd.SendData[step] = (byte) (dataLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (dataLength & 0xFF);
        step++;

        System.arraycopy(writeTag.ModifyData, 0, cmd.SendData, step, dataLength);

        step += dataLength;
        cmd.SendData[step] = writeTag.Retry;

        // After a zero status the write result comes as a second packet. The method pauses 300 ms,
        // then reads it. No packet gives 4101, "Device response timeout". A packet of type
        // OPCODE_HOST puts its first payload byte into _ErrorCode, so 0x03 reads as "Tag memory
        // locked". Any other type leaves the status at 0.
        _ErrorCode = CommandStatus(cmd);
        if (_ErrorCode == 0) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Read without the log path, like every follow-up packet in this class.
            byte[] response = cmd.ParserOnly(connector.ReadBytes());
            if (response == null || cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_HOST) {
                if (response != null) {
                    _ErrorCode = response[0];
                } else {
                    _ErrorCode = ErrorResponseTimeout;
                }
            }
        }
        return _ErrorCode;
    }

    /**
     * Payload is password (4), EPC length (2, big-endian), EPC and retry: len + 7 bytes. A 12-byte
     * EPC gives 19 bytes with retry at 18. The outcome follows the same two-packet rule as
     * WriteTagByEPC, without the pause.
     */
    public int KillTag(RfidKillTag killTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_KILL_TAG;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;

        int len = killTag.EPCData.length;
        cmd.SendData = new byte[len + 7];

        int step = 0;
        System.arraycopy(killTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (len >> 8);
        step++;
        cmd.SendData[step] = (byte) (len & 0xFF);
        step++;

        System.arraycopy(killTag.EPCData, 0, cmd.SendData, step, len);
        step = len + 6;
        cmd.SendData[step] = killTag.Retry;

        _ErrorCode = CommandStatus(cmd);
        if (_ErrorCode == 0) {
            byte[] response = cmd.ParserOnly(connector.ReadBytes());
            if (response == null || cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_HOST) {
                if (response != null) {
                    _ErrorCode = response[0];
                } else {
                    _ErrorCode = ErrorResponseTimeout;
                }
            }
        }
        return _ErrorCode;
    }

    /**
     * Adds bank and lock setting before retry, so the payload is len + 9 bytes. A 12-byte EPC puts
     * bank at 18, lock setting at 19 and retry at 20. The result is read the same way as in
     * KillTag.
     */
    public int LockTag(RfidLockTag lockTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_LOCK_TAG;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;

        int len = lockTag.EPCData.length;
        cmd.SendData = new byte[len + 9];

        int step = 0;
        System.arraycopy(lockTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (len >> 8);
        step++;
        cmd.SendData[step] = (byte) (len & 0xFF);
        step++;

        System.arraycopy(lockTag.EPCData, 0, cmd.SendData, step, len);
        step = len + 6;
        // The offset is rebuilt from len, 6 + len, the byte right after the EPC.
        cmd.SendData[step] = lockTag.MemoryBank;
        step++;
        cmd.SendData[step] = lockTag.LockSetting;
        step++;
        cmd.SendData[step] = lockTag.Retry;

        _ErrorCode = CommandStatus(cmd);
        if (_ErrorCode == 0) {
            byte[] response = cmd.ParserOnly(connector.ReadBytes());
            if (response == null || cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_HOST) {
                if (response != null) {
                    _ErrorCode = response[0];
                } else {
                    _ErrorCode = ErrorResponseTimeout;
                }
            }
        }
        return _ErrorCode;
    }

    /**
     * Same as Inventory but with the combined inventory command; the status is both stored and
     * returned.
     */
    public int InventoryBoth(int operation) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_INVENTORY_BOTH;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        cmd.SendData[0] = (byte) operation;
        _ErrorCode = CommandStatus(cmd);
        return _ErrorCode;
    }

    /**
     * Same layout and status handling as ReadTagByEPC, with a TID in Identification. The status is
     * again returned without being stored.
     */
    public int ReadTagByTID(RfidReadTagMemory readTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_READ_TAG_TID;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;
        int len = readTag.Identification.length;
        cmd.SendData = new byte[len + 12];

        int step = 0;
        System.arraycopy(readTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (len >> 8);
        step++;
        cmd.SendData[step] = (byte) (len & 0xFF);
        step++;

        System.arraycopy(readTag.Identification, 0, cmd.SendData, step, len);
        step = len + 6;
        cmd.SendData[step] = readTag.MemoryBank;
        step++;
        cmd.SendData[step] = (byte) (readTag.StartingAddress >> 8);
        step++;
        cmd.SendData[step] = (byte) (readTag.StartingAddress & 0xFF);
        step++;
        cmd.SendData[step] = (byte) (readTag.DataLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (readTag.DataLength & 0xFF);
        step++;
        cmd.SendData[step] = readTag.Retry;

        return CommandStatus(cmd);
    }

    public int WriteTagByTID(RfidWriteTagMemory writeTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_WRITE_TAG_TID;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;

        int idLength = writeTag.Identification.length;
        int dataLength = writeTag.ModifyData.length;
        // Same idLength + dataLength + 12 layout as WriteTagByEPC, with the TID as identification.
        cmd.SendData = new byte[idLength + 12 + dataLength];

        int step = 0;
        System.arraycopy(writeTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (idLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (idLength & 0xFF);
        step++;

        System.arraycopy(writeTag.Identification, 0, cmd.SendData, step, idLength);
        step = idLength + 6;
        cmd.SendData[step] = writeTag.MemoryBank;
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress >> 8);
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress & 0xFF);
        step++;
        cmd.SendData[step] = (byte) (dataLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (dataLength & 0xFF);
        step++;

        System.arraycopy(writeTag.ModifyData, 0, cmd.SendData, step, dataLength);

        step += dataLength;
        cmd.SendData[step] = writeTag.Retry;

        // The same 300 ms pause and second-packet rule as WriteTagByEPC decide the final status.
        _ErrorCode = CommandStatus(cmd);
        if (_ErrorCode == 0) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            byte[] response = cmd.ParserOnly(connector.ReadBytes());
            if (response == null || cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_HOST) {
                if (response != null) {
                    _ErrorCode = response[0];
                } else {
                    _ErrorCode = ErrorResponseTimeout;
                }
            }
        }
        return _ErrorCode;
    }

    /**
     * Block write uses the WriteTagByEPC payload; the status is stored and returned.
     */
    public int BlockWrite(RfidWriteTagMemory writeTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_BLOCK_WRITE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;

        int idLength = writeTag.Identification.length;
        int dataLength = writeTag.ModifyData.length;
        // Same idLength + dataLength + 12 layout as WriteTagByEPC.
        cmd.SendData = new byte[idLength + 12 + dataLength];

        int step = 0;
        System.arraycopy(writeTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (idLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (idLength & 0xFF);
        step++;

        System.arraycopy(writeTag.Identification, 0, cmd.SendData, step, idLength);
        step = idLength + 6;
        cmd.SendData[step] = writeTag.MemoryBank;
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress >> 8);
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress & 0xFF);
        step++;
        cmd.SendData[step] = (byte) (dataLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (dataLength & 0xFF);
        step++;

        System.arraycopy(writeTag.ModifyData, 0, cmd.SendData, step, dataLength);

        step += dataLength;
        cmd.SendData[step] = writeTag.Retry;

        _ErrorCode = CommandStatus(cmd);
        if (_ErrorCode == 0) {
            // The result packet is read right after a zero status, without the pause the two write
            // methods use.
            byte[] response = cmd.ParserOnly(connector.ReadBytes());
            if (response == null || cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_HOST) {
                if (response != null) {
                    _ErrorCode = response[0];
                } else {
                    _ErrorCode = ErrorResponseTimeout;
                }
            }
        }
        return _ErrorCode;
    }

    /**
     * Block erase sends the full write layout, ModifyData included, and reads its result packet
     * like BlockWrite.
     */
    public int BlockErase(RfidWriteTagMemory writeTag) {
        cmd.OpcodeGroup = BaseCammand.RFIDCommand;
        cmd.OpcodeCommand = BaseCammand.RFID_BLOCK_ERASE;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.SendData = null;

        int idLength = writeTag.Identification.length;
        int dataLength = writeTag.ModifyData.length;
        // Same idLength + dataLength + 12 layout as WriteTagByEPC.
        cmd.SendData = new byte[idLength + 12 + dataLength];

        int step = 0;
        System.arraycopy(writeTag.Password, 0, cmd.SendData, step, 4);

        step += 4;
        cmd.SendData[step] = (byte) (idLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (idLength & 0xFF);
        step++;

        System.arraycopy(writeTag.Identification, 0, cmd.SendData, step, idLength);
        step = idLength + 6;
        cmd.SendData[step] = writeTag.MemoryBank;
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress >> 8);
        step++;
        cmd.SendData[step] = (byte) (writeTag.StartingAddress & 0xFF);
        step++;
        cmd.SendData[step] = (byte) (dataLength >> 8);
        step++;
        cmd.SendData[step] = (byte) (dataLength & 0xFF);
        step++;

        System.arraycopy(writeTag.ModifyData, 0, cmd.SendData, step, dataLength);

        step += dataLength;
        cmd.SendData[step] = writeTag.Retry;

        _ErrorCode = CommandStatus(cmd);
        if (_ErrorCode == 0) {
            byte[] response = cmd.ParserOnly(connector.ReadBytes());
            if (response == null || cmd.getCommandResponse() == BaseCammand.OpCodeType.OPCODE_HOST) {
                if (response != null) {
                    _ErrorCode = response[0];
                } else {
                    _ErrorCode = ErrorResponseTimeout;
                }
            }
        }
        return _ErrorCode;
    }

    /**
     * Codes 0, 1 and 2 map to PacketData, Hexadecimal and RawData. Other bytes and failed
     * exchanges give PacketData.
     */
    public OutputDataFormat GetOutputDataFormat() {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_DATA_FORMAT;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        OutputDataFormat format;
        if (ReceiveData != null) {
            int value = ReceiveData[0];
            switch (value) {
                case 0:
                    format = OutputDataFormat.PacketData;
                    break;
                case 1:
                    format = OutputDataFormat.Hexadecimal;
                    break;
                case 2:
                    format = OutputDataFormat.RawData;
                    break;
                default:
                    format = OutputDataFormat.PacketData;
                    break;
            }
        } else {
            format = OutputDataFormat.PacketData;
        }
        return format;
    }

    /**
     * Uses the same code table as GetOutputDataFormat; an unlisted enum value sends 0.
     */
    public void SetOutputDataFormat(OutputDataFormat dataFormat) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_DATA_FORMAT;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        switch (dataFormat) {
            case PacketData:
                cmd.SendData[0] = 0;
                break;
            case Hexadecimal:
                cmd.SendData[0] = 1;
                break;
            case RawData:
                cmd.SendData[0] = 2;
                break;
        }
        CommandCommunication(cmd);
    }

    /**
     * Each of the three bytes picks a section: 0 not used, 1 count, 2 timestamp, 3 data. A byte
     * outside 0 to 3 leaves that section at DeviceDataSequence's default, and a failed exchange
     * returns a fresh object.
     */
    public DeviceDataSequence GetOutputDataSequence() {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_DATA_SECTION;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 3;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        DeviceDataSequence sequence;
        if (ReceiveData != null) {
            sequence = new DeviceDataSequence();
            switch (ReceiveData[0]) {
                case 0:
                    sequence.section1 = DataSequenceSection.NotUsed;
                    break;
                case 1:
                    sequence.section1 = DataSequenceSection.Count;
                    break;
                case 2:
                    sequence.section1 = DataSequenceSection.Timestamp;
                    break;
                case 3:
                    sequence.section1 = DataSequenceSection.Data;
                    break;
            }
            switch (ReceiveData[1]) {
                case 0:
                    sequence.section2 = DataSequenceSection.NotUsed;
                    break;
                case 1:
                    sequence.section2 = DataSequenceSection.Count;
                    break;
                case 2:
                    sequence.section2 = DataSequenceSection.Timestamp;
                    break;
                case 3:
                    sequence.section2 = DataSequenceSection.Data;
                    break;
            }
            switch (ReceiveData[2]) {
                case 0:
                    sequence.section3 = DataSequenceSection.NotUsed;
                    break;
                case 1:
                    sequence.section3 = DataSequenceSection.Count;
                    break;
                case 2:
                    sequence.section3 = DataSequenceSection.Timestamp;
                    break;
                case 3:
                    sequence.section3 = DataSequenceSection.Data;
                    break;
            }
        } else {
            sequence = new DeviceDataSequence();
        }
        return sequence;
    }

    /**
     * Encodes the three sections with the getter's codes. A value that reaches a default branch
     * makes the method return without sending and without changing _ErrorCode.
     */
    public void SetOutputDataSequence(DeviceDataSequence dataSequence) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_DATA_SECTION;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[3];
        switch (dataSequence.section1) {
            case NotUsed:
                cmd.SendData[0] = 0;
                break;
            case Count:
                cmd.SendData[0] = 1;
                break;
            case Timestamp:
                cmd.SendData[0] = 2;
                break;
            case Data:
                cmd.SendData[0] = 3;
                break;
            default:
                return;
        }
        switch (dataSequence.section2) {
            case NotUsed:
                cmd.SendData[1] = 0;
                break;
            case Count:
                cmd.SendData[1] = 1;
                break;
            case Timestamp:
                cmd.SendData[1] = 2;
                break;
            case Data:
                cmd.SendData[1] = 3;
                break;
            default:
                return;
        }
        switch (dataSequence.section3) {
            case NotUsed:
                cmd.SendData[2] = 0;
                break;
            case Count:
                cmd.SendData[2] = 1;
                break;
            case Timestamp:
                cmd.SendData[2] = 2;
                break;
            case Data:
                cmd.SendData[2] = 3;
                break;
            default:
                return;
        }
        CommandCommunication(cmd);
    }

    /**
     * Reads pad and event bytes raw into the caller's object.
     */
    public void GetCounterSetting(OutputCounterSetting counterSetting) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_COUNTER_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 2;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            counterSetting.Pad = ReceiveData[0];
            counterSetting.Event = ReceiveData[1];
        }
    }

    /**
     * Writes pad and event in the order GetCounterSetting reads them.
     */
    public void SetCounterSetting(OutputCounterSetting counterSetting) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_COUNTER_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[2];
        cmd.SendData[0] = counterSetting.Pad;
        cmd.SendData[1] = counterSetting.Event;
        CommandCommunication(cmd);
    }

    /**
     * Sends the reset with no payload; only the status is kept.
     */
    public void ResetDataCounter() {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_RESET_DAT_CNT;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        CommandCommunication(cmd);
    }

    /**
     * Parses fifteen bytes: seven field codes, six separator characters, a year-format flag and a
     * millisecond flag.
     */
    public Timestamp GetTimestampSetting() {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_TSTAMP_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 15;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        // Created before the reply is examined, so the seven-slot Timestamp is returned with its
        // defaults even when the exchange fails.
        Timestamp stamp = new Timestamp(7);
        if (ReceiveData != null) {
            for (int i = 0; i < 7; i++) {
                switch (ReceiveData[i]) {
                    case 0:
                        stamp.Field[i] = TimestampField.NotUsed;
                        break;
                    case 1:
                        stamp.Field[i] = TimestampField.Year;
                        break;
                    case 2:
                        stamp.Field[i] = TimestampField.Month;
                        break;
                    case 3:
                        stamp.Field[i] = TimestampField.Day;
                        break;
                    case 4:
                        stamp.Field[i] = TimestampField.DayOfWeek;
                        break;
                    case 5:
                        stamp.Field[i] = TimestampField.Hour;
                        break;
                    case 6:
                        stamp.Field[i] = TimestampField.Minute;
                        break;
                    case 7:
                        // Code 7 is the seconds slot, and byte 14 decides whether it carries
                        // milliseconds. Codes 1, 2, 3, 5, 6, 7, 0 with byte 14 nonzero give Year,
                        // Month, Day, Hour, Minute, SecondWithMillisecond and NotUsed.
                        if (ReceiveData[14] == 0) {
                            stamp.Field[i] = TimestampField.Second;
                        } else {
                            stamp.Field[i] = TimestampField.SecondWithMillisecond;
                        }
                        break;
                }
            }
            for (int j = 0; j < 6; j++) {
                // Bytes 7 to 12 are the separators, each cast straight to char.
                stamp.Separator[j] = (char) ReceiveData[j + 7];
            }
            // Byte 13: zero means a two-digit year, anything else four digits.
            if (ReceiveData[13] == 0) {
                stamp.FormatOfYear = YearFormat.TwoDigits;
            } else {
                stamp.FormatOfYear = YearFormat.FourDigits;
            }
        }
        return stamp;
    }

    /**
     * Inverse of GetTimestampSetting. Field must hold at least seven non-null entries and
     * Separator at least six.
     */
    public void SetTimestampSetting(Timestamp timestamp) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_TSTAMP_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[15];
        for (int i = 0; i < 7; i++) {
            switch (timestamp.Field[i]) {
                case NotUsed:
                    cmd.SendData[i] = 0;
                    break;
                case Year:
                    cmd.SendData[i] = 1;
                    break;
                case Month:
                    cmd.SendData[i] = 2;
                    break;
                case Day:
                    cmd.SendData[i] = 3;
                    break;
                case DayOfWeek:
                    cmd.SendData[i] = 4;
                    break;
                case Hour:
                    cmd.SendData[i] = 5;
                    break;
                case Minute:
                    cmd.SendData[i] = 6;
                    break;
                case Second:
                    cmd.SendData[i] = 7;
                    // Byte 14 is written only by the two seconds cases. If several fields are
                    // seconds the last one decides it, and with none it stays 0.
                    cmd.SendData[14] = 0;
                    break;
                case SecondWithMillisecond:
                    cmd.SendData[i] = 7;
                    cmd.SendData[14] = 1;
                    break;
            }
        }

        for (int j = 0; j < 6; j++) {
            // Casting a char to byte keeps its low eight bits, so only single-byte characters go
            // out unchanged.
            cmd.SendData[j + 7] = (byte) timestamp.Separator[j];
        }
        if (timestamp.FormatOfYear == YearFormat.FourDigits) {
            cmd.SendData[13] = 1;
        } else {
            cmd.SendData[13] = 0;
        }
        CommandCommunication(cmd);
    }

    /**
     * Ten bytes: five field codes from 0 to 5, then four separator characters; byte 9 is not read.
     * The five-slot RFIDData is returned from both branches, so a failed exchange gives its
     * defaults.
     */
    public RFIDData GetDataSetting() {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_RF_DATA_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 10;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        RFIDData data = new RFIDData(5);
        if (ReceiveData != null) {
            for (int i = 0; i < 5; i++) {
                switch (ReceiveData[i]) {
                    case 0:
                        data.Field[i] = RFIDDataField.NotUsed;
                        break;
                    case 1:
                        data.Field[i] = RFIDDataField.CRC;
                        break;
                    case 2:
                        data.Field[i] = RFIDDataField.PC;
                        break;
                    case 3:
                        data.Field[i] = RFIDDataField.EPC;
                        break;
                    case 4:
                        data.Field[i] = RFIDDataField.MemoryData;
                        break;
                    case 5:
                        data.Field[i] = RFIDDataField.DataLength;
                        break;
                }
            }
            for (int j = 0; j < 4; j++) {
                // Bytes 5 to 8 become the four separators, each cast to char.
                data.Separator[j] = (char) ReceiveData[j + 5];
            }
            return data;
        }
        return data;
    }

    /**
     * Writes the five field codes and four separators in the getter's order.
     */
    public void SetDataSetting(RFIDData data) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_RF_DATA_SETTING;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[10];
        for (int i = 0; i < 5; i++) {
            switch (data.Field[i]) {
                case NotUsed:
                    cmd.SendData[i] = 0;
                    break;
                case CRC:
                    cmd.SendData[i] = 1;
                    break;
                case PC:
                    cmd.SendData[i] = 2;
                    break;
                case EPC:
                    cmd.SendData[i] = 3;
                    break;
                case MemoryData:
                    cmd.SendData[i] = 4;
                    break;
                case DataLength:
                    cmd.SendData[i] = 5;
                    break;
            }
        }

        for (int j = 0; j < 4; j++) {
            cmd.SendData[j + 5] = (byte) data.Separator[j];
        }

        // Byte 9 is always sent as 0, whatever the device held.
        cmd.SendData[9] = 0;
        CommandCommunication(cmd);
    }

    /**
     * Prefix and suffix share one sub-selector (1 data counter, 2 timestamp, 3 RFID data), sent as
     * the payload while OpcodeCommand picks prefix or suffix. Returns the raw reply bytes, or null
     * when the exchange fails.
     */
    public byte[] GetPrefixSuffixByteArray(PrefixSuffixType type) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 8;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        switch (type) {
            case Prefix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Suffix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Prefix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Suffix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Prefix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 3;
                break;
            case Suffix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 3;
                break;
        }
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            // A one-byte reply of 0 is the empty marker the two setters send for no code, so it
            // also yields null. Any other reply, including a single nonzero byte, is returned.
            if (ReceiveData.length != 1 || ReceiveData[0] != 0) {
                return ReceiveData;
            }
        }
        return null;
    }

    /**
     * Same request as GetPrefixSuffixByteArray, but a non-empty reply is decoded as ASCII text.
     * Returns null for a failed exchange or for the single zero byte.
     */
    public String GetPrefixSuffix(PrefixSuffixType type) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 8;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        switch (type) {
            case Prefix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Suffix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Prefix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Suffix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Prefix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 3;
                break;
            case Suffix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 3;
                break;
        }
        byte[] ReceiveData = CommandCommunication(cmd);
        if (ReceiveData != null) {
            // Checks for the empty marker before decoding, so a code holding just a zero byte
            // reads as null rather than a one-character string.
            if (ReceiveData.length == 1 && ReceiveData[0] == 0) return null;
            else
                return EncodingUtils.getString(ReceiveData, 0, ReceiveData.length, "ASCII");
        }
        return null;
    }

    /**
     * Payload is the sub-selector followed by the bytes.
     */
    public void SetPrefixSuffixByteArray(PrefixSuffixType type, byte[] bytes) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        // A null array sends selector then 0, the marker the getters report as null. A zero-length
        // array sends only the selector, a different payload from the null case.
        if (bytes != null) {
            cmd.SendData = new byte[bytes.length + 1];
        } else {
            cmd.SendData = new byte[2];
        }
        switch (type) {
            case Prefix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Suffix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Prefix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Suffix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Prefix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 3;
                break;
            case Suffix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 3;
                break;
        }
        if (bytes != null) {
            System.arraycopy(bytes, 0, cmd.SendData, 1, bytes.length);
        } else {
            cmd.SendData[1] = 0;
        }
        CommandCommunication(cmd);
    }

    /**
     * Writes a prefix or suffix as text after the sub-selector.
     */
    public void SetPrefixSuffix(PrefixSuffixType type, String text) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;

        int TotalLength;
        byte[] byteArray = null;
        // Null or empty text sends selector and a zero byte. Otherwise String.getBytes follows the
        // selector, so "AB" under Suffix_Timestamp sends 2, 0x41, 0x42 with the suffix command.
        if (text == null || text.length() == 0) {
            TotalLength = 2;
        } else {
            byteArray = text.getBytes();
            TotalLength = (short) (1 + byteArray.length);
        }
        cmd.SendData = new byte[TotalLength];

        switch (type) {
            case Prefix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Suffix_DataCounter:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 1;
                break;
            case Prefix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Suffix_Timestamp:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 2;
                break;
            case Prefix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_PREFIX_CODE;
                cmd.SendData[0] = 3;
                break;
            case Suffix_RFIDData:
                cmd.OpcodeCommand = BaseCammand.OUTPUT_SUFFIX_CODE;
                cmd.SendData[0] = 3;
                break;
        }
        if (text == null || text.length() == 0) {
            cmd.SendData[1] = 0;
        } else {
            System.arraycopy(byteArray, 0, cmd.SendData, 1, byteArray.length);
        }
        CommandCommunication(cmd);
    }

    /**
     * Requests the string for one key index. A failed exchange returns an empty KeyActionString,
     * and an unknown action code leaves action at its default.
     */
    public KeyActionString GetKeyActionString(int index) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_KEYPAD_OSTR;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_DYNAMIC;
        cmd.CheckLength = 11;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        cmd.SendData[0] = (byte) index;
        byte[] ReceiveData = CommandCommunication(cmd);

        KeyActionString string;
        if (ReceiveData != null) {
            string = new KeyActionString();
            switch (ReceiveData[0]) {
                case 0:
                    string.action = KeyAction.None;
                    break;
                case 1:
                    string.action = KeyAction.TriggerDown;
                    break;
                case 2:
                    string.action = KeyAction.TriggerUp;
                    break;
                case 3:
                    string.action = KeyAction.F1Down;
                    break;
                case 4:
                    string.action = KeyAction.F1Up;
                    break;
                case 5:
                    string.action = KeyAction.F2Down;
                    break;
                case 6:
                    string.action = KeyAction.F2Up;
                    break;
                case 7:
                    string.action = KeyAction.TriggerF1Down;
                    break;
                case 8:
                    string.action = KeyAction.TriggerF2Down;
                    break;
            }
            // The first reply byte is the action code, 0 to 8 for None through TriggerF2Down, and
            // everything after it is the text.
            int strlen = ReceiveData.length - 1;
            byte[] str = new byte[strlen];
            System.arraycopy(ReceiveData, 1, str, 0, strlen);
            // trim removes leading and trailing characters up to U+0020, which drops the 0x0D that
            // SetKeyActionString appends and any NUL padding.
            string.text = EncodingUtils.getString(str, 0, str.length, "ASCII").trim();
        } else {
            string = new KeyActionString();
        }
        return string;
    }

    /**
     * Payload is the index, the action code, then either a single 0 for empty text or the text
     * bytes followed by 0x0D. Index 2, TriggerDown and "OK" give 2, 1, 0x4F, 0x4B, 0x0D.
     */
    public void SetKeyActionString(int index, KeyActionString keyActionString) {
        byte[] byteArray = null;
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_KEYPAD_OSTR;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;

        if (keyActionString.text == null || keyActionString.text.length() == 0) {
            cmd.SendData = new byte[3];
            cmd.SendData[0] = (byte) index;
            cmd.SendData[2] = 0x00;
        } else {
            byteArray = keyActionString.text.getBytes();
            cmd.SendData = new byte[2 + byteArray.length + 1];
            cmd.SendData[0] = (byte) index;
            // The carriage return is placed before the copy; the text fills offsets 2 up to length
            // minus 2, so the last byte keeps it.
            cmd.SendData[cmd.SendData.length - 1] = (byte) 0x0D;
            System.arraycopy(byteArray, 0, cmd.SendData, 2, byteArray.length);
        }

        switch (keyActionString.action) {
            case None:
                cmd.SendData[1] = 0;
                break;
            case TriggerDown:
                cmd.SendData[1] = 1;
                break;
            case TriggerUp:
                cmd.SendData[1] = 2;
                break;
            case F1Down:
                cmd.SendData[1] = 3;
                break;
            case F1Up:
                cmd.SendData[1] = 4;
                break;
            case F2Down:
                cmd.SendData[1] = 5;
                break;
            case F2Up:
                cmd.SendData[1] = 6;
                break;
            case TriggerF1Down:
                cmd.SendData[1] = 7;
                break;
            case TriggerF2Down:
                cmd.SendData[1] = 8;
                break;
        }
        CommandCommunication(cmd);
    }

    /**
     * Zero means Bluetooth and any other byte USB; a failed exchange also returns Bluetooth.
     */
    public DataPortal GetDataPortal() {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_USB_DATA;
        cmd.OpcodeAction = BaseCammand.ACTION_GET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 1;
        cmd.SendData = null;
        byte[] ReceiveData = CommandCommunication(cmd);
        DataPortal portal;
        if (ReceiveData != null) {
            int value = ReceiveData[0];
            if (value == 0) {
                portal = DataPortal.Bluetooth;
            } else {
                portal = DataPortal.USB;
            }
        } else {
            portal = DataPortal.Bluetooth;
        }

        return portal;
    }

    /**
     * Bluetooth sends 0 and any other portal 1, matching GetDataPortal.
     */
    public void SetDataPortal(DataPortal portal) {
        cmd.OpcodeGroup = BaseCammand.OutputCommand;
        cmd.OpcodeCommand = BaseCammand.OUTPUT_USB_DATA;
        cmd.OpcodeAction = BaseCammand.ACTION_SET;
        cmd.CheckType = BaseCammand.LENGTH_FIXED;
        cmd.CheckLength = 0x00;
        cmd.SendData = null;
        cmd.SendData = new byte[1];
        if (portal == DataPortal.Bluetooth) {
            cmd.SendData[0] = 0;
        } else {
            cmd.SendData[0] = 1;
        }

        CommandCommunication(cmd);
    }

    /**
     * Writes the load request without reading a reply, so GetLastError is not updated.
     */
    public void LoadFactorySettings() {
        System_ReadSettingTable(SettingCondition.LOAD_FACTORY_DEFAULT);
    }

    /**
     * Like LoadFactorySettings, this writes without reading a reply and leaves _ErrorCode as it
     * was.
     */
    public void LoadUserSettings() {
        System_ReadSettingTable(SettingCondition.LOAD_USER_DEFAULT);
    }

    /**
     * Saving goes through CommandCommunication, so its reply status is recorded.
     */
    public void SaveUserSettings() {
        System_ReadSettingTable(SettingCondition.SAVE_USER_DEFAULT);
    }

    /**
     * The code is never reset at the start of a call. Methods that return early without an
     * exchange, such as SetScanSetting with RFIDSwitch, leave the previous code in place.
     */
    public int GetLastError() {
        return this._ErrorCode;
    }
}
