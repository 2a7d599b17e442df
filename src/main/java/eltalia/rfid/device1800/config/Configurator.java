/*
 * Configures an RFID reader by turning each public call into one or more commands on a
 * PacketCommandSet, and turning the reader's error codes into ConfiguratorException. Each command
 * is followed by GetLastError, a log line to the optional log path and a throw on a nonzero code,
 * all inside synchronized(this). Setters that change part of a reader block mostly read the block
 * first and write it back, so its other fields keep the device's values. The EPC filter pair
 * converts between the user-facing EPCFilter and the raw start-bit, bit-length and hex-pattern
 * form of the include and exclude blocks. It uses the header table built in the constructor and
 * the partition lookups of the nested EPC class.
 */
package eltalia.rfid.device1800.config;

import android.text.format.Time;

import java.math.BigInteger;
import java.util.Hashtable;

/**
 * Every public reader method below wraps its commands and the GetLastError reads that follow them
 * in synchronized(this). Two threads sharing one instance therefore cannot interleave and check
 * each other's error code. Nested calls, such as GetConncetionInterfaceSppSlave calling
 * GetBluetoothInterfaceType, still work because Java monitors are reentrant.
 */
public class Configurator 
{
    //#region Private fields
    
    // Maps encoding headers to their EPC descriptions
    private Hashtable<Integer, EPC> EPCBase;
    
    // Command Interface
    private Connector _connector;
    /**
     * The only channel to the reader. Each call leaves an error code that the caller reads right
     * after with GetLastError. It also turns numeric codes, including the local validation codes
     * such as 8193, into message text.
     */
    private PacketCommandSet _commandSet;
    /**
     * Passed to every Logger.WriteToLogFile call. It stays null until SetLogPath runs, and the
     * constructor runs before anyone can call that, so the constructor's two error logs always get
     * null.
     */
    private String _logfile = null; 

    /**
     * Number of key action string slots. GetKeyActionString() reads device slots 1 to 6 in one
     * pass and SetKeyActionString(array) writes them, matching the 0-5 index range that the
     * single-slot overloads accept.
     */
    private static final int MaxOutputString = 6; 

    //#endregion

    //#region DeviceConfigurator constructor/destructor
    
    /// <summary>
    /// Creates a Configurator class instance. 
    /// </summary>
    /// <param name="connector">The <see cref="Connector"/> instance which will be used as a communications interface.</param>
    public Configurator(Connector connector)throws ConfiguratorException
    {        
        // The header table is created before the connector checks but is only filled once both
        // checks pass.
        EPCBase = new Hashtable<Integer, EPC>();
        _connector = null;

        // Instantiate a PacketCommandSet (interface) so we may pass commands to the Reader
        _commandSet = new PacketCommandSet(connector);
        
        // The command set is built before the checks because the messages for 8218 and 8219 come
        // from it. The logged hex codes 0x201A and 0x201B are those same two numbers written in
        // hex.
        if (connector == null)
        {
            Logger.WriteToLogFile(_logfile, "Error code = 0x201A");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8218));
        }
        
        if (!connector.IsConnected())
        {
            Logger.WriteToLogFile(_logfile, "Error code = 0x201B");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8219));
        }

        // _connector is only assigned after both checks pass. No method below reads it again,
        // since every command goes through _commandSet.
        _connector = connector;

        // Set up the EPC partition tables
        EPCCoding.Initial();
       
        // Each entry maps a header to EPC(header, largest filter value, partition table, bit where
        // partition 1 starts). Header pairs share a table: 48/54 SGTIN, 50/57 SGLN, 51/55 GRAI,
        // 44/58 GDTI. GetEPCFilter still reports the header stored on the reader, because
        // Encoding() returns the key. The largest filter value sets the filter field width in
        // SetEPCFilter: 7 is binary 111, so 3 bits, 15 gives 4 bits and 63 gives 6.
        EPCBase.put(48, new EPC(48, 7, EPCCoding.SGTIN_PartitionTable, 14));
        EPCBase.put(54, new EPC(54, 7, EPCCoding.SGTIN_PartitionTable, 14));
        EPCBase.put(49, new EPC(49, 7, EPCCoding.SSCC_PartitionTable, 14));
        EPCBase.put(50, new EPC(50, 7, EPCCoding.SGLN_PartitionTable, 14));
        EPCBase.put(57, new EPC(57, 7, EPCCoding.SGLN_PartitionTable, 14));
        EPCBase.put(51, new EPC(51, 7, EPCCoding.GRAI_PartitionTable, 14));
        EPCBase.put(55, new EPC(55, 7, EPCCoding.GRAI_PartitionTable, 14));
        EPCBase.put(52, new EPC(52, 7, EPCCoding.GIAI96_PartitionTable, 14));
        EPCBase.put(56, new EPC(56, 7, EPCCoding.GIAI202_PartitionTable, 14));
        EPCBase.put(45, new EPC(45, 7, EPCCoding.GSRN_PartitionTable, 14));
        EPCBase.put(44, new EPC(44, 7, EPCCoding.GDTI_PartitionTable, 14));
        EPCBase.put(58, new EPC(58, 7, EPCCoding.GDTI_PartitionTable, 14));
        // Headers 53, 47 and 59 have no partition table. For them Part2MinLength and
        // Part2MaxLength return -1 and PartTotalBits returns 0. Header 53 uses fixed bit positions
        // in the filter code, and 47 and 59 encode characters. Partition 1 starts at bit 8 for 53,
        // at 12 for 47 and at 14 for every other header.
        EPCBase.put(53, new EPC(53, -1, null, 8));
        EPCBase.put(47, new EPC(47, 15, null, 12));
        EPCBase.put(59, new EPC(59, 63, null, 14));
    }
  
	/**
	 * A fixed string held in this class; it is not read from the reader, unlike the versions
	 * returned by GetDeviceInfo.
	 */
	public String GetVersion()
	{
	    return "1.0.0";
	}

    /**
     * Can be called at any time. Later log calls in this class use the new path, and it is also
     * passed to the command set so both write to the same file.
     */
    public void SetLogPath(String path)
    {
        _logfile = path;

        // _commandSet is set in the constructor before any check can throw, so this test only
        // guards a field that is already filled once construction has returned.
        if (_commandSet != null)
            _commandSet.SetLogPath(_logfile);
    }

    //#endregion

    //#region Device information

    public DeviceInfo GetDeviceInfo() throws ConfiguratorException
    {
        // The error code is logged on every call, success included, before it is checked. info is
        // only dereferenced for the model and version log after a zero code, so a failed read
        // throws before the result is used.
        synchronized (this)
        {
            DeviceInfo info = _commandSet.GetDeviceInfo();

            int ErrorCode = _commandSet.GetLastError();

            // %x prints the code in lowercase hex without a prefix, so code 8218 appears as 201a,
            // the same number the validation logs show as 0x201A.
            Logger.WriteToLogFile(_logfile, String.format("[GetDeviceInfo] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            Logger.WriteToLogFile(_logfile, String.format("Model = %s, Kernel = %s, User = %s", info.Model, info.KernelVersion, info.UserVersion));

            return info;
        }
    }

    /// <summary>
    /// Returns the current system time of the reader.
    /// </summary>
    /// <returns>The current system time of the reader.</returns>
    public Time GetDeviceTime() throws ConfiguratorException
    {
        synchronized (this)
        {
            // GetDeviceTime returns the Time object directly. The error check below must come
            // before time.format, because the result of a failed read is not used.
            Time time = _commandSet.GetDeviceTime();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetDeviceTime] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // android.text.format.Time.format takes strftime patterns, so this logs
            // day-month-year, a slash, then hours, minutes and seconds, each as two digits except
            // the four-digit year.
            Logger.WriteToLogFile(_logfile, String.format("System time = %s", time.format("%d-%m-%Y/%H:%M:%S")));

            return time;
        }
    }

    /// <summary>
    /// Sets the current system time of the reader.
    /// </summary>
    /// <param name="dateTime">The new system time of the reader.</param>
    /// <exception cref="ConfiguratorException">When any failure occurs.</exception>
    public void SetDeviceTime(Time dateTime) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The caller's Time is handed over unchanged; this class does no range or time zone
            // checks of its own, so any error comes from the command set.
            _commandSet.SetDeviceTime(dateTime);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetDeviceTime] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Sets the reader standby and shutdown time settings.
    /// </summary>
    /// <param name="ps">A <see cref="DevicePowerSaving"/> instance containing the power saving settings.</param>
    public void SetDevicePowerSavingState(DevicePowerSaving ps) throws Exception
    {
        synchronized (this)
        {
            // Both values are checked against 0-254 before any command is sent, so a bad Shutdown
            // value also keeps Standby from being written. Standby is refused with 8193 (0x2001)
            // and Shutdown with 8194 (0x2002).
            if (ps.Standby < 0 || ps.Standby > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2001");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8193));
            }

            if (ps.Shutdown < 0 || ps.Shutdown > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2002");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8194));
            }

            // The two settings go out as separate commands. If the Shutdown write fails, the
            // Standby value is already applied on the reader, and the exception does not undo it.
            _commandSet.SetPMSetting(PMSetting.Standby, ps.Standby);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPMSetting] Standby Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Reuses the same ErrorCode variable; each check reads GetLastError again right after
            // its own command, so a stale code from the first write cannot leak into this one.
            _commandSet.SetPMSetting(PMSetting.Shutdown, ps.Shutdown);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPMSetting] Shutdown Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Retrieves the reader standby and shutdown time settings.
    /// </summary>
    /// <returns>A <see cref="DevicePowerSaving"/> instance containing the power saving settings.</returns>
    public DevicePowerSaving GetDevicePowerSavingState() throws ConfiguratorException
    {
        synchronized (this)
        {
            DevicePowerSaving powerSaving = new DevicePowerSaving();
            // The two values come from two separate reads. The Shutdown read only runs if the
            // Standby read returned a zero code.
            powerSaving.Standby = _commandSet.GetPMSetting(PMSetting.Standby);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPMSetting] Standby Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            powerSaving.Shutdown = _commandSet.GetPMSetting(PMSetting.Shutdown);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPMSetting] Shutdown Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return powerSaving;
        }
    }

    /// <summary>
    /// Enables/disables any reader event notification beep.
    /// </summary>
    /// <param name="enabled">Whether to enable or disable the event notification beep.</param>
    public void EnableCommandBeep(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            // This is a read-modify-write of the system beeper block. The current block is fetched
            // first so that only CommandBeeping changes. The other fields, such as Volume,
            // LowVoltageAlarm, GoodReadBeepEnable and MultiTagLstFullBeep, are written back as the
            // reader holds them.
            SystemBeeper beeper = new SystemBeeper();

            _commandSet.GetBeeperSetting(beeper);
            
            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // true writes 1 and false writes 0; any other value the reader held before is
            // replaced.
            if (enabled)
                beeper.CommandBeeping = 1;
            else
                beeper.CommandBeeping = 0;

            _commandSet.SetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceVoltageInfo"/> instance containing the current battery level percentage.
    /// </summary>
    /// <returns>A <see cref="DeviceVoltageInfo"/> instance containing the current battery level percentage.</returns>
    public DeviceVoltageInfo GetBatteryLifePercent() throws ConfiguratorException
    {
        synchronized (this)
        {
            DeviceVoltageInfo voltageInfo = new DeviceVoltageInfo();

            // GetSystemVoltage fills the object passed in rather than returning one, so the new
            // instance is created first and returned after a zero error code.
            _commandSet.GetSystemVoltage(voltageInfo);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return voltageInfo;
        }
    }
    
    /// <summary>
    /// Enables manual control of the reader's vibrator.
    /// </summary>
    /// <param name="enabled">Whether to enable or disable manual vibrator control.</param>
    public void VibratorManualOverride(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Unlike FunctionKeyManualOverride, this builds the block from scratch without reading
            // it first. User_Beeper, User_Button and User_Led are sent as 0 on every call, so a
            // User_Button value set through FunctionKeyManualOverride is replaced here.
            SystemUserDefine userDefine = new SystemUserDefine();
            userDefine.User_Beeper = 0;
            userDefine.User_Button = 0;
            userDefine.User_Led = 0;
            userDefine.User_Vibrator = (byte) (!enabled ? 0 : 1);

            _commandSet.SetSystemUserDefine(userDefine);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }
    /// <summary>
    /// Activates the reader's vibrator.
    /// </summary>
    /// <param name="Duration">The duration of vibration. Valid range is 1-254.</param>
    public void Vibrate(int Duration) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Duration 0 and anything above 254 are refused locally with 8241 (0x2031) before
            // anything is sent.
            if (Duration < 1 || Duration > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2031");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8241));
            }

            // The first argument is true on every call, so this method only starts the vibrator
            // for the given duration; nothing here turns it off.
            _commandSet.SetUserVibrator(true, Duration);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Enables manual control of the reader's function keys.
    /// </summary>
    /// <param name="enabled">Whether to enable or disable manual function key control.</param>
    public void FunctionKeyManualOverride(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemUserDefine userDefine = new SystemUserDefine();

            // This is a read-modify-write of the user-define block. Beeper, LED and vibrator flags
            // are fetched and written back unchanged, and only User_Button is replaced.
            _commandSet.GetSystemUserDefine(userDefine);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetSystemUserDefine] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            userDefine.User_Button = (byte) (!enabled ? 0 : 1);

            _commandSet.SetSystemUserDefine(userDefine);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserDefine] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Gets a list of all the physical keys on a registered device and the functions assigned to them.
    /// </summary>
    /// <returns>An array of <see cref="FunctionKeyInfo"/> instances.</returns>
    public FunctionKeyInfo[] GetFunctionKeyList() throws ConfiguratorException
    {
        synchronized (this)
        {
            // The array comes straight from the command set; its length and order are whatever the
            // reader reports.
            FunctionKeyInfo[] FnList = _commandSet.GetSystemUserFnKey();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return FnList;
        }
    }

    /**
     * Writes one physical key's assignment. Index 0 targets key 0xF1, while 1 and 2 both target
     * 0xF2. Index is 0 for these direct assignments, while the array overload writes sequence
     * slots 1-5 under key 0xFF. A rejected index throws 8215 without writing a log line.
     */
    public void RegisterFunctionKey(int index, KeyFunction function) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Range 0-2 is checked before the block is built, so a bad index sends nothing.
            if (index < 0 || index > 2)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8215));

            SystemUserFnKey fn = new SystemUserFnKey();
            if (index == 0) {
                 fn.Key = (byte)0xF1;
            } else {
                 fn.Key = (byte)0xF2;
            }
            fn.Index = 0;
            
            // Each KeyFunction maps to a fixed (Croup, Command, Value) triple that is sent as is.
            // The same table is repeated in the array overload, so the two must be kept in step. A
            // KeyFunction without a case leaves those three fields as new SystemUserFnKey() set
            // them.
            switch (function)
            {
                case Default:
                    fn.Croup = 0;
                    fn.Command = 0;
                    fn.Value = 0;
                    break;
                // Command 0xFF with Value 1 is also what the array overload writes to key 0xF2
                // after a sequence; key 0xF1 gets Value 2 there.
                case FunctionSwitch:
                    fn.Croup = 1;
                    fn.Command = (byte)0xFF;
                    fn.Value = 1;
                    break;
                case OperatingModeOnline:
                    fn.Croup = 1;
                    fn.Command = 0x0C;
                    fn.Value = 0;
                    break;
                case OperatingModeMemory:
                    fn.Croup = 1;
                    fn.Command = 0x0C;
                    fn.Value = 1;
                    break;
                case OperatingModeOneKeySwitch:
                    fn.Croup = 1;
                    fn.Command = 0x0C;
                    fn.Value = 0x0F;
                    break;
                case ClearMemoryData:
                     fn.Croup = 1;
                    fn.Command = 0x0C;
                    fn.Value = 2;
                    break;
                case ResetBluetoothConnection:
                    fn.Croup = 2;
                    fn.Command = 0x05;
                    fn.Value = 0;
                    break;
                case USBDriverOneKeySwitch:
                    fn.Croup = 2;
                    fn.Command = 0x08;
                    fn.Value = 0x0F;
                    break;
                // Values 6 and 9 for the single- and multi-tag scan modes are the same raw numbers
                // SetScanMode writes for SingleTag and MultiTag.
                case SingleTagScanMode:
                    fn.Croup = 3;
                    fn.Command = 0x02;
                    fn.Value = 0x06;
                    break;
                case MultiTagScanMode:
                    fn.Croup = 3;
                    fn.Command = 0x02;
                    fn.Value = 9;
                    break;
                case ScanModeOneKeySwitch:
                    fn.Croup = 3;
                    fn.Command = 0x02;
                    fn.Value = 0x0F;
                    break;
                case EnableUniqueTagScan:
                    fn.Croup = 3;
                    fn.Command = 0x05;
                    fn.Value = 1;
                    break;
                case DisableUniqueTagScan:
                    fn.Croup = 3;
                    fn.Command = 0x05;
                    fn.Value = 0;
                    break;
                case ResetDataCounter:
                    fn.Croup = 4;
                    fn.Command = 0x04;
                    fn.Value = 0;
                    break;
            }

            // One command per call, sent only after the triple is chosen; its error is logged and
            // thrown like every other write.
            _commandSet.SetSystemUserFnKey(fn);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserFnKey] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Assigns functions to the function key sequence on a registered device.
    /// </summary>
    /// <param name="function">An array of up to five <see cref="KeyFunction"/> values, or null to reset the keys.</param>
    public void RegisterFunctionKey(KeyFunction[] function) throws ConfiguratorException
    {
        synchronized (this)
        {
            // A non-null array programs a sequence, then reassigns both physical keys. Null
            // instead restores both keys to the Default triple (0, 0, 0) and leaves the sequence
            // slots untouched. An empty array writes no slots but still reassigns the keys.
            if (function != null)
            {
                // At most five entries, because the slots are numbered 1 to 5. A longer array is
                // refused with 8215 before anything is sent, the same code the index overload
                // uses.
                if (function.length > 5)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8215));

                for (int i = 0; i < function.length; i++)
                {
                    SystemUserFnKey fn = new SystemUserFnKey();
                    // Key 0xFF marks a sequence entry and Index i+1 its slot, so array element 0
                    // goes to slot 1 and element 4 to slot 5. Slots are written one at a time, so
                    // an error on slot 3 leaves slots 1 and 2 already changed. Slots beyond the
                    // array length are not written and keep their old contents.
                    fn.Key = (byte)0xFF;
                    fn.Index = (byte)(i+1);

                    switch (function[i])
                    {
                        case Default:
                            fn.Croup = 0;
                            fn.Command = 0;
                            fn.Value = 0;
                            break;
                        case FunctionSwitch:
                            fn.Croup = 1;
                            fn.Command = (byte)0xFF;
                            fn.Value = 1;
                            break;
                        case OperatingModeOnline:
                            fn.Croup = 1;
                            fn.Command = 0x0C;
                            fn.Value = 0;
                            break;
                        case OperatingModeMemory:
                            fn.Croup = 1;
                            fn.Command = 0x0C;
                            fn.Value = 1;
                            break;
                        case OperatingModeOneKeySwitch:
                            fn.Croup = 1;
                            fn.Command = 0x0C;
                            fn.Value = 0x0F;
                            break;
                        case ClearMemoryData:
                             fn.Croup = 1;
                            fn.Command = 0x0C;
                            fn.Value = 2;
                            break;
                        case ResetBluetoothConnection:
                            fn.Croup = 2;
                            fn.Command = 0x05;
                            fn.Value = 0;
                            break;
                        case USBDriverOneKeySwitch:
                            fn.Croup = 2;
                            fn.Command = 0x08;
                            fn.Value = 0x0F;
                            break;
                        case SingleTagScanMode:
                            fn.Croup = 3;
                            fn.Command = 0x02;
                            fn.Value = 0x06;
                            break;
                        case MultiTagScanMode:
                            fn.Croup = 3;
                            fn.Command = 0x02;
                            fn.Value = 9;
                            break;
                        case ScanModeOneKeySwitch:
                            fn.Croup = 3;
                            fn.Command = 0x02;
                            fn.Value = 0x0F;
                            break;
                        case EnableUniqueTagScan:
                            fn.Croup = 3;
                            fn.Command = 0x05;
                            fn.Value = 1;
                            break;
                        case DisableUniqueTagScan:
                            fn.Croup = 3;
                            fn.Command = 0x05;
                            fn.Value = 0;
                            break;
                        case ResetDataCounter:
                            fn.Croup = 4;
                            fn.Command = 0x04;
                            fn.Value = 0;
                            break;
                    }

                    _commandSet.SetSystemUserFnKey(fn);

                    int ErrorCode = _commandSet.GetLastError();

                    Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserFnKey] Error code = %x", ErrorCode));

                    if (ErrorCode != 0)
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
                }

                // After the sequence, key 0xF1 is set to Croup 1, Command 0xFF, Value 2. Key 0xF2
                // is set to the FunctionSwitch triple (Value 1). Both are written on every
                // non-null call and replace any earlier single-key assignment.
                SystemUserFnKey fn1 = new SystemUserFnKey();
                fn1.Key = (byte)0xF1;
                fn1.Index = 0;
                fn1.Croup = 1;
                fn1.Command = (byte)0xFF;
                fn1.Value = 2;

                _commandSet.SetSystemUserFnKey(fn1);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserFnKey] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

                // Written only if the 0xF1 write succeeded; a failure there leaves key 0xF2 with
                // its previous assignment.
                SystemUserFnKey fn2 = new SystemUserFnKey();
                fn2.Key = (byte)0xF2;
                fn2.Index = 0;
                fn2.Croup = 1;
                fn2.Command = (byte)0xFF;
                fn2.Value = 1;

                _commandSet.SetSystemUserFnKey(fn2);

                ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserFnKey] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
            else
            {
                // Null resets both keys to the same values the Default case uses.
                SystemUserFnKey fn = new SystemUserFnKey();
                fn.Key = (byte)0xF1;
                fn.Index = 0;
                fn.Croup = 0;
                fn.Command = 0;
                fn.Value = 0;

                _commandSet.SetSystemUserFnKey(fn);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserFnKey] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

                // The same object is reused for the second key: only Key changes from 0xF1 to
                // 0xF2, and the zero triple stays.
                fn.Key = (byte)0xF2;
                _commandSet.SetSystemUserFnKey(fn);

                ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetSystemUserFnKey] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Gathers four reader blocks in order into one DeviceNotification: LED indicator, good-read
     * vibrator, good-read beeping and system beeper. An error on any read throws and discards what
     * was already gathered. Each Enable byte maps 0 to false and any other value to true.
     */
    public DeviceNotification GetDeviceNotificationState() throws ConfiguratorException
    {
        synchronized (this)
        {
            DeviceNotification devNotif = new DeviceNotification();

            GoodReadIndicator indicator = new GoodReadIndicator();
            _commandSet.GetGoodReadIndicator(indicator);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetGoodReadIndicator] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            if (indicator.Enable == 0)
                devNotif.LEDEnabled = false;
            else
                devNotif.LEDEnabled = true;

            // The LED duration byte goes through Utility.unsignedToBytes before it is stored as
            // the int that SetDeviceNotificationState checks against 1-254.
            devNotif.LEDDuration = Utility.unsignedToBytes(indicator.Duration);

            GoodReadVibrator vibrator = new GoodReadVibrator();
            _commandSet.GetGoodReadVibrator(vibrator);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetGoodReadVibrator] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            if (vibrator.Enable == 0)
                devNotif.VibratorEnabled = false;
            else
                devNotif.VibratorEnabled = true;

            devNotif.VibratorDuration = Utility.unsignedToBytes(vibrator.Duration);

            GoodReadBeeping beeping = new GoodReadBeeping();
            _commandSet.GetGoodReadBeeping(beeping);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetGoodReadBeeping] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The raw Frequency and Duration bytes go through the enums' valueOf.
            // SetDeviceNotificationState writes them back with getValue(), so the round trip
            // depends on the two being inverse for every value the reader can hold.
            devNotif.GoodReadBeeperFrequency = BeepFrequency.valueOf(beeping.Frequency);
            devNotif.GoodReadBeeperDuration = BeepDuration.valueOf(beeping.Duration);

            SystemBeeper beeper = new SystemBeeper();

            _commandSet.GetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The low-battery alarm, the volume and the good-read beep flag all live in the
            // SystemBeeper block that EnableCommandBeep and the MultiTag settings also edit.
            if (beeper.LowVoltageAlarm == 0)
                devNotif.LowBatteryAlertEnabled = false;
            else
                devNotif.LowBatteryAlertEnabled = true;
            // Volume is converted with BeepVolume.valueOf; the setter writes
            // SystemBeeperVolume.getValue() back into the same byte.
            devNotif.SystemBeeperVolume = BeepVolume.valueOf(beeper.Volume);
            if (beeper.GoodReadBeepEnable == 0)
                devNotif.GoodReadBeeperEnabled = false;
            else
                devNotif.GoodReadBeeperEnabled = true;

            return devNotif;
        }
    }

    /// <summary>
    /// Sets the reader's good read and system notification settings.
    /// </summary>
    /// <param name="devNotif">The <see cref="DeviceNotification"/> instance containing the new settings.</param>
    public void SetDeviceNotificationState(DeviceNotification devNotif) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Both durations are checked against 1-254 before any write, so a bad vibrator
            // duration also keeps the LED settings from being sent. LED is refused with 8211
            // (0x2013) and the vibrator with 8212 (0x2014).
            if (devNotif.LEDDuration < 1 || devNotif.LEDDuration > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2013");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8211));
            }

            if (devNotif.VibratorDuration < 1 || devNotif.VibratorDuration > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2014");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8212));
            }

            GoodReadIndicator indicator = new GoodReadIndicator();
            if (!devNotif.LEDEnabled)
                indicator.Enable = 0;
            else
                indicator.Enable = 1;
            // The int is narrowed with a (byte) cast: 200 becomes the byte -56, whose low 8 bits
            // are still 200.
            indicator.Duration = (byte) devNotif.LEDDuration;

            _commandSet.SetGoodReadIndicator(indicator);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetGoodReadIndicator] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            GoodReadVibrator vibrator = new GoodReadVibrator();
            if (!devNotif.VibratorEnabled)
                vibrator.Enable = 0;
            else
                vibrator.Enable = 1;
            vibrator.Duration = (byte)devNotif.VibratorDuration;

            _commandSet.SetGoodReadVibrator(vibrator);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetGoodReadVibrator] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The beeping block is built fresh, not read first. Duration and Frequency, the only
            // fields this code sets, both come from the enums' getValue().
            GoodReadBeeping beeping = new GoodReadBeeping();
            beeping.Duration = (byte)devNotif.GoodReadBeeperDuration.getValue();
            beeping.Frequency = (byte)devNotif.GoodReadBeeperFrequency.getValue();

            _commandSet.SetGoodReadBeeping(beeping);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetGoodReadBeeping] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The system beeper is read first, unlike the three blocks above, so that
            // CommandBeeping and MultiTagLstFullBeep survive and only the alarm, good-read beep
            // flag and volume change.
            SystemBeeper beeper = new SystemBeeper();

            _commandSet.GetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            if (!devNotif.LowBatteryAlertEnabled)
                beeper.LowVoltageAlarm = 0;
            else
                beeper.LowVoltageAlarm = 1;
            if (!devNotif.GoodReadBeeperEnabled)
                beeper.GoodReadBeepEnable = 0;
            else
                beeper.GoodReadBeepEnable = 1;
            beeper.Volume = (byte)devNotif.SystemBeeperVolume.getValue();

            // Writes are not rolled back. If this last step fails, the LED, vibrator and beeping
            // blocks are already updated on the reader.
            _commandSet.SetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    public OperatingMode GetDeviceOperatingMode() throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemMemoryScanner memoryScanner = new SystemMemoryScanner();
            _commandSet.GetSystemMemoryScanner(memoryScanner);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetDeviceOperatingMode] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            OperatingMode mode;
            // Only Enable == 1 means Memory; 0 and any other value are reported as Online.
            if (memoryScanner.Enable == 1)
                mode = OperatingMode.Memory;
            else
                mode = OperatingMode.Online;

            return mode;
        }
    }

    /// <summary>
    /// Sets the reader's operating mode (see <see cref="OperatingMode"/>).
    /// </summary>
    /// <param name="mode">The new operating mode to be set. Must be either <see cref="OperatingMode"/>.Online or <see cref="OperatingMode"/>.Memory.</param>
    public void SetDeviceOperatingMode(OperatingMode mode) throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemMemoryScanner memoryScanner = new SystemMemoryScanner();
            _commandSet.GetSystemMemoryScanner(memoryScanner);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetSystemMemoryScanner] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // This is a read-modify-write of the memory-scanner block, so its Delay (see
            // SetMemoryModeDelay) is sent back unchanged. Any mode other than Memory writes Enable
            // 0.
            if (mode == OperatingMode.Memory)
                memoryScanner.Enable = 1;
            else
                memoryScanner.Enable = 0;

            // The first argument passed to SetSystemMemoryScanner differs between callers. It is 1
            // here, 4 in SetMemoryModeDelay and 2 in ClearDeviceMemoryData, which passes no block
            // at all.
            _commandSet.SetSystemMemoryScanner(1, memoryScanner);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetSystemMemoryScanner] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns <b>true</b> if the queuing of data to memory buffer in <see cref="OperatingMode"/>.Online is enabled, otherwise <b>false</b>.
    /// </summary>
    /// <returns></returns>
    public boolean IsOnlineModeDelayEnabled() throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemTransmission transmission = new SystemTransmission();
            _commandSet.GetTransmissionBuffer(transmission);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetTransmissionBuffer] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Any nonzero TransmissionEnable counts as enabled.
            return (transmission.TransmissionEnable != 0);
        }
    }

    /// <summary>
	/// Enables the queuing of data to memory buffer in the event that a working communications link is not available.
	/// </summary>
	/// <param name="enabled">Whether to enable or disable the transmission buffering.</param>
    public void EnableOnlineModeDelay(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemTransmission transmission = new SystemTransmission();
            _commandSet.GetTransmissionBuffer(transmission);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetTransmissionBuffer] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The block was read first, so TransmissionTime, which SetOnlineModeDelay also writes,
            // is sent back unchanged and only the enable flag changes.
            if (enabled)
                transmission.TransmissionEnable = 1;
            else
                transmission.TransmissionEnable = 0;

            _commandSet.SetTransmissionBuffer(transmission);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetTransmissionBuffer] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns the current transmission buffer delay time setting.
    /// </summary>
    /// <returns>The current transmission buffer delay.</returns>
    public TransmissionDelay GetOnlineModeDelay() throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemTransmission transmission = new SystemTransmission();
            _commandSet.GetTransmissionBuffer(transmission);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetTransmissionBuffer] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The online delay comes from TransmissionTime, while GetMemoryModeDelay converts the
            // scanner's Delay byte. Both use TransmissionDelay.valueOf, so one set of enum values
            // covers both delays.
            return TransmissionDelay.valueOf(transmission.TransmissionTime);
        }
    }

    /// <summary>
    /// Sets the transmission buffer delay time to the specified value.
    /// </summary>
    /// <param name="bufferDelay">The transmission buffer delay.</param>
    public void SetOnlineModeDelay(TransmissionDelay bufferDelay) throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemTransmission transmission = new SystemTransmission();
            _commandSet.GetTransmissionBuffer(transmission);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetTransmissionBuffer] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The enum's getValue() is narrowed to a byte. Only TransmissionTime changes, and
            // TransmissionEnable is sent back as it was read.
            transmission.TransmissionTime = (byte)bufferDelay.getValue();

            _commandSet.SetTransmissionBuffer(transmission);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetTransmissionBuffer] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns the delay time setting currently being used when the reader is in <see cref="OperatingMode"/>.Memory.
    /// </summary>
    /// <returns>The current delay time.</returns>
    public TransmissionDelay GetMemoryModeDelay() throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemMemoryScanner memoryScanner = new SystemMemoryScanner();
            _commandSet.GetSystemMemoryScanner(memoryScanner);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetSystemMemoryScanner] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // This reads the same memory-scanner block as GetDeviceOperatingMode; only its Delay
            // byte is used here.
            return TransmissionDelay.valueOf(memoryScanner.Delay);
        }
    }

    /// <summary>
	/// Sets the data transmission delay time to the specified value when the reader is in <see cref="OperatingMode"/>.Memory.
	/// </summary>
	/// <param name="dataTransmissionDelay">The data transmission delay.</param>
    public void SetMemoryModeDelay(TransmissionDelay dataTransmissionDelay) throws ConfiguratorException
    {
        synchronized (this)
        {
            SystemMemoryScanner memoryScanner = new SystemMemoryScanner();
            _commandSet.GetSystemMemoryScanner(memoryScanner);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetSystemMemoryScanner] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Enable was read just above and is sent back unchanged, so setting the delay does not
            // switch the operating mode.
            memoryScanner.Delay = (byte)dataTransmissionDelay.getValue();
            _commandSet.SetSystemMemoryScanner(4, memoryScanner);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetSystemMemoryScanner] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns all reader settings to their factory default values.
    /// </summary>
    public void LoadFactoryDefaultSettings() throws ConfiguratorException
    {
        synchronized (this)
        {
            // A single command with no local state to reset. Every setting getter in this class
            // asks the reader again, so later reads see the factory values.
            _commandSet.LoadFactorySettings();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[LoadFactorySettings] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Restores the reader settings currently stored in the device to their previous stored values.
    /// </summary>
    public void LoadUserSettings() throws ConfiguratorException
    {
        synchronized (this)
        {
            // A single command. Settings read afterwards through the getters reflect whatever the
            // reader restored.
            _commandSet.LoadUserSettings();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[LoadUserSettings] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Saves all current reader settings for later retrieval.
    /// </summary>
    public void SaveUserSettings() throws ConfiguratorException
    {
        synchronized (this)
        {
            // A single command; the setters in this class do not call it themselves.
            _commandSet.SaveUserSettings();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SaveUserSettings] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Sets the reader's firmware update interface type.
    /// </summary>
    /// <param name="interfaceType">The type of interface to be used to update the device.</param>
    public void SetFirmwareUpdateInterface(FirmwareUpdateInterface interfaceType) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The enum is passed to the command set without any local check.
            _commandSet.SetFirmwareUpdateInterface(interfaceType);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetFirmwareUpdateInterface] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Shuts down the device.
    /// </summary>
    public void ShutdownDevice() throws ConfiguratorException
    {
        synchronized (this)
        {
            // A single command; the instance keeps no connection state of its own, so it does not
            // change after a shutdown.
            _commandSet.ShutdownDevice();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[ShutdownDevice] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns <b>true</b> if the reader's Bluetooth power consumption mode setting is enabled, otherwise <b>false</b>.
    /// </summary>
    /// <returns></returns>
    public boolean IsBluetoothPowerSavingEnabled() throws ConfiguratorException
    {
        synchronized (this)
        {
            InterfaceBTSetting btSetting = new InterfaceBTSetting();

            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Bluetooth power saving is the SniffMode byte of the shared InterfaceBTSetting block;
            // any nonzero value counts as on.
            return (btSetting.SniffMode != 0);
        }
    }

    /// <summary>
    /// Enables or disables the Bluetooth power consumption mode setting of the reader.
    /// </summary>
    /// <param name="enabled">Whether to enable or disable power saving mode.</param>
    public void EnableBluetoothPowerSaving(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            InterfaceBTSetting btSetting = new InterfaceBTSetting();

            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The whole Bluetooth block was read first, so SPPMode, Discoverable and
            // Authentication are sent back as read and only SniffMode changes.
            if (!enabled)
                btSetting.SniffMode = 0;
            else
                btSetting.SniffMode = 1;

            _commandSet.SetBTSetting(btSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns <b>true</b> if the reader's Bluetooth secure simple pairing mode setting is enabled, otherwise <b>false</b>.
    /// </summary>
    /// <returns></returns>
    public boolean IsBluetoothSecureSimplePairingEnabled() throws ConfiguratorException
    {
        synchronized (this)
        {
            InterfaceBTSetting btSetting = new InterfaceBTSetting();

            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Secure simple pairing is the SPPMode byte of the same block the power-saving and
            // SPP/HID methods use; nonzero means enabled.
            return (btSetting.SPPMode != 0);
        }
    }

    /// <summary>
    /// Enables or disables the Bluetooth secure simple pairing capability of the reader.
    /// </summary>
    /// <param name="enabled">Whether to enable or disable secure simple pairing mode.</param>
    public void EnableBluetoothSecureSimplePairing(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            InterfaceBTSetting btSetting = new InterfaceBTSetting();

            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Only SPPMode changes; SniffMode and the discover and authentication flags are
            // written back as read.
            if (!enabled)
                btSetting.SPPMode = 0;
            else
                btSetting.SPPMode = 1;

            _commandSet.SetBTSetting(btSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns the reader's Bluetooth interface type (see <see cref="BluetoothInterface"/>).
    /// </summary>
    /// <returns></returns>
    public BluetoothInterface GetBluetoothInterfaceType() throws ConfiguratorException
    {
        synchronized (this)
        {
            // The command set returns the enum directly; the error check must pass before the
            // value is trusted.
            BluetoothInterface interfaceType = _commandSet.GetBluetoothInterfaceType();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBluetoothInterfaceType] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return interfaceType;
        }
    }

    /// <summary>
    /// Sets the reader's Bluetooth interface.
    /// </summary>
    /// <param name="BTInterface">The interface type to be set. <see cref="BluetoothInterface"/>.BT3610 is rejected.</param>
    public void SetBluetoothInterfaceType(BluetoothInterface BTInterface) throws ConfiguratorException
    {
        synchronized (this)
        {
            // BT3610 is refused locally with 8195 (0x2003) before anything is sent; every other
            // BluetoothInterface value is passed on.
            if (BTInterface == BluetoothInterface.BT3610)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2003");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8195));
            }

            _commandSet.SetBluetoothInterfaceType(BTInterface);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBluetoothInterfaceType] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceBTSpp"/> instance containing the reader's SPP slave settings, or null when the reader is not in SPP slave mode.
    /// </summary>
    /// <returns></returns>
    public DeviceBTSpp GetConncetionInterfaceSppSlave() throws ConfiguratorException
    {
        synchronized (this)
        {
            DeviceBTSpp spp = null;
            // GetBluetoothInterfaceType takes the same monitor again, which Java allows, and
            // throws on its own error. When the type is anything but SPP_Slave, no further command
            // is sent and null is returned, so callers must check for null.
            if (GetBluetoothInterfaceType() == BluetoothInterface.SPP_Slave)
            {
                InterfaceBTSetting btSetting = new InterfaceBTSetting();
                _commandSet.GetBTSetting(btSetting);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

                // The object is only created after the Bluetooth block is read without error. The
                // PIN needs a second command, so a PIN read failure throws and discards the flags
                // already read.
                spp = new DeviceBTSpp();

                if (btSetting.Discoverable == 0)
                    spp.BluetoothDiscover = false;
                else
                    spp.BluetoothDiscover = true;
                if (btSetting.Authentication == 0)
                    spp.BluetoothAuthentication = false;
                else
                    spp.BluetoothAuthentication = true;
                // The PIN is the same one GetConnectionInterfaceHid reads into DeviceHID.Pin; the
                // reader keeps one PIN for both interfaces.
                spp.BluetoothPin = _commandSet.GetBluetoothPin();

                ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[GetBluetoothPin] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }

            return spp;
        }
    }

    /// <summary>
    /// Sets the reader's SPP slave settings to the values in the supplied <see cref="DeviceBTSpp"/> instance.
    /// </summary>
    /// <param name="spp">A <see cref="DeviceBTSpp"/> instance containing the SPP settings.</param>
    public void SetConnectionInterfaceSppSlave(DeviceBTSpp spp) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The PIN is checked for null (8196) and for at most 16 characters (8197) before any
            // command is sent. An empty string passes both checks.
            if (spp.BluetoothPin == null)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2004");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8196));
            }

            if (spp.BluetoothPin.length() > 16)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2005");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8197));
            }

            // Order matters for what is left behind on failure. The Bluetooth flags go first, then
            // the PIN, and the interface type is switched to SPP_Slave last, only after both
            // succeeded.
            InterfaceBTSetting btSetting = new InterfaceBTSetting();
            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            if (!spp.BluetoothDiscover)
                btSetting.Discoverable = 0;
            else
                btSetting.Discoverable = 1;

            if (!spp.BluetoothAuthentication)
                btSetting.Authentication = 0;
            else
                btSetting.Authentication = 1;

            _commandSet.SetBTSetting(btSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            _commandSet.SetBluetoothPin(spp.BluetoothPin);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBluetoothPin] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The type is set even if the reader was already in SPP slave mode; the call is one
            // more command, not a toggle.
            _commandSet.SetBluetoothInterfaceType(BluetoothInterface.SPP_Slave);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBluetoothInterfaceType] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceHID"/> instance containing the reader's Bluetooth HID interface settings.
    /// </summary>
    /// <returns></returns>
    public DeviceHID GetConnectionInterfaceHid() throws ConfiguratorException
    {
        synchronized (this)
        {
            InterfaceBTSetting btSetting = new InterfaceBTSetting();
            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            DeviceHID HidSetting = new DeviceHID();
            // Discoverable and Authentication are reported here as Visible and Secured. The SPP
            // getter maps the same two bytes to BluetoothDiscover and BluetoothAuthentication, so
            // the HID and SPP settings share one pair of flags on the reader.
            if (btSetting.Discoverable == 0)
                HidSetting.Visible = false;
            else
                HidSetting.Visible = true;
            if (btSetting.Authentication == 0)
                HidSetting.Secured = false;
            else
                HidSetting.Secured = true;

            // The PIN read is a separate command after the block read, and the HID settings need a
            // third, so a failure at any step throws and discards the object.
            HidSetting.Pin = _commandSet.GetBluetoothPin();

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBluetoothPin] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The HID setting object comes from the command set as is and is stored unchanged in
            // the result.
            HidSetting.hid = _commandSet.GetHIDSetting();

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetHIDSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return HidSetting;
        }
    }

    /// <summary>
    /// Sets the reader's Bluetooth HID interface settings to the values in a <see cref="DeviceHID"/> instance.
    /// </summary>
    /// <param name="HidSetting"></param>
    public void SetConnectionInterfaceHid(DeviceHID HidSetting) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Only InterCharDelay (0-254, refused with 8217, logged as 0x2019) is checked.
            // HidSetting.hid must be non-null for this check to run.
            if (HidSetting.hid.InterCharDelay < 0 || HidSetting.hid.InterCharDelay > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2019");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8217));
            }

            InterfaceBTSetting btSetting = new InterfaceBTSetting();
            _commandSet.GetBTSetting(btSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            if (!HidSetting.Visible)
                btSetting.Discoverable = 0;
            else
                btSetting.Discoverable = 1;
            if (!HidSetting.Secured)
                btSetting.Authentication = 0;
            else
                btSetting.Authentication = 1;

            _commandSet.SetBTSetting(btSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBTSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The HID block is written only after the shared Bluetooth flags were accepted.
            _commandSet.SetHIDSetting(HidSetting.hid);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetHIDSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The interface is switched to HID last, after the flags and the HID block were
            // accepted, mirroring the SPP setter's order.
            _commandSet.SetBluetoothInterfaceType(BluetoothInterface.HID);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBluetoothInterfaceType] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Clears any data in the reader's memory.
    /// </summary>
    public void ClearDeviceMemoryData() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Passes no block, only the first argument 2; the two other callers of
            // SetSystemMemoryScanner pass a block read from the reader.
            _commandSet.SetSystemMemoryScanner(2, null);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetSystemMemoryScanner] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    public USBDriver GetUSBDriver() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Returned as the command set delivers it, after the error check.
            USBDriver driver = _commandSet.GetUSBDriver();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetUSBDriver] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return driver;
        }
    }

    public void SetUSBDriver(USBDriver driver) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The driver value is passed on without a local check.
            _commandSet.SetUSBDriver(driver);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetUSBDriver] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    //#endregion

    //#region RFID settings

    public boolean GetRFIDSwitchStatus() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Reads RFIDSwitch, which is a different setting from RFIDScanSetting.Enabled that
            // EnableDeviceTrigger writes. Any nonzero value is reported as true.
            int rfidSwitch = _commandSet.GetScanSetting(RFIDScanSetting.RFIDSwitch);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetScanSetting] RFIDSwitch Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return (rfidSwitch != 0);
        }
    }

    public void EnableDeviceTrigger(boolean enabled) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Writes 1 or 0 to RFIDScanSetting.Enabled; nothing in this class reads that setting
            // back.
            if (!enabled)
                _commandSet.SetScanSetting(RFIDScanSetting.Enabled, 0);
            else
                _commandSet.SetScanSetting(RFIDScanSetting.Enabled, 1);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetScanSetting] Enabled Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns the reader's current <see cref="ScanMode"/> setting (one of: SingleTag, MultiTag, Test).
    /// </summary>
    /// <returns></returns>
    public ScanMode GetScanMode() throws ConfiguratorException
    {
        synchronized (this)
        {
            int mode = _commandSet.GetScanSetting(RFIDScanSetting.Mode);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetScanSetting] Mode Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The raw number becomes a ScanMode via ScanMode.valueOf. SetScanMode writes 6, 7 and
            // 9 for SingleTag, Test and MultiTag, so the round trip relies on valueOf mapping
            // those numbers back.
            return ScanMode.valueOf(mode);
        }
    }

    /// <summary>
    /// Sets the reader's <see cref="ScanMode"/> to one of (SingleTag, MultiTag, Test).
    /// </summary>
    /// <param name="mode">The new <see cref="ScanMode"/> to be set.</param>
    public void SetScanMode(ScanMode mode) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The raw numbers are fixed here rather than taken from the enum.
            switch (mode)
            {
                case SingleTag:
                    _commandSet.SetScanSetting(RFIDScanSetting.Mode, 6);
                    break;
                case Test:
                    _commandSet.SetScanSetting(RFIDScanSetting.Mode, 7);
                    break;
                case MultiTag:
                    _commandSet.SetScanSetting(RFIDScanSetting.Mode, 9);
                    break;
                // Any other ScanMode only logs 0x2007 and returns. No command is sent and nothing
                // is thrown, so the caller gets no signal.
                default:
                    Logger.WriteToLogFile(_logfile, "Error code = 0x2007");
                    return;
            }

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetScanSetting] Mode Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Retrieves the reader's SingleTag mode session timeout.
    /// </summary>
    /// <returns></returns>
    public int GetSingleTagModeSessionTimeout() throws ConfiguratorException
    {
        synchronized (this)
        {
            int sessionTimeout = _commandSet.GetScanSetting(RFIDScanSetting.SessionTimeout);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetScanSetting] SessionTimeout Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return sessionTimeout;
        }
    }

    /// <summary>
    /// Sets the reader's SingleTag mode session timeout.
    /// </summary>
    /// <param name="sessionTimeout">The session timeout in the range 0-254.</param>
    public void SetSingleTagModeSessionTimeout(int sessionTimeout) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The range is 0-254, refused with 8200 (logged as 0x2008) before anything is sent.
            if (sessionTimeout < 0 || sessionTimeout > 254)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2008");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8200));
            }

            _commandSet.SetScanSetting(RFIDScanSetting.SessionTimeout, sessionTimeout);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetScanSetting] SessionTimeout Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceMultiTag"/> instance containing the reader's MultiTag mode settings.
    /// </summary>
    /// <returns></returns>
    public DeviceMultiTag GetMultiTagModeSettings() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Combines three reads: the scan Delay setting, the Count byte of the MultiTag block
            // and the list-full beep flag from the system beeper. SetMultiTagModeSettings writes
            // the same three places in the same order.
            DeviceMultiTag settings = new DeviceMultiTag();

            int delay = _commandSet.GetScanSetting(RFIDScanSetting.Delay);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetScanSetting] Delay Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            settings.DelayTime = ScanDelay.valueOf(delay);

            RfidMultiTag multiTag = new RfidMultiTag();
            _commandSet.GetMultiTag(multiTag);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Count is stored in a byte, and unsignedToBytes gives the int that the setter checks
            // against 0-128.
            settings.CounterLimit = Utility.unsignedToBytes(multiTag.Count);

            SystemBeeper beeper = new SystemBeeper();
            _commandSet.GetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // MultiTagLstFullBeep lives in the system beeper block, not in the MultiTag block; 0
            // means no warning and any other value means warn.
            if (beeper.MultiTagLstFullBeep == 0)
                settings.WarnLimitReached = false;
            else
                settings.WarnLimitReached = true;

            return settings;
        }
    }

    /// <summary>
    /// Sets the reader's MultiTag mode settings to the values contained in a <see cref="DeviceMultiTag"/> instance.
    /// </summary>
    /// <param name="settings">The <see cref="DeviceMultiTag"/> instance containing the new MultiTag settings.</param>
    public void SetMultiTagModeSettings(DeviceMultiTag settings) throws ConfiguratorException
    {
        synchronized (this)
        {
            // CounterLimit must be 0-128. It is checked before the Delay write, so an out-of-range
            // limit changes nothing. The later (byte) cast turns 128 into the byte -128, which
            // carries the same low 8 bits.
            if (settings.CounterLimit < 0 || settings.CounterLimit > 128)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x200A");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8202));
            }

            // Delay is written directly. The MultiTag block and the beeper are then each read and
            // written back, so their other fields, such as List (see SetMultiTagListType), keep
            // their values.
            _commandSet.SetScanSetting(RFIDScanSetting.Delay, settings.DelayTime.getValue());

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetScanSetting] Delay Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // If this read or any later write fails, the Delay above has already been applied;
            // nothing is rolled back.
            RfidMultiTag multiTag = new RfidMultiTag();
            _commandSet.GetMultiTag(multiTag);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            multiTag.Count = (byte)settings.CounterLimit;

            _commandSet.SetMultiTag(multiTag);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The beeper is re-read here rather than reused from an earlier call, so any change
            // made to it since the last read is kept.
            SystemBeeper beeper = new SystemBeeper();
            _commandSet.GetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            if (!settings.WarnLimitReached)
                beeper.MultiTagLstFullBeep = 0;
            else
                beeper.MultiTagLstFullBeep = 1;

            _commandSet.SetBeeperSetting(beeper);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetBeeperSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Retrieves the reader's current MultiTag mode counter limit value.
    /// </summary>
    /// <returns></returns>
    public int GetMultiTagModeCounterLimit() throws ConfiguratorException
    {
        synchronized (this)
        {
            RfidMultiTag multiTag = new RfidMultiTag();
            _commandSet.GetMultiTag(multiTag);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // This is the same Count byte as CounterLimit in GetMultiTagModeSettings, converted
            // the same way.
            return Utility.unsignedToBytes(multiTag.Count);
        }
    }

    /// <summary>
    /// Sets the number of MultiTag mode tags to stop scanning at.
    /// </summary>
    /// <param name="counterLimit">The number of MultiTag tags to stop scanning after.</param>
    public void SetMultiTagModeCounterLimit(int counterLimit) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Same 0-128 rule and code as SetMultiTagModeSettings, checked before the block is
            // read.
            if (counterLimit < 0 || counterLimit > 128)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x200A");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8202));
            }

            RfidMultiTag multiTag = new RfidMultiTag();

            _commandSet.GetMultiTag(multiTag);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Only Count changes; List and the block's other fields go back as read.
            multiTag.Count = (byte)counterLimit;

            _commandSet.SetMultiTag(multiTag);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Retrieves the reader's current MultiTag mode list type. (see <see cref="MultiTagListType"/>)
    /// </summary>
    /// <returns></returns>
    public MultiTagListType GetMultiTagListType() throws ConfiguratorException
    {
        synchronized (this)
        {
            RfidMultiTag multiTag = new RfidMultiTag();

            _commandSet.GetMultiTag(multiTag);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            MultiTagListType type;
            // List 0 means EPC; every other value is reported as TID.
            if (multiTag.List == 0)
                type = MultiTagListType.EPC;
            else
                type = MultiTagListType.TID;

            return type;
        }
    }

	/**
	 * Sets the list type to use in <see cref="ScanMode.MultiTag"/>.
	 * @param type The <see cref="MultiTagListType"/> to be set.
	 */
    public void SetMultiTagListType(MultiTagListType type) throws ConfiguratorException
    {
        synchronized (this)
        {
            RfidMultiTag multiTag = new RfidMultiTag();

            _commandSet.GetMultiTag(multiTag);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Any type other than EPC writes 1, the value the getter reports as TID.
            if (type == MultiTagListType.EPC)
                multiTag.List = 0;
            else
                multiTag.List = 1;

            _commandSet.SetMultiTag(multiTag);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetMultiTag] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns an <see cref="EPCEncodingScheme"/> instance containing the reader's recognized EPC encodings.
    /// </summary>
    /// <returns></returns>
    public EPCEncodingScheme GetRecognizedEPCEncoding() throws ConfiguratorException
    {
        synchronized (this)
        {
            // The scheme object is returned as the command set builds it.
            EPCEncodingScheme scheme = _commandSet.GetEPCEncodingScheme();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetEPCEncodingScheme] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return scheme;
        }
    }

	/**
	 * Sets the reader's recognized EPC encoding settings.
	 * @param encoding The <see cref="EPCEncodingScheme"/> to be set.
	 */
    public void SetRecognizedEPCEncoding(EPCEncodingScheme encoding) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The scheme is passed on without a local check; errors come only from the reader
            // side.
            _commandSet.SetEPCEncodingScheme(encoding);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetEPCEncodingScheme] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns an <see cref="EPCFilter"/> instance containing the reader's currently active
    /// include/exclude EPC settings.
    /// </summary>
    /// <returns></returns>
    public EPCFilter GetEPCFilter() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Rebuilds an EPCFilter from the raw include and exclude blocks by running
            // SetEPCFilter's encoding backwards. The stored start bit and header choose the filter
            // method, and the hex patterns are shifted or split into characters to recover the
            // values. Both blocks are read before either is examined.
            EPCFilter epcFilter = new EPCFilter();

            RfidEpcFilter includeFilter = new RfidEpcFilter();

            _commandSet.GetSelectedEPC(includeFilter);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetSelectedEPC] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));


            RfidEpcFilter excludeFilter = new RfidEpcFilter();

            _commandSet.GetEliminatedEPC(excludeFilter);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetEliminatedEPC] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // These are filled from whichever block is enabled; the disabled case returns before
            // they are used.
            int startBit;
            int bitLength;
            int key;
            String pattern1;
            String pattern2;

            // Enable 1 means one pattern and Enable 2 means a range from pattern1 to pattern2, as
            // SetEPCFilter writes them. The include block is checked first, so if both blocks are
            // enabled only the include filter is reported.
            if (includeFilter.Enable == 1 || includeFilter.Enable == 2)
            {
                // Inclusive
                epcFilter.FilterType = EPCFilterType.IncludePattern;
                epcFilter.Enabled = true;

                // Start bit and length are stored as high and low bytes: MSB 0 and LSB 0x32 give
                // start bit 50.
                startBit = (includeFilter.Startbit_MSB << 8) + includeFilter.Startbit_LSB;
                bitLength = (includeFilter.PatternLength_MSB << 8) + includeFilter.PatternLength_LSB;
                key = includeFilter.Scheme;
                pattern1 = includeFilter.EPCPattern1;
                pattern2 = includeFilter.EPCPattern2;
            }
            else if (excludeFilter.Enable == 1 || excludeFilter.Enable == 2)
            {
                // Exclusive
                epcFilter.FilterType = EPCFilterType.ExcludePattern;
                epcFilter.Enabled = true;

                startBit = (excludeFilter.Startbit_MSB << 8) + excludeFilter.Startbit_LSB;
                bitLength = (excludeFilter.PatternLength_MSB << 8) + excludeFilter.PatternLength_LSB;
                key = excludeFilter.Scheme;
                pattern1 = excludeFilter.EPCPattern1;
                pattern2 = excludeFilter.EPCPattern2;
            }
            else
            {
                // Disabled
                epcFilter.FilterType = EPCFilterType.None;
                epcFilter.Enabled = false;
                return epcFilter;
            }

            // For a header not in EPCBase, the filter is returned with its type and Enabled set
            // but with no Encoding, method or values filled in.
            if (EPCBase.containsKey(key))
            {

                EPC epc = EPCBase.get(key);

                // Encoding is the stored Scheme header, so paired headers such as 48 and 54 are
                // reported as stored rather than merged.
                epcFilter.Encoding = epc.Encoding();

                // Start bit 8 marks a filter-value pattern for every table header. Header 53 also
                // stores partition-1 patterns at bit 8, so it is excluded from this branch.
                // Example: pattern "60" with bit length 3 parses as 96 and is shifted right by the
                // byte padding 8 - 3 = 5, giving filter value 3.
                if (epcFilter.Encoding != 53 && startBit == 8)
                {
                    epcFilter.FilterMethod = FilterMethod.FilterValue;
                    int intPattern = Integer.parseInt(pattern1, 16);
                    intPattern >>= Utility.NearestMultiplesOf8(bitLength) - bitLength;
                    epcFilter.FilterValue = intPattern;
                }
                else if (startBit == epc.Part1StartBit() || (epcFilter.Encoding == 53 && startBit >= 8 && startBit <= 28))
                {
                    // Partition 1 is recognised by the header's table start bit. For header 53 any
                    // start bit from 8 to 28 also counts, because that header has no table start
                    // to compare against.
                    epcFilter.FilterMethod = FilterMethod.Partition1;

                    if (epcFilter.Encoding == 47)
                    {
                        // Each pair of hex digits is one character; the first one is the header
                        StringBuilder sb = new StringBuilder();
                        String hs;
                        for( int i=0 ; i < pattern1.length() ; i+=2 ){
                            hs = pattern1.substring(i, i + 2);
                            sb.append(Character.toChars(Integer.parseInt(hs, 16)));
                        }
                        // "204142434445" decodes to a space followed by ABCDE; substring(1) drops
                        // the leading 0x20 character that SetEPCFilter writes first.
                        epcFilter.Part1Value = sb.toString().substring(1);
                    }
                    else if (epcFilter.Encoding == 59)
                    {
                        // Long.toBinaryString drops leading zeros, so the value is left-padded
                        // back to 40 binary digits. Its first 36 bits are then read as six 6-bit
                        // codes.
                        Long intPattern = Long.parseLong(pattern1, 16);
                        String binPattern = Long.toBinaryString(intPattern);
                        binPattern = Utility.PadLeft(binPattern, 40, '0');
                        int numBits = 36;
                        for (int i = 0; i < numBits; i += 6)
                        {
                            int ch = Integer.parseInt(binPattern.substring(i, i + 6), 2);
                            // Codes 1-26 become letters by adding 64, so 000001 gives 65, 'A'.
                            // Digits keep their ASCII values 48-57. Code 32, the marker
                            // SetEPCFilter puts in front of a 5-character value, is skipped.
                            if (ch <= 26)
                                ch += 64;
                            if (ch != 32)
                                epcFilter.Part1Value += (char) ch;
                        }
                    }
                    else
                    {
                        Long intPattern = Long.parseLong(pattern1, 16);
                        // Shifts out the byte padding SetEPCFilter added. A 28-bit header-53
                        // pattern "00030390" parses as 197520 and shifts right by 32 - 28 = 4 to
                        // give 12345.
                        intPattern = intPattern >> Utility.NearestMultiplesOf8(bitLength) - bitLength;
                        // A Company Prefix keeps its leading zeros: "0614141" reads back as set.
                        epcFilter.Part1Value = epcFilter.Encoding == 53 ? intPattern.toString() : Utility.PadLeft(intPattern.toString(), epc.GetPart1DigitsFromBits(bitLength), '0');
                    }
                }
                else
                {
                    epcFilter.FilterMethod = FilterMethod.Partition2;

                    // A missing, empty or all-zero pattern2 means a single value, so From and To
                    // get the same text; otherwise both ends are decoded. The BigInteger is only
                    // built after the null and empty tests, which || evaluates first.
                    if (pattern2 == null || pattern2.length() == 0 || new BigInteger(pattern2, 16).signum() == 0)
                    {
                        BigInteger intPattern = new BigInteger(pattern1, 16);

                        if (epcFilter.Encoding == 59)
                        {
                            // The hex string is widened to 4 bits per digit so leading zero bits
                            // survive. "0420" becomes 0000010000100000, whose groups 000001 and
                            // 000010 give "AB"; the loop then stops at the zero padding.
                            String binPattern = Utility.PadLeft(intPattern.toString(2), pattern1.length() * 4, '0');
                            // Whole 6-bit groups of the pattern's full width are decoded up to the
                            // padding, an all-zero group, using the same letter rule as partition 1.
                            int numBits = (int)(Math.floor(binPattern.length() / 6) * 6);
                            for (int i = 0; i < numBits && Integer.parseInt(binPattern.substring(i, i + 6), 2) != 0; i += 6)
                            {
                                int ch = Integer.parseInt(binPattern.substring(i, i + 6), 2);
                                if (ch <= 26)
                                    ch += 64;
                                epcFilter.Part2FromValue += (char) ch;
                            }
                            epcFilter.Part2ToValue = epcFilter.Part2FromValue;
                        }
                        else if (epcFilter.Encoding == 56)
                        {
                            String binPattern = Utility.PadLeft(intPattern.toString(2), pattern1.length() * 4, '0');
                            // Header 56 is decoded in 7-bit groups, each one taken as an ASCII
                            // code, up to the padding.
                            int numBits = (int)(Math.floor(binPattern.length() / 7) * 7);
                            // "82C4" widens to 16 bits, of which 14 are read. 1000001 is 65 ('A')
                            // and 0110001 is 49 ('1'); a group of seven zero bits would end the
                            // loop early.
                            for (int i = 0; i < numBits && Integer.parseInt(binPattern.substring(i, i + 7), 2) != 0; i += 7)
                                epcFilter.Part2FromValue += (char) (Integer.parseInt(binPattern.substring(i, i + 7), 2));
                            epcFilter.Part2ToValue = epcFilter.Part2FromValue;
                        }
                        else
                        {
                            // Numeric values shift right by the padding that brought the pattern
                            // to whole bytes. Header 53 value 5, stored as "a0" with length 3,
                            // gives 160 >> 5 = 5.
                            intPattern = intPattern.shiftRight(Utility.NearestMultiplesOf8(bitLength) - bitLength);
                            epcFilter.Part2FromValue = intPattern.toString();
                            epcFilter.Part2ToValue = intPattern.toString();
                        }
                    }
                    else
                    {
                        // Each end is widened from its own hex length. The character headers
                        // decode both ends the same way as a single value, each stopping at its
                        // first all-zero group.
                        BigInteger intPattern1 = new BigInteger(pattern1, 16);
                        BigInteger intPattern2 = new BigInteger(pattern2, 16);
                        String binPattern1 = Utility.PadLeft(intPattern1.toString(2), pattern1.length() * 4, '0');
                        String binPattern2 = Utility.PadLeft(intPattern2.toString(2), pattern2.length() * 4, '0');

                        if (epcFilter.Encoding == 59)
                        {
                            int numBits = (int)(Math.floor(binPattern1.length() / 6) * 6);
                            for (int i = 0; i < numBits && Integer.parseInt(binPattern1.substring(i, i + 6), 2) != 0; i += 6)
                            {
                                int ch = Integer.parseInt(binPattern1.substring(i, i + 6), 2);
                                if (ch <= 26)
                                    ch += 64;
                                epcFilter.Part2FromValue += (char) ch;
                            }
                            numBits = (int)(Math.floor(binPattern2.length() / 6) * 6);
                            for (int i = 0; i < numBits && Integer.parseInt(binPattern2.substring(i, i + 6), 2) != 0; i += 6)
                            {
                                int ch = Integer.parseInt(binPattern2.substring(i, i + 6), 2);
                                if (ch <= 26)
                                    ch += 64;
                                epcFilter.Part2ToValue += (char) ch;
                            }
                        }
                        else if (epcFilter.Encoding == 56)
                        {
                            int numBits = (int)(Math.floor(binPattern1.length() / 7) * 7);
                            for (int i = 0; i < numBits && Integer.parseInt(binPattern1.substring(i, i + 7), 2) != 0; i += 7)
                                epcFilter.Part2FromValue += (char) (Integer.parseInt(binPattern1.substring(i, i + 7), 2));
                            numBits = (int)(Math.floor(binPattern2.length() / 7) * 7);
                            for (int i = 0; i < numBits && Integer.parseInt(binPattern2.substring(i, i + 7), 2) != 0; i += 7)
                                epcFilter.Part2ToValue += (char) (Integer.parseInt(binPattern2.substring(i, i + 7), 2));
                        }
                        else
                        {
                            // Both ends share one stored bit length, so the same shift applies to
                            // both. Header 53 range 5 to 20, stored as "28" and "a0" with length
                            // 5, shifts right by 3 to give 5 and 20.
                            intPattern1 = intPattern1.shiftRight(Utility.NearestMultiplesOf8(bitLength) - bitLength);
                            intPattern2 = intPattern2.shiftRight(Utility.NearestMultiplesOf8(bitLength) - bitLength);
                            epcFilter.Part2FromValue = intPattern1.toString();
                            epcFilter.Part2ToValue = intPattern2.toString();
                        }
                    }

                    // For header 56, startBit - 14 is the partition 1 width. Its digit count is
                    // looked up, and Part2MaxLength is taken as 30 minus it, which relies on that
                    // table's partition 1 and partition 2 digit counts adding up to 30. Other
                    // table-based headers look the count up from the stored bit length, and their
                    // values keep the leading zeros up to it. Headers 53 and 59 have no table and
                    // leave Part2MaxLength unset.
                    if (epcFilter.Encoding == 56)
                        epcFilter.Part2MaxLength = 30 - epc.GetPart1DigitsFromBits(startBit - 14);
                    else if (epcFilter.Encoding != 53 && epcFilter.Encoding != 59)
                    {
                        epcFilter.Part2MaxLength = epc.GetPart2DigitsFromBits(bitLength);
                        epcFilter.Part2FromValue = Utility.PadLeft(epcFilter.Part2FromValue, epcFilter.Part2MaxLength, '0');
                        epcFilter.Part2ToValue = Utility.PadLeft(epcFilter.Part2ToValue, epcFilter.Part2MaxLength, '0');
                    }
                }
            }

            // FilterMethod stays unset only when the stored header was not found in EPCBase; every
            // branch inside that lookup sets it.
            return epcFilter;
        }
    }

    /// <summary>
    /// Sets the reader's inclusive/exclusive EPC settings to the values in the supplied
    /// <see cref="EPCFilter"/> instance.
    /// </summary>
    /// <param name="filter"></param>
    public void SetEPCFilter(EPCFilter filter) throws ConfiguratorException
    {
        synchronized (this)
        {
            // When enabled, the filter's header must be a key of EPCBase, because the EPC entry is
            // used right away. The method turns the chosen value into pattern1 (plus pattern2 for
            // a range), a start bit and a bit length, then writes both the include and the exclude
            // block.
            if (filter.Enabled)
            {
                EPC epc;
                epc = EPCBase.get(filter.Encoding);

                // header equals filter.Encoding, since EPCBase keys match each entry's encoding;
                // it becomes the Scheme byte of the block written.
                int header = epc.Encoding();
                String pattern1 = "";
                String pattern2 = "";
                int startBit = 0;
                int bitLength = 0;

                if (filter.FilterMethod == FilterMethod.FilterValue)
                {
                    // Filter values are not supported for encoding 53
                    if (filter.Encoding == 53)
                    {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x201C");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8220));
                    }

                    // Validates FilterValue of encoded digits

                    if (filter.FilterValue < 0 || filter.FilterValue > epc.FilterMaxValue())
                    {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x201D");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8221));
                    }

                    // Filter values start at bit 8; GetEPCFilter uses that start bit to recognise
                    // them.
                    startBit = 0x08;

                    int intValue = filter.FilterValue;

                    // The field width is the bit count of the header's largest filter value: 7 is
                    // 111, so 3 bits. Filter value 3 is shifted left by 8 - 3 = 5 to 96 and
                    // written as the two hex digits "60", which puts the value at the top of a
                    // whole byte.
                    bitLength = Integer.toBinaryString(epc.FilterMaxValue()).length();

                    if (bitLength % 8 != 0)
                        intValue <<= Utility.NearestMultiplesOf8(bitLength) - bitLength;

                    pattern1 = Integer.toHexString(intValue);
                    pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(bitLength) / 4, '0');
                }
                else if (filter.FilterMethod == FilterMethod.Partition1)
                {
                    // A null or empty value is refused with 8222 before the header-specific
                    // checks.
                    if (filter.Part1Value == null || filter.Part1Value.length() == 0)
                    {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x201E");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8222));
                    }

                    if (filter.Encoding == 47)
                    {
                        // Header 47 needs exactly five characters, refused otherwise with 8231.
                        // Each character is written as its hex code after the "20" prefix, so
                        // ABCDE becomes "204142434445", 48 bits from start bit 12.
                        if (filter.Part1Value.length() != 5)
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x2027");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8231));
                        }

                        startBit = epc.Part1StartBit();

                        bitLength = 48;

                        pattern1 = "20"; // header character

                        for (int i = 0; i < filter.Part1Value.length(); i++)
                        {
                            int ch = filter.Part1Value.charAt(i);
                            pattern1 += Integer.toHexString(ch);
                        }
                    }
                    else if (filter.Encoding == 59)
                    {
                        // Header 59 takes five or six characters, refused otherwise with 8232. A
                        // five-character value gets the 6-bit code 100000 (32) in front so both
                        // lengths fill 36 bits; GetEPCFilter skips that code when reading.
                        if (filter.Part1Value.length() < 5 || filter.Part1Value.length() > 6)
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x2028");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8232));
                        }

                        String binString = "";

                        if (filter.Part1Value.length() == 5)
                            binString = "100000";

                        for (int i = 0; i < filter.Part1Value.length(); i++)
                        {
                            int ch = filter.Part1Value.charAt(i);

                            if ((ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 72) || (ch >= 74 && ch <= 78) || (ch >= 80 && ch <= 90))
                            {
                                String chstr = Integer.toBinaryString(ch);
                                if (chstr.length() > 6)
                                    binString += Integer.toBinaryString(ch).substring(1);
                                else
                                    binString += chstr;
                            }
                            else
                            {
                                Logger.WriteToLogFile(_logfile, "Error code = 0x201F");
                                // The offending character is quoted in front of the 8223 message
                                // text.
                                throw new ConfiguratorException("'" + (char) ch + "' " + _commandSet.GetErrorMessage(8223));
                            }
                        }

                        bitLength = 40;

                        startBit = epc.Part1StartBit();
                        // The 36 bits are right-padded to 40 and printed as ten uppercase hex
                        // digits, and PadLeft keeps leading zero digits. ABCDE with its 100000
                        // prefix becomes "8010831050".
                        binString = Utility.PadRight(binString, bitLength, '0');
                        pattern1 = Utility.PadLeft(String.format("%X", Long.parseLong(binString, 2)), bitLength / 4, '0');
                    }
                    else
                    {
                        int nBits;

                        // Header 53 uses a fixed 28-bit field (0x1C). Table headers look up the
                        // bit width for the digit count, so leading zeros count toward the length:
                        // "0614141" is 7 digits.
                        if (filter.Encoding == 53)
                            nBits = 0x1C;
                        else
                            nBits = epc.GetPart1BitsFromDigits(filter.Part1Value.length());

                        // TryParseInt64 gives null for text that is not a number, which is refused
                        // with 8222.
                        BigInteger intValue = Utility.TryParseInt64(filter.Part1Value);

                        if (intValue == null)
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x201E");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8222));
                        }

                        // Table headers also need 6 to 12 digits. This check comes after the width
                        // lookup, which returns 0 for a digit count missing from the table.
                        if (filter.Encoding != 53)
                        {
                            if (filter.Part1Value.length() < 6 || filter.Part1Value.length() > 12)
                            {
                                Logger.WriteToLogFile(_logfile, "Error code = 0x201E");
                                throw new ConfiguratorException(_commandSet.GetErrorMessage(8222));
                            }
                        }

                        String binValue = intValue.toString(2);

                        // The value is shifted up to fill whole bytes and printed with enough hex
                        // digits for them. Header 53 value 12345 (0x3039) shifts left by 32 - 28 =
                        // 4 to 0x30390 and is padded to "00030390".
                        if (nBits % 8 != 0)
                            intValue = intValue.shiftLeft(Utility.NearestMultiplesOf8(nBits) - nBits);

                        pattern1 = intValue.toString(16);
                        pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(nBits) / 4, '0');

                        if (filter.Encoding == 53)
                        {
                            // binValue was taken before the shift, so this refuses values that
                            // need more than 28 bits, that is anything above 268435455.
                            if (binValue.length() > 0x1C)
                                throw new ConfiguratorException(_commandSet.GetErrorMessage(8222));

                            // Header 53 partition 1 starts at bit 8; every table header in EPCBase
                            // has 14.
                            startBit = 8;
                        }
                        else
                            startBit = epc.Part1StartBit();

                        bitLength = nBits;
                    }
                }
                else if (filter.FilterMethod == FilterMethod.Partition2)
                {
                    // Header 47 has no partition 2 and is refused with 8224.
                    if (filter.Encoding == 47)
                    {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x2020");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8224));
                    }

                    BigInteger result;
                    String from;
                    String to;

                    // When the two ends differ in length, an empty end takes the other's value so
                    // the pair becomes a single value. Numeric ends are checked with TryParseInt64
                    // (8225). Header 56 and 59 ends are character strings and skip that check.
                    if (filter.Part2FromValue.length() != filter.Part2ToValue.length())
                    {
                        if (filter.Part2FromValue == null || filter.Part2FromValue.length() == 0)
                        {
                            if (filter.Encoding != 56 && filter.Encoding != 59)
                            {
                                result = Utility.TryParseInt64(filter.Part2ToValue);

                                if (result == null)
                                {
                                    Logger.WriteToLogFile(_logfile, "Error code = 0x2021");
                                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8225));
                                }
                            }

                            // from and to end up as the same String object, which the later from
                            // != to tests use to treat the pair as one value.
                            from = filter.Part2ToValue;
                            to = filter.Part2ToValue;
                        }
                        else if (filter.Part2ToValue == null || filter.Part2ToValue.length() == 0)
                        {
                            if (filter.Encoding != 56 && filter.Encoding != 59)
                            {
                                result = Utility.TryParseInt64(filter.Part2FromValue);

                                if (result == null)
                                {
                                    Logger.WriteToLogFile(_logfile, "Error code = 0x2021");
                                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8225));
                                }
                            }

                            from = filter.Part2FromValue;
                            to = filter.Part2FromValue;
                        }
                        else
                        {
                            if (filter.Encoding != 56 && filter.Encoding != 59)
                            {
                                result = Utility.TryParseInt64(filter.Part2ToValue);
                                BigInteger result2 = Utility.TryParseInt64(filter.Part2FromValue);

                                if (result == null || result2 == null)
                                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8225));

                                // The shorter numeric end is left-padded with zeros to the other's
                                // length, so 7 and 123 become 007 and 123. The padded text is
                                // written back into the caller's EPCFilter, which this method
                                // changes in place.
                                if (Math.min(filter.Part2FromValue.length(), filter.Part2ToValue.length()) == filter.Part2FromValue.length())
                                    filter.Part2FromValue = Utility.PadLeft(filter.Part2FromValue, filter.Part2ToValue.length(), '0');
                                else
                                    filter.Part2ToValue = Utility.PadLeft(filter.Part2ToValue, filter.Part2FromValue.length(), '0');
                            }

                            from = filter.Part2FromValue;
                            to = filter.Part2ToValue;
                        }
                    }
                    else
                    {
                        // Ends of equal length must both be non-empty, otherwise 8225. They are
                        // distinct objects even when their text matches, so for headers 56 and 59
                        // they take the range path.
                        if (filter.Part2FromValue == null || filter.Part2FromValue.length() == 0 || filter.Part2ToValue == null || filter.Part2ToValue.length() == 0)
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x2021");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8225));
                        }

                        from = filter.Part2FromValue;
                        to = filter.Part2ToValue;
                    }

                    if (filter.Encoding == 59)
                    {
                        // Header 59 partition 2 starts at bit 50 (0x32).
                        startBit = 0x32;

                        String fromBinString = "";
                        String toBinString = "";

                        for (int i = 0; i < from.length(); i++)
                        {
                            int ch = from.charAt(i);

                            // Allowed are '-' (45), '/' (47), digits and all of A-Z. The first
                            // three already fit in 6 bits, and letters drop their top bit as in
                            // partition 1.
                            if (ch == 45 || ch == 47 || (ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 90))
                            {
                                String chstr = Integer.toBinaryString(ch);
                                if (chstr.length() > 6)
                                    fromBinString += Integer.toBinaryString(ch).substring(1);
                                else
                                    fromBinString += chstr;
                            }
                            else
                            {
                                Logger.WriteToLogFile(_logfile, "Error code = 0x201F");
                                throw new ConfiguratorException("'" + (char) ch + "' " + _commandSet.GetErrorMessage(8223));
                            }
                        }

                        // Same reference means a single value rather than a range
                        if (from != to)
                        {
                            for (int i = 0; i < to.length(); i++)
                            {
                                int ch = to.charAt(i);

                                if (ch == 45 || ch == 47 || (ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 90))
                                {
                                    String chstr = Integer.toBinaryString(ch);
                                    if (chstr.length() > 6)
                                        toBinString += Integer.toBinaryString(ch).substring(1);
                                    else
                                        toBinString += chstr;
                                }
                                else
                                {
                                    Logger.WriteToLogFile(_logfile, "Error code = 0x201F");
                                    throw new ConfiguratorException("'" + (char) ch + "' " + _commandSet.GetErrorMessage(8223));
                                }
                            }

                            // For the comparison each end is right-padded to the other's length,
                            // so it works like a left-aligned string order: AB vs B compares
                            // 000001000010 with 000010000000. The lower end becomes pattern1.
                            BigInteger fromVal = new BigInteger(Utility.PadRight(fromBinString, toBinString.length(), '0'), 2);
                            BigInteger toVal = new BigInteger(Utility.PadRight(toBinString, fromBinString.length(), '0'), 2);

                            if (fromVal.compareTo(toVal) > 0)
                            {
                                String temp = fromBinString;
                                fromBinString = toBinString;
                                toBinString = temp;
                            }
                        }
                        else
                            toBinString = fromBinString;

                        // The recorded bit length comes from the longer end, rounded up to whole
                        // bytes, and both ends are packed to it.
                        bitLength = Utility.NearestMultiplesOf8(Math.max(fromBinString.length(), toBinString.length()));

                        fromBinString = Utility.PadRight(fromBinString, bitLength, '0');
                        toBinString = Utility.PadRight(toBinString, bitLength, '0');

                        // AB is 12 bits, rounded to 16, padded to 0000010000100000 and written as
                        // "0420".
                        pattern1 = String.format("%X", new BigInteger(fromBinString, 2));
                        pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(fromBinString.length()) / 4, '0');
                        // A single value leaves pattern2 empty, so the block is written with
                        // Enable 1 instead of 2.
                        if (from != to)
                        {
                            pattern2 = String.format("%X", new BigInteger(toBinString, 2));
                            pattern2 = Utility.PadLeft(pattern2, Utility.NearestMultiplesOf8(toBinString.length()) / 4, '0');
                        }
                    }
                    else if (filter.Encoding == 56)
                    {
                        // The declared digit count must lie between the table's first and seventh
                        // Part2Digits entries, otherwise 8226.
                        if (filter.Part2MaxLength < epc.Part2MinLength() || filter.Part2MaxLength > epc.Part2MaxLength())
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x2022");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8226));
                        }

                        // The start bit puts the partition 2 field at the end of the table total:
                        // PartTotalBits minus the part 2 bits for that length, plus 14. bitLength
                        // below holds the rounded character bits, not the table width, so the
                        // width is carried by the start bit; GetEPCFilter subtracts 14 again.
                        startBit = ((epc.PartTotalBits() - epc.GetPart2BitsFromDigits(filter.Part2MaxLength)) + 14);

                        String fromBinString = "";
                        String toBinString = "";

                        for (int i = 0; i < from.length(); i++)
                        {
                            int ch = from.charAt(i);

                            // Allowed is printable ASCII 33-122 except '#' (35) and '$' (36),
                            // otherwise 8234. Each character becomes 7 bits with leading zeros, so
                            // '1' (49) is 0110001.
                            if (ch < 33 || ch > 122 || ch == 35 || ch == 36)
                            {
                                Logger.WriteToLogFile(_logfile, "Error code = 0x202A");
                                throw new ConfiguratorException("'" + (char) ch + "' " + _commandSet.GetErrorMessage(8234));
                            }

                            fromBinString += Utility.PadLeft(Integer.toBinaryString(ch), 7, '0');
                        }

                        if (from != to)
                        {
                            for (int i = 0; i < to.length(); i++)
                            {
                                int ch = to.charAt(i);

                                if (ch < 33 || ch > 122 || ch == 35 || ch == 36)
                                {
                                    Logger.WriteToLogFile(_logfile, "Error code = 0x202A");
                                    throw new ConfiguratorException("'" + (char) ch + "' " + _commandSet.GetErrorMessage(8234));
                                }

                                toBinString += Utility.PadLeft(Integer.toBinaryString(ch), 7, '0');
                            }

                            BigInteger fromVal = new BigInteger(Utility.PadRight(fromBinString, toBinString.length(), '0'), 2);
                            BigInteger toVal = new BigInteger(Utility.PadRight(toBinString, fromBinString.length(), '0'), 2);

                            if (fromVal.compareTo(toVal) > 0)
                            {
                                String temp = fromBinString;
                                fromBinString = toBinString;
                                toBinString = temp;
                            }
                        }
                        else
                            toBinString = fromBinString;

                        // A1 is 14 bits, rounded to 16, padded to 1000001011000100 and written as
                        // "82C4".
                        bitLength = Utility.NearestMultiplesOf8(Math.max(fromBinString.length(), toBinString.length()));

                        fromBinString = Utility.PadRight(fromBinString, bitLength, '0');
                        toBinString = Utility.PadRight(toBinString, bitLength, '0');

                        pattern1 = String.format("%X", new BigInteger(fromBinString, 2));
                        pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(fromBinString.length()) / 4, '0');
                        if (from != to)
                        {
                            pattern2 = String.format("%X", new BigInteger(toBinString, 2));
                            pattern2 = Utility.PadLeft(pattern2, Utility.NearestMultiplesOf8(toBinString.length()) / 4, '0');
                        }
                    }
                    else if (filter.Encoding == 53)
                    {
                        // Header 53 partition 2 is numeric with no table. new BigInteger(String)
                        // throws NumberFormatException, not ConfiguratorException, on text that is
                        // not a decimal number.
                        BigInteger intFrom = new BigInteger(from);
                        BigInteger intTo = new BigInteger(to);

                        if (intFrom.equals(intTo))
                        {
                            String binString = intFrom.toString(2);
                            if (binString.length() % 8 != 0)
                                intFrom = intFrom.shiftLeft(Utility.NearestMultiplesOf8(binString.length()) - binString.length());

                            // The start is 24 + 36 - length, that is 60 minus the value's bit
                            // length, so the value's last bit lands on bit 60. Value 5 is 101, 3
                            // bits, so it starts at 57, shifts left 5 to 160 and is written "a0".
                            startBit = ((0x18 - binString.length()) + 0x24);

                            bitLength = binString.length();

                            pattern1 = intFrom.toString(16);
                            pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(bitLength) / 4, '0');
                        }
                        else
                        {
                            // BigInteger.compareTo returns 1 when the left side is greater, so a
                            // reversed range is swapped by parsing the two strings again.
                            if (intFrom.compareTo(intTo) == 1)
                            {
                                intFrom = new BigInteger(to);
                                intTo = new BigInteger(from);
                            }
                            String fromBinString = intFrom.toString(2);
                            String toBinString = intTo.toString(2);
                            // Both ends use the longer end's bit length. For 5 to 20 that is 3 and
                            // 5 bits, so length 5: both shift left 3 to "28" and "a0", and the
                            // start bit is 55.
                            bitLength = Math.max(fromBinString.length(), toBinString.length());
                            if (bitLength % 8 != 0)
                            {
                                intFrom = intFrom.shiftLeft(Utility.NearestMultiplesOf8(bitLength) - bitLength);
                                intTo = intTo.shiftLeft(Utility.NearestMultiplesOf8(bitLength) - bitLength);
                            }

                            startBit = ((0x18 - bitLength) + 0x24);
                            pattern1 = intFrom.toString(16);
                            pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(bitLength) / 4, '0');
                            pattern2 = intTo.toString(16);
                            pattern2 = Utility.PadLeft(pattern2, Utility.NearestMultiplesOf8(bitLength) / 4, '0');
                        }
                    }
                    else
                    {
                        // For table headers the declared digit count (Part2MaxLength) must be in
                        // the table's range, and neither end may have more digits than it.
                        if (filter.Part2MaxLength < epc.Part2MinLength() || filter.Part2MaxLength > epc.Part2MaxLength())
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x2022");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8226));
                        }

                        // Ends longer than the declared count are refused with 8227; shorter ends
                        // are fine because the field width comes from the declared count.
                        if (from.length() > filter.Part2MaxLength || to.length() > filter.Part2MaxLength)
                        {
                            Logger.WriteToLogFile(_logfile, "Error code = 0x2023");
                            throw new ConfiguratorException(_commandSet.GetErrorMessage(8227));
                        }

                        Long fromVal = Long.parseLong(from);
                        Long toVal = Long.parseLong(to);
                        // numBits is the partition 2 width looked up by the declared digit count,
                        // not by the lengths of the ends.
                        int numBits = epc.GetPart2BitsFromDigits(filter.Part2MaxLength);

                        // Same placement as header 56: the field ends at the table total, offset
                        // by 14.
                        startBit = ((epc.PartTotalBits() - numBits) + 14);

                        if (fromVal.equals(toVal))
                        {
                            String binString1 = Long.toBinaryString(fromVal);
                        }
                        else
                        {
                            // Swaps the two ends using their sum, so fromVal ends up as the lower one
                            // without a temporary.
                            if (fromVal > toVal)
                            {
                                fromVal = fromVal + toVal;
                                toVal = fromVal - toVal;
                                fromVal = fromVal - toVal;
                            }

                            // Only the upper end is written as pattern2; equal ends leave it empty
                            // and the block gets Enable 1.
                            if (((numBits % 8)) != 0)
                                toVal = toVal << Utility.NearestMultiplesOf8(numBits) - numBits;

                            pattern2 = Long.toHexString(toVal);
                            pattern2 = Utility.PadLeft(pattern2, Utility.NearestMultiplesOf8(numBits) / 4, '0');
                        }

                        // With a 20-bit field, values shift left by 4 and print as 6 hex digits,
                        // so 42 becomes "0002a0".
                        if ((numBits % 8) != 0)
                            fromVal = fromVal << Utility.NearestMultiplesOf8(numBits) - numBits;

                        pattern1 = Long.toHexString(fromVal);

                        bitLength = numBits;

                        pattern1 = Utility.PadLeft(pattern1, Utility.NearestMultiplesOf8(numBits) / 4, '0');
                    }
                }
                // pattern1Empty and pattern2Empty record which patterns are empty. An empty pattern1 with a set
                // pattern2 is rejected with 8228, and two empty patterns write Enable 0.
                boolean pattern1Empty = false;
                boolean pattern2Empty = false;

                if (pattern1 == null || pattern1.length() == 0)
                    pattern1Empty = true;

                if (pattern2 == null || pattern2.length() == 0)
                    pattern2Empty = true;

                // Both blocks are sent on every enabled call, so the one FilterType did not choose
                // goes out as a fresh RfidEpcFilter and replaces what the reader held for that
                // list.
                RfidEpcFilter includeFilter = new RfidEpcFilter();
                RfidEpcFilter excludeFilter = new RfidEpcFilter();


                if (filter.FilterType == EPCFilterType.IncludePattern)
                {
                    // pattern2 on its own is refused with 8228; an empty pattern1 together with an
                    // empty pattern2 writes Enable 0.
                    if (pattern1Empty && pattern2Empty)
                        includeFilter.Enable = 0;
                    else if (pattern1Empty && !pattern2Empty)
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8228));
                    else if (!pattern1Empty && pattern2Empty)
                    {
                        includeFilter.EPCPattern1 = pattern1;
                        includeFilter.Enable = 1;
                    }
                    else if (!pattern1Empty && !pattern2Empty)
                    {
                        includeFilter.EPCPattern1 = pattern1;
                        includeFilter.EPCPattern2 = pattern2;
                        includeFilter.Enable = 2;
                    }

                    includeFilter.Scheme = (byte) header;
                    // Start bit and length are split into high and low bytes, the inverse of
                    // GetEPCFilter's (MSB << 8) + LSB: start 50 gives 0 and 0x32.
                    includeFilter.Startbit_MSB = (byte) (startBit >> 8);
                    includeFilter.Startbit_LSB = (byte) (startBit & 0xFF);
                    includeFilter.PatternLength_MSB = (byte) (bitLength >> 8);
                    includeFilter.PatternLength_LSB = (byte) (bitLength & 0xFF);
                }
                else if (filter.FilterType == EPCFilterType.ExcludePattern)
                {
                    if (pattern1Empty && pattern2Empty)
                        excludeFilter.Enable = 0;
                    else if (pattern1Empty && !pattern2Empty)
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8228));
                    else if (!pattern1Empty && pattern2Empty)
                    {
                        excludeFilter.EPCPattern1 = pattern1;
                        excludeFilter.Enable = 1;
                    }
                    else if (!pattern1Empty && !pattern2Empty)
                    {
                        excludeFilter.EPCPattern1 = pattern1;
                        excludeFilter.EPCPattern2 = pattern2;
                        excludeFilter.Enable = 2;
                    }

                    excludeFilter.Scheme = (byte) header;
                    excludeFilter.Startbit_MSB = (byte) (startBit >> 8);
                    excludeFilter.Startbit_LSB = (byte) (startBit & 0xFF);
                    excludeFilter.PatternLength_MSB = (byte) (bitLength >> 8);
                    excludeFilter.PatternLength_LSB = (byte) (bitLength & 0xFF);
                }

                // The include block is written before the exclude block; if the include write
                // fails, the exclude block is not sent.
                _commandSet.SetSelectedEPC(includeFilter);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetSelectedEPC] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

                _commandSet.SetEliminatedEPC(excludeFilter);

                ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetEliminatedEPC] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
            else
            {
                // Disabling sends two new blocks with nothing set by this code, so both lists take
                // the values of a freshly built RfidEpcFilter.
                RfidEpcFilter includeFilter = new RfidEpcFilter();
                RfidEpcFilter excludeFilter = new RfidEpcFilter();

                _commandSet.SetSelectedEPC(includeFilter);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetSelectedEPC] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

                _commandSet.SetEliminatedEPC(excludeFilter);

                ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetEliminatedEPC] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

	public int GetRFIDPowerLevel() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Reads the same setting SetRFIDPowerLevel writes with its 0-19 range.
            int level = _commandSet.GetScanSetting(RFIDScanSetting.RFIDPowerLevel);

            int ErrorCode = _commandSet.GetLastError();

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return level;
        }
    }

    public void SetRFIDPowerLevel(int level) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Allowed levels are 0-19, refused otherwise with 8203 (0x200B) before anything is
            // sent.
            if (level < 0 || level > 19)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x200B");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8203));
            }

            _commandSet.SetScanSetting(RFIDScanSetting.RFIDPowerLevel, level);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetScanSetting] RFIDPowerLevel Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    public void SetRFIDMode(RFIDMode mode) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The mode enum is passed on without a local check.
            _commandSet.SetRFIDMode(mode);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetRFIDMode] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    public RFIDMode GetRFIDMode() throws ConfiguratorException
    {
        synchronized (this)
        {
            // The command set returns the enum directly; the error check comes before it is handed
            // out.
            RFIDMode mode = _commandSet.GetRFIDMode();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetRFIDMode] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return mode;
        }
    }

	public RFIDMemoryBank GetSelectedMemoryBank() throws ConfiguratorException
	{
		synchronized(this)
		{
			RfidAccessParameter accessParameter = new RfidAccessParameter();
			_commandSet.GetAccessParameter(accessParameter);

			int ErrorCode = _commandSet.GetLastError();

			Logger.WriteToLogFile(_logfile, String.format("[GetAccessParameter] Error code = %x", ErrorCode));

			if (ErrorCode != 0)
				throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

			// The bank is one field of the access-parameter block; RFIDMemoryBank.valueOf maps the
			// raw byte back to the enum.
			return RFIDMemoryBank.valueOf(accessParameter.Bank);
		}
	}

	public void SelectMemoryBank(RFIDMemoryBank bank) throws ConfiguratorException
	{
		synchronized(this)
		{
			RfidAccessParameter accessParameter = new RfidAccessParameter();
			_commandSet.GetAccessParameter(accessParameter);

			int ErrorCode = _commandSet.GetLastError();

			Logger.WriteToLogFile(_logfile, String.format("[GetAccessParameter] Error code = %x", ErrorCode));

			if (ErrorCode != 0)
				throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

			// This is a read-modify-write of the access-parameter block, so only Bank changes and
			// its other fields go back as read.
			accessParameter.Bank = (byte)bank.getValue();
			_commandSet.SetAccessParameter(accessParameter);

			ErrorCode = _commandSet.GetLastError();

			Logger.WriteToLogFile(_logfile, String.format("[SetAccessParameter] Error code = %x", ErrorCode));

			if (ErrorCode != 0)
				throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
		}
	}

    /// <summary>
    /// Returns the reader's current Q value setting.
    /// </summary>
    /// <returns>The reader's current Q value.</returns>
    public int GetQValue() throws ConfiguratorException
    {
        synchronized (this)
        {
            int qValue = _commandSet.GetQValue();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetQValue] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return qValue;
        }
    }

    /// <summary>
    /// Sets the reader's Q value.
    /// </summary>
    /// <param name="Q">The Q value to be set, in the range 0-15.</param>
    public void SetQValue(int Q) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Q must be 0-15, refused otherwise with 8214 (0x2016) before anything is sent.
            if (Q < 0 || Q > 15)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2016");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8214));
            }

            _commandSet.SetQValue(Q);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetQValue] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    //#endregion

    //#region Output settings

    public OutputDataFormat GetOutputDataFormat() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Returned as the command set builds it.
            OutputDataFormat dataFormat = _commandSet.GetOutputDataFormat();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetOutputDataFormat] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return dataFormat;
        }
    }

    public void SetOutputDataFormat(OutputDataFormat dataFormat) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The format object is passed on without local checks.
            _commandSet.SetOutputDataFormat(dataFormat);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetOutputDataFormat] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceCounterOptions"/> instance containing the reader's event data counter reset options.
    /// </summary>
    /// <returns></returns>
    public DeviceCounterOptions GetCounterResetOptions() throws ConfiguratorException
    {
        synchronized (this)
        {
            OutputCounterSetting counterSetting = new OutputCounterSetting();

            _commandSet.GetCounterSetting(counterSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetCounterSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            DeviceCounterOptions option = new DeviceCounterOptions();

            // Event is a 3-bit mask: 1 means reset by command, 2 reset at power on, 4 reset on
            // Bluetooth reconnection. The eight cases spell out each combination, so 6 is power on
            // plus reconnection. A value above 7 matches no case and returns the options as new
            // DeviceCounterOptions() left them.
            switch (counterSetting.Event)
            {
                case 0:
                    {
                        option.ResetByCommand = false;
                        option.ResetByPowerOn = false;
                        option.ResetByBTreconnected = false;
                        break;
                    }
                case 1:
                    {
                        option.ResetByCommand = true;
                        option.ResetByPowerOn = false;
                        option.ResetByBTreconnected = false;
                        break;
                    }
                case 2:
                    {
                        option.ResetByCommand = false;
                        option.ResetByPowerOn = true;
                        option.ResetByBTreconnected = false;
                        break;
                    }
                case 3:
                    {
                        option.ResetByCommand = true;
                        option.ResetByPowerOn = true;
                        option.ResetByBTreconnected = false;
                        break;
                    }
                case 4:
                    {
                        option.ResetByCommand = false;
                        option.ResetByPowerOn = false;
                        option.ResetByBTreconnected = true;
                        break;
                    }
                case 5:
                    {
                        option.ResetByCommand = true;
                        option.ResetByPowerOn = false;
                        option.ResetByBTreconnected = true;
                        break;
                    }
                case 6:
                    {
                        option.ResetByCommand = false;
                        option.ResetByPowerOn = true;
                        option.ResetByBTreconnected = true;
                        break;
                    }
                case 7:
                    {
                        option.ResetByCommand = true;
                        option.ResetByPowerOn = true;
                        option.ResetByBTreconnected = true;
                        break;
                    }

            }

            return option;
        }
    }

    /// <summary>
    /// Sets the reader's event data counter reset options.
    /// </summary>
    /// <param name="option">A <see cref="DeviceCounterOptions"/> instance containing the counter reset options.</param>
    public void SetCounterResetOptions(DeviceCounterOptions option) throws ConfiguratorException
    {
        synchronized (this)
        {
            OutputCounterSetting counterSetting = new OutputCounterSetting();

            _commandSet.GetCounterSetting(counterSetting);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetCounterSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Builds the same mask: command only gives 1, and all three give 1 + 2 + 4 = 7. The
            // block was read first so Pad (see SetCounterFormat) is written back unchanged.
            if (!option.ResetByCommand)
                counterSetting.Event = 0;
            else
                counterSetting.Event = 1;

            // Power on adds bit value 2 and reconnection adds 4, so command plus reconnection is 1
            // + 4 = 5.
            if (option.ResetByPowerOn)
                counterSetting.Event += 2;

            if (option.ResetByBTreconnected)
                counterSetting.Event += 4;

            _commandSet.SetCounterSetting(counterSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetCounterSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Resets the data counter to the initial position.
    /// </summary>
    public void ResetDataCounter() throws ConfiguratorException
    {
        synchronized (this)
        {
            // A single immediate command; the counter options above only decide which events reset
            // the counter on their own.
            _commandSet.ResetDataCounter();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[ResetDataCounter] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }

    }

    /// <summary>
    /// Returns the reader's event data sequence configuration settings.
    /// </summary>
    /// <returns>A <see cref="DeviceDataSequence"/> instance containing the event data sequence settings.</returns>
    public DeviceDataSequence GetOutputDataSequence() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Returned as the command set builds it.
            DeviceDataSequence sequence = _commandSet.GetOutputDataSequence();

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetOutputDataSequence] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return sequence;
        }
    }

    /// <summary>
    /// Sets the reader's event data sequence configuration settings to the values contained in a <see cref="DeviceDataSequence"/> object.
    /// </summary>
    /// <param name="section">The reader's event data sequence configuration settings.</param>
    public void SetOutputDataSequence(DeviceDataSequence section) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The sequence object is passed on without local checks.
            _commandSet.SetOutputDataSequence(section);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetOutputDataSequence] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns an array containing all of the reader's key action string values.
    /// </summary>
    /// <returns></returns>
    public KeyActionString[] GetKeyActionString() throws ConfiguratorException
    {
        synchronized (this)
        {
            // Six reads, one per slot 1-6; index i of the returned array holds device slot i+1. An
            // error part way through throws, so no partial array is returned.
            KeyActionString[] keyActStr = new KeyActionString[MaxOutputString];

            for (int i = 0; i < MaxOutputString; i++)
            {
                // The device numbers its slots from 1, hence i + 1.
                keyActStr[i] = _commandSet.GetKeyActionString(i + 1);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[GetKeyActionString] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }

            return keyActStr;
        }
    }

    /// <summary>
    /// Returns the specified reader key action string.
    /// </summary>
    /// <param name="index">A key action string index in the range 0-5.</param>
    /// <returns>The reader key action string at the given index.</returns>
    public KeyActionString GetKeyActionString(int index) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Index 0-5 is checked locally (8215, logged as 0x2017), then shifted by one to the
            // device's 1-6 numbering.
            if (index < 0 || index > 5)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2017");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8215));
            }

            // Same index shift as the array form, so GetKeyActionString(0) equals element 0 of
            // GetKeyActionString().
            KeyActionString keyActionString = _commandSet.GetKeyActionString(index + 1);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetKeyActionString] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return keyActionString;
        }
    }

    /// <summary>
    /// Sets the reader's key action string values to those in the supplied array.
    /// </summary>
    /// <param name="keyActStr">An array of reader key action settings.</param>
    public void SetKeyActionString(KeyActionString[] keyActStr) throws ConfiguratorException
    {
        synchronized (this)
        {
            for (int i = 0; i < MaxOutputString; i++)
            {
                // The array must hold at least six non-null entries with non-null text. Each entry
                // is checked (at most 10 characters, otherwise 8213) just before its own write, so
                // a text that is too long in slot 4 leaves slots 1-3 already changed.
                if (keyActStr[i].text.length() > 10)
                {
                    Logger.WriteToLogFile(_logfile, "Error code = 0x2015");
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8213));
                }

                _commandSet.SetKeyActionString(i + 1, keyActStr[i]);

                int ErrorCode = _commandSet.GetLastError();

                Logger.WriteToLogFile(_logfile, String.format("[SetKeyActionString] Error code = %x", ErrorCode));

                if (ErrorCode != 0)
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /// <summary>
    /// Sets a specific key action string to the supplied value.
    /// </summary>
    /// <param name="index">A key action string index in the range 0-5.</param>
    /// <param name="keyActStr">The reader key action setting.</param>
    public void SetKeyActionString(int index, KeyActionString keyActStr) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The length check runs before the index check, so an entry with both a text that is
            // too long and a bad index reports 8213 rather than 8215.
            if (keyActStr.text.length() > 10)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2015");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8213));
            }

            if (index < 0 || index > 5)
            {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2017");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8215));
            }

            _commandSet.SetKeyActionString(index + 1, keyActStr);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetKeyActionString] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceCounterFormat"/> instance containing the reader's event data counter output format.
    /// </summary>
    /// <returns></returns>
    public DeviceCounterFormat GetCounterFormat() throws ConfiguratorException
    {
        synchronized (this)
        {
            DeviceCounterFormat format = new DeviceCounterFormat();

            // The prefix and suffix come from two separate prefix/suffix reads. The padding
            // character comes from the Pad byte of the counter-setting block, which
            // SetCounterResetOptions also edits.
            format.Prefix = _commandSet.GetPrefixSuffixByteArray(PrefixSuffixType.Prefix_DataCounter);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPrefixSuffixByteArray] Prefix_DataCounter Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            format.Suffix = _commandSet.GetPrefixSuffixByteArray(PrefixSuffixType.Suffix_DataCounter);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPrefixSuffixByteArray] Suffix_DataCounter Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            OutputCounterSetting counterSetting = new OutputCounterSetting();

            _commandSet.GetCounterSetting(counterSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetCounterSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // The Pad byte is cast straight to char.
            format.LeftPaddingChar = (char)counterSetting.Pad;

            return format;
        }
    }

    /// <summary>
    /// Sets the reader's event data counter output format.
    /// </summary>
    /// <param name="format">A <see cref="DeviceCounterFormat"/> instance.</param>
    public void SetCounterFormat(DeviceCounterFormat format) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Prefix is written first, then suffix, then the Pad byte; a failure stops the
            // sequence and earlier writes stay applied.
            _commandSet.SetPrefixSuffixByteArray(PrefixSuffixType.Prefix_DataCounter, format.Prefix);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPrefixSuffixByteArray] Prefix_DataCounter Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw  new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            _commandSet.SetPrefixSuffixByteArray(PrefixSuffixType.Suffix_DataCounter, format.Suffix);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPrefixSuffixByteArray] Suffix_DataCounter Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw  new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            OutputCounterSetting counterSetting = new OutputCounterSetting();

            _commandSet.GetCounterSetting(counterSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetCounterSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw  new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // (byte) keeps only the low 8 bits of the char, so only characters up to 255 keep
            // their value. The counter block is read first so its Event mask survives.
            counterSetting.Pad = (byte)format.LeftPaddingChar;

            _commandSet.SetCounterSetting(counterSetting);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetCounterSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw  new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceTimestampFormat"/> instance containing the reader's timestamp output format.
    /// </summary>
    /// <returns></returns>
    public DeviceTimestampFormat GetTimestampFormat() throws ConfiguratorException
    {
        synchronized (this)
        {
            DeviceTimestampFormat format = new DeviceTimestampFormat();

            // This follows the same three-part pattern as the counter format, except that Arrange
            // comes from the timestamp setting instead of a padding byte.
            format.Prefix = _commandSet.GetPrefixSuffixByteArray(PrefixSuffixType.Prefix_Timestamp);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPrefixSuffixByteArray] Prefix_Timestamp Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            format.Suffix = _commandSet.GetPrefixSuffixByteArray(PrefixSuffixType.Suffix_Timestamp);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPrefixSuffixByteArray] Suffix_Timestamp Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Arrange is read last, after both byte arrays succeeded.
            format.Arrange = _commandSet.GetTimestampSetting();

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetTimestampSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return format;
        }
    }

    /// <summary>
    /// Sets the reader's timestamp output format.
    /// </summary>
    /// <param name="format">A <see cref="DeviceTimestampFormat"/> instance.</param>
    public void SetTimestampFormat(DeviceTimestampFormat format) throws ConfiguratorException
    {
        synchronized (this)
        {
            // The setter writes prefix, suffix, then Arrange, and stops at the first failure with
            // the earlier parts already applied.
            _commandSet.SetPrefixSuffixByteArray(PrefixSuffixType.Prefix_Timestamp, format.Prefix);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPrefixSuffixByteArray] Prefix_Timestamp Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            _commandSet.SetPrefixSuffixByteArray(PrefixSuffixType.Suffix_Timestamp, format.Suffix);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPrefixSuffixByteArray] Suffix_Timestamp Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Arrange goes through its own command and is not combined with the prefix or suffix
            // writes.
            _commandSet.SetTimestampSetting(format.Arrange);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetTimestampSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    /// <summary>
    /// Returns a <see cref="DeviceRFIDDataFormat"/> instance containing the reader's RFID data output format.
    /// </summary>
    /// <returns></returns>
    public DeviceRFIDDataFormat GetRFIDDataFormat() throws ConfiguratorException
    {
        synchronized (this)
        {
            DeviceRFIDDataFormat format = new DeviceRFIDDataFormat();

            // Same three-part pattern as the timestamp format, using the RFID data prefix and
            // suffix and the data setting for Arrange.
            format.Prefix = _commandSet.GetPrefixSuffixByteArray(PrefixSuffixType.Prefix_RFIDData);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPrefixSuffixByteArray] Prefix_RFIDData Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            format.Suffix = _commandSet.GetPrefixSuffixByteArray(PrefixSuffixType.Suffix_RFIDData);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetPrefixSuffixByteArray] Suffix_RFIDData Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Arrange here comes from GetDataSetting, which is separate from the timestamp's
            // GetTimestampSetting.
            format.Arrange = _commandSet.GetDataSetting();

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[GetDataSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            return format;
        }
    }

    /// <summary>
    /// Sets the reader's RFID data output format.
    /// </summary>
    /// <param name="format">A <see cref="DeviceRFIDDataFormat"/> instance.</param>
    public void SetRFIDDataFormat(DeviceRFIDDataFormat format) throws ConfiguratorException
    {
        synchronized (this)
        {
            // Written in the same order as the other format setters: prefix, suffix, then the data
            // setting.
            _commandSet.SetPrefixSuffixByteArray(PrefixSuffixType.Prefix_RFIDData, format.Prefix);

            int ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPrefixSuffixByteArray] Prefix_RFIDData Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            _commandSet.SetPrefixSuffixByteArray(PrefixSuffixType.Suffix_RFIDData, format.Suffix);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetPrefixSuffixByteArray] Suffix_RFIDData Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));

            // Reached only after both byte arrays were accepted.
            _commandSet.SetDataSetting(format.Arrange);

            ErrorCode = _commandSet.GetLastError();

            Logger.WriteToLogFile(_logfile, String.format("[SetDataSetting] Error code = %x", ErrorCode));

            if (ErrorCode != 0)
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
        }
    }

    //#endregion

    private class EPC
    {
        /**
         * The header value, equal to this entry's EPCBase key; SetEPCFilter writes it as the
         * Scheme byte.
         */
        private int encoding;
        /**
         * The largest filter value; its binary length gives the filter field width. The -1 for
         * header 53 is not used, because header 53 refuses filter values before this is read.
         */
        private int filterMaxValue;
        /**
         * The bit where partition 1 starts: 14 for the table headers and 59, 12 for 47 and 8 for
         * 53.
         */
        private int part1StartBit;
        /**
         * Null for headers 53, 47 and 59. The digit and bit lookups below index it without a null
         * check, so they need a header that has a table.
         */
        private EPCCoding.PartitionInfo[] partitionTable;

        public EPC(int encoding, int filterMaxValue, EPCCoding.PartitionInfo[] partitionTable, int part1StartBit)
        {
            this.encoding = encoding;
            this.filterMaxValue = filterMaxValue;
            this.partitionTable = partitionTable;
            this.part1StartBit = part1StartBit;
        }

        /**
         * The getters below only read the fields set by the constructor; an entry never changes
         * after the constructor fills EPCBase.
         */
        public int Encoding()
        {
            return this.encoding;
        }

        public int FilterMaxValue()
        {
            return this.filterMaxValue;
        }

        public int Part1StartBit()
        {
            return this.part1StartBit;
        }

        /**
         * The smallest partition 2 digit count, taken from entry 0; -1 without a table.
         */
        public int Part2MinLength()
        {
            if (partitionTable != null)
                return partitionTable[0].Part2Digits ();
            else
                return -1;
        }

        /**
         * The largest partition 2 digit count, taken from entry 6. This assumes the table has at
         * least seven entries, with partition 2 growing from first to last. Returns -1 without a
         * table.
         */
        public int Part2MaxLength()
        {
            if (partitionTable != null)
                return partitionTable[6].Part2Digits ();
            else
                return -1;
        }

        /**
         * The total of partition 1 and partition 2 bits, taken from entry 0; 0 without a table.
         * The start-bit formulas in SetEPCFilter and GetEPCFilter assume every entry has this same
         * total.
         */
        public int PartTotalBits()
        {
            if (partitionTable != null)
                return partitionTable [0].Part1Bits () + partitionTable [0].Part2Bits ();
            else
                return 0;
        }

        /**
         * Linear search that returns the partition 1 bits of the first entry with a matching digit
         * count, or 0 when none matches. A 0 width then flows into the shift and pad arithmetic as
         * a zero-length field.
         */
        public int GetPart1BitsFromDigits(int digits)
        {
            EPCCoding.PartitionInfo entry;
            for (int index = 0; index < partitionTable.length; index++)
            {
                entry = partitionTable[index];

                if (entry.Part1Digits () == digits)
                    return entry.Part1Bits ();
            }
            return 0;
        }

        /**
         * Same search on the partition 2 columns. SetEPCFilter uses it to turn a declared digit
         * count into the field width and start bit.
         */
        public int GetPart2BitsFromDigits(int digits)
        {
            EPCCoding.PartitionInfo entry;
            for (int index = 0; index < partitionTable.length; index++)
            {
                entry = partitionTable[index];

                if (entry.Part2Digits () == digits)
                    return entry.Part2Bits ();
            }
            return 0;
        }

        /**
         * The reverse lookup from bits to digits. GetEPCFilter uses it to restore leading zeros on
         * partition 1 values, and for header 56 to work out Part2MaxLength from the start bit.
         */
        public int GetPart1DigitsFromBits(int bits)
        {
            EPCCoding.PartitionInfo entry;
            for (int index = 0; index < partitionTable.length; index++)
            {
                entry = partitionTable[index];

                if (bits == entry.Part1Bits ())
                    return entry.Part1Digits ();
            }
            return 0;
        }

        /**
         * The reverse lookup for partition 2. GetEPCFilter passes the stored bit length, which for
         * table headers is the partition 2 width SetEPCFilter recorded.
         */
        public int GetPart2DigitsFromBits(int bits)
        {
            EPCCoding.PartitionInfo entry;
            for (int index = 0; index < partitionTable.length; index++)
            {
                entry = partitionTable[index];

                if (bits == entry.Part2Bits())
                    return entry.Part2Digits ();
            }
            return 0;
        }
    }
}
