package eltalia.rfid.device1800.config;

/**
 * Validates tag-operation arguments, packs them into request objects and sends them through the
 * packet command set. Every tag operation runs its command sequence while holding the instance
 * lock, so two operations of this class never interleave their commands on the shared connector.
 */
public class TagOperator {
    private Connector _connector;
    private InventoryType _inventory;
    private PacketCommandSet _commandSet;

    private String _logfile = null;


    /**
     * Only a connector that is already connected is accepted. The command set is built first, so
     * that a refused connector gets its message.
     */
    public TagOperator(Connector connector) throws ConfiguratorException {
        _commandSet = new PacketCommandSet(connector);
        if (connector == null) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x201A");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8218)); // 0x201A: Connector is null
        }

        if (!connector.IsConnected()) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x201B");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8219)); // 0x201B: Connector is not connected
        }

        _connector = connector;
    }

    /**
     * The path is passed on to the command set as well, so that its entries and this class's
     * entries go to the same log.
     */
    public void SetLogPath(String path) {
        _logfile = path;
        _commandSet.SetLogPath(_logfile);
    }

    /**
     * Peform Massive Tag Read operation.
     *
     * @param password
     *            4 byte array Password.
     * @param bank
     *            RFIDMemoryBank
     * @param start
     *            Start position of data (in word).
     * @param length
     *            Length of data (in word).
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public void RFIDReadTagMassive(byte[] password, RFIDMemoryBank bank, int start, int length) throws ConfiguratorException {
        // The lock covers each command together with its GetLastError read. That way no other
        // operation of this class can send a command in between, and the code that is read belongs
        // to the command just sent.
        synchronized (this) {
            RfidAccessParameter accessParameter = new RfidAccessParameter();

            // The password is normalised to exactly four bytes. Null becomes four zero bytes, a
            // shorter array is zero-padded on the right, and anything over four bytes throws
            // before any command is sent.
            accessParameter.Possword = CheckPasswordParameter(password);
            accessParameter.Bank = (byte) bank.getValue();
            // Start and length are each sent as two bytes, high byte first. For example, start 291
            // (0x0123) becomes {0x01, 0x23}. Only the low 16 bits survive, so 65536 is sent as
            // {0x00, 0x00}.
            accessParameter.StartAddress[0] = (byte) (start >> 8);
            accessParameter.StartAddress[1] = (byte) (start & 0x00FF);
            accessParameter.DataLength[0] = (byte) (length >> 8);
            accessParameter.DataLength[1] = (byte) (length & 0x00FF);

            // The access parameters go out first. The mode switch that starts the read is sent
            // only if the device accepted them.
            _commandSet.SetAccessParameter(accessParameter);
            int ErrorCode = _commandSet.GetLastError();
            Logger.WriteToLogFile(_logfile, String.format("[SetAccessParameter] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }

            _commandSet.SetRFIDMode(RFIDMode.ReadTag);
            ErrorCode = _commandSet.GetLastError();
            Logger.WriteToLogFile(_logfile, String.format("[SetRFIDMode] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Peform Massive Tag Write operation.
     *
     * @param password
     *            4 byte array Password.
     * @param bank
     *            RFIDMemoryBank
     * @param data
     *            Data to write.
     * @param start
     *            Start position of data (in word).
     * @param length
     *            Length of data (in word).
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public void RFIDWriteTagMassive(byte[] password, RFIDMemoryBank bank, byte[] data, int start, int length) throws ConfiguratorException {
        synchronized (this) {
            // The data checks run first, so data must be 2 to 64 bytes long with an even length
            // before any bank rule is applied.
            CheckDataParameter(data);

            // These EPC-bank rules apply to the word offset. Words 0 and 1 are refused. Starting
            // at word 2 means the first data word overwrites the PC word, so it must not be zero.
            // Starting at word 3 is always refused.
            if (bank == RFIDMemoryBank.EPC) {
                if (start < 2) {
                    Logger.WriteToLogFile(_logfile, "Error code = 0x200D");
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8205)); // 0x200D: EPC of tag cannot be CRC and PC
                }

                if (start == 2) { // Special Case: always pass (PC + EPC).
                    if (data.length < 2) {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x200E");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                    }

                    // When start is 2, data[0..1] is the PC word. A PC of 0x0000 is refused, but a
                    // single non-zero byte such as {0x00, 0x30} passes.
                    if (data[0] == 0x00 && data[1] == 0x00) {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x200E");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                    }
                } else if (start == 3) { // Special Case: can not pass (EPC only).
                    Logger.WriteToLogFile(_logfile, "Error code = 0x200E");
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                }
            }

            // The length is in words. 32 words is 64 bytes, which matches the 64-byte cap on data.
            if (length > 32) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2010");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8208)); // 0x2010: Length of data is over limit
            }

            if (data == null) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x2011");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8209)); // 0x2011: Data is null
            }

            RfidAccessParameter accessParameter = new RfidAccessParameter();

            accessParameter.Possword = CheckPasswordParameter(password);
            accessParameter.Bank = (byte) bank.getValue();
            accessParameter.StartAddress[0] = (byte) (start >> 8);
            accessParameter.StartAddress[1] = (byte) (start & 0x00FF);
            accessParameter.DataLength[0] = (byte) (length >> 8);
            accessParameter.DataLength[1] = (byte) (length & 0x00FF);

            _commandSet.SetAccessParameter(accessParameter);
            int ErrorCode = _commandSet.GetLastError();
            Logger.WriteToLogFile(_logfile, String.format("[SetAccessParameter] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }

            // The order is access parameters, then write parameters, then the mode. The write mode
            // is entered only after both parameter sets were accepted, and any rejection stops the
            // sequence there.
            _commandSet.SetRFIDWriteTagParams(password, bank, data, start, length);
            ErrorCode = _commandSet.GetLastError();
            Logger.WriteToLogFile(_logfile, String.format("[SetRFIDWriteTagParams] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }

            _commandSet.SetRFIDMode(RFIDMode.WriteTag);
            ErrorCode = _commandSet.GetLastError();
            Logger.WriteToLogFile(_logfile, String.format("[SetRFIDMode] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Get the EPC of the tag from IC(Hardware) that was recognized by reader
     *
     * @param type
     *              Inventory Type
     * @param count
     *            Inventory count (1 to 254)
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public void RFIDDirectStartInventoryRound(InventoryType type, int count) throws ConfiguratorException {
        // The range is checked before taking the lock. Count 0 is refused here because the cancel
        // path sends 0 to the same inventory commands.
        if (count > 254 || count < 1) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x200C");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8204)); // 0x200C: count is over limit
        }

        synchronized (this) {
            int ErrorCode = 0;
            // The type is remembered so that the cancel call can send its stop to the same kind of
            // inventory.
            _inventory = type;
            // For any other type, no command is sent, ErrorCode stays 0 and the call returns
            // normally.
            if (type == InventoryType.EPC) {
                ErrorCode = _commandSet.Inventory(count);
            } else if (type == InventoryType.EPC_AND_TID) {
                ErrorCode = _commandSet.InventoryBoth(count);
            }

            Logger.WriteToLogFile(_logfile, String.format("[Inventory] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Cancel Inventory Tag.
     *
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public void RFIDDirectCancelInventoryRound() throws ConfiguratorException {
        synchronized (this) {
            int ErrorCode = 0;
            // If no round was started, or it was started with another type, nothing is sent and
            // the call returns without error. A count of 0 is what turns the started command into
            // a cancel.
            if (_inventory == InventoryType.EPC) {
                ErrorCode = _commandSet.Inventory(0);
            } else if (_inventory == InventoryType.EPC_AND_TID) {
                ErrorCode = _commandSet.InventoryBoth(0);
            }

            Logger.WriteToLogFile(_logfile, String.format("[Inventory] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Peform Tag Read operation
     *
     * @param password
     *            4 byte array Password.
     * @param epc
     *            Byte array EPC to locate the tag
     * @param bank
     *            RFIDMemoryBank
     * @param start
     *            Start position of data (in word).
     * @param length
     *            Length of data (in word).
     * @param retry
     *            Retry times
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public void RFIDDirectReadTagByEPC(byte[] password, byte[] epc, RFIDMemoryBank bank, int start, int length, int retry) throws ConfiguratorException {
        synchronized (this) {
            // Only null is refused for the EPC. An empty array passes and is sent as an empty
            // identification.
            CheckEPCParameter(epc);

            // Only retry values above 9 are refused here. The value is later sent as a single
            // byte.
            if (retry > 9) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x202D");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8237)); // 0x202D: Retry of retry parameter is over limit
            }

            RfidReadTagMemory read = new RfidReadTagMemory();
            read.Password = CheckPasswordParameter(password);

            // The EPC is copied, so changes the caller makes to its array after this point do not
            // reach the request.
            read.Identification = new byte[epc.length];
            System.arraycopy(epc, 0, read.Identification, 0, epc.length);

            // The four banks map to codes 0 to 3: Reserved 0, EPC 1, TID 2, User 3.
            switch (bank) {
                case Reserved:
                    read.MemoryBank = 0;
                    break;

                case EPC:
                    read.MemoryBank = 1;
                    break;

                case TID:
                    read.MemoryBank = 2;
                    break;

                case User:
                    read.MemoryBank = 3;
                    break;
            }

            // The casts to short keep only the low 16 bits of start and length.
            read.StartingAddress = (short) start;
            read.DataLength = (short) length;
            read.Retry = (byte) retry;

            int ErrorCode = _commandSet.ReadTagByEPC(read);
            Logger.WriteToLogFile(_logfile, String.format("[ReadTagByEPC] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Peform Tag Write operation
     *
     * @param password
     *            4 byte array Password.
     * @param epc
     *            Byte array EPC to locate the tag
     * @param bank
     *            RFIDMemoryBank
     * @param start
     *            Start position of data (in word).
     * @param retry
     *            Retry times
     * @param data
     *            Data to write.
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public DeviceResponse RFIDDirectWriteTagByEPC(byte[] password, byte[] epc, RFIDMemoryBank bank, int start, int retry, byte[] data) throws ConfiguratorException {
        // Unlike the read, this returns a response for tag-level outcomes instead of throwing, so
        // callers must inspect the result.
        DeviceResponse finalDeviceResponse;

        synchronized (this) {
            CheckEPCParameter(epc);
            CheckDataParameter(data);

            if (retry > 9) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x202D");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8237)); // 0x202D: Retry of retry parameter is over limit
            }

            if (bank == RFIDMemoryBank.EPC) {
                if (start < 2) {
                    Logger.WriteToLogFile(_logfile, "Error code = 0x200D");
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8205)); // 0x200D: EPC of tag cannot be CRC and PC
                }

                if (start == 2) { // Special Case: always pass (PC + EPC).
                    if (data.length < 2) {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x200E");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                    }

                    if (data[0] == 0x00 && data[1] == 0x00) {
                        Logger.WriteToLogFile(_logfile, "Error code = 0x200E");
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                    }
                } else if (start == 3) { // Special Case: can not pass (EPC only).
                    Logger.WriteToLogFile(_logfile, "Error code = 0x200E");
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                }
            }

            RfidWriteTagMemory write = new RfidWriteTagMemory();

            write.Password = CheckPasswordParameter(password);

            write.Identification = new byte[epc.length];
            System.arraycopy(epc, 0, write.Identification, 0, epc.length);

            switch (bank) {
                case Reserved:
                    write.MemoryBank = 0;
                    break;

                case EPC:
                    write.MemoryBank = 1;
                    break;

                case TID:
                    write.MemoryBank = 2;
                    break;

                case User:
                    write.MemoryBank = 3;
                    break;
            }

            write.StartingAddress = (short) start;
            // The data is copied for the same reason as the identification. Its length, already
            // checked as even and at most 64 bytes, sets how much is written.
            write.ModifyData = new byte[data.length];
            System.arraycopy(data, 0, write.ModifyData, 0, data.length);
            write.Retry = (byte) retry;

            int ErrorCode = _commandSet.WriteTagByEPC(write);
            Logger.WriteToLogFile(_logfile, String.format("[WriteTagByEPC] Error code = %x", ErrorCode));
            // Only codes 0 to 3 and 0x1005 become a DeviceResponse. A failed write, a locked bank
            // and a tag timeout are all returned, not thrown, and every other code throws.
            switch (ErrorCode) {
                case 0: // 0x0000: Operation success
                    finalDeviceResponse = DeviceResponse.OperationSuccess;
                    break;

                case 1: // 0x0001: Tag operation finish but succeeded
                    finalDeviceResponse = DeviceResponse.OperationFinish;
                    break;

                case 2: // 0x0002: Tag operation finish but fail
                    finalDeviceResponse = DeviceResponse.OperationFail;
                    break;

                case 3: // 0x0003: Tag is lock in given bank
                    finalDeviceResponse = DeviceResponse.TagLock;
                    break;

                case PacketCommandSet.ErrorResponseTimeout: // 0x1005: "Time out" during waiting for Tag response
                    finalDeviceResponse = DeviceResponse.DeviceTimeOut;
                    break;

                default:
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }

        return finalDeviceResponse;
    }

    /**
     * Peform Tag Read operation
     *
     * @param password
     *            4 byte array Password.
     * @param tid
     *            Byte array TID to locate the tag
     * @param bank
     *            RFIDMemoryBank
     * @param start
     *            Start position of data (in word).
     * @param length
     *            Length of data (in word).
     * @param retry
     *            Retry times
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public void RFIDDirectReadTagByTID(byte[] password, byte[] tid, RFIDMemoryBank bank, int start, int length, int retry) throws ConfiguratorException {
        synchronized (this) {
            // Only null is refused for the TID. An empty array passes.
            CheckTIDParameter(tid);

            if (retry > 9) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x202D");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8237)); // 0x202D: Retry of retry parameter is over limit
            }

            RfidReadTagMemory read = new RfidReadTagMemory();
            read.Password = CheckPasswordParameter(password);

            read.Identification = new byte[tid.length];
            System.arraycopy(tid, 0, read.Identification, 0, tid.length);

            switch (bank) {
                case Reserved:
                    read.MemoryBank = 0;
                    break;

                case EPC:
                    read.MemoryBank = 1;
                    break;

                case TID:
                    read.MemoryBank = 2;
                    break;

                case User:
                    read.MemoryBank = 3;
                    break;
            }

            read.StartingAddress = (short) start;
            read.DataLength = (short) length;
            read.Retry = (byte) retry;

            int ErrorCode = _commandSet.ReadTagByTID(read);
            Logger.WriteToLogFile(_logfile, String.format("[ReadTagByTID] Error code = %x", ErrorCode));
            if (ErrorCode != 0x0000) {
                throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }
    }

    /**
     * Peform Tag Write operation
     *
     * @param password
     *            4 byte array Password.
     * @param tid
     *            Byte array TID to locate the tag
     * @param bank
     *            RFIDMemoryBank
     * @param start
     *            Start position of data (in word).
     * @param retry
     *            Retry times
     * @param data
     *            Data to write.
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public DeviceResponse RFIDDirectWriteTagByTID(byte[] password, byte[] tid, RFIDMemoryBank bank, int start, int retry, byte[] data) throws ConfiguratorException {
        DeviceResponse finalDeviceResponse;

        synchronized (this) {
            CheckTIDParameter(tid);
            CheckDataParameter(data);

            if (retry > 9) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x202D");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8237)); // 0x202D: Retry of retry parameter is over limit
            }

            // These are the same EPC-bank word-offset rules as the EPC-located write. They are
            // applied after the TID, data and retry checks.
            if (bank == RFIDMemoryBank.EPC) {
                if (start < 2) {
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8205)); // 0x200D: EPC of tag cannot be CRC and PC
                }

                if (start == 2) { // Special Case: always pass (PC + EPC).
                    if (data.length < 2) {
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                    }

                    if (data[0] == 0x00 && data[1] == 0x00) {
                        throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                    }
                } else if (start == 3) { // Special Case: can not pass (EPC only).
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(8206)); // 0x200E: PC of tag cannot be all zero
                }
            }

            RfidWriteTagMemory write = new RfidWriteTagMemory();

            write.Password = CheckPasswordParameter(password);

            write.Identification = new byte[tid.length];
            System.arraycopy(tid, 0, write.Identification, 0, tid.length);

            switch (bank) {
                case Reserved:
                    write.MemoryBank = 0;
                    break;

                case EPC:
                    write.MemoryBank = 1;
                    break;

                case TID:
                    write.MemoryBank = 2;
                    break;

                case User:
                    write.MemoryBank = 3;
                    break;
            }

            write.StartingAddress = (short) start;
            write.ModifyData = new byte[data.length];
            System.arraycopy(data, 0, write.ModifyData, 0, data.length);
            write.Retry = (byte) retry;

            int ErrorCode = _commandSet.WriteTagByTID(write);
            Logger.WriteToLogFile(_logfile, String.format("[WriteTagByTID] Error code = %x", ErrorCode));
            // This uses the same mapping as the EPC-located write. Codes 0 to 3 and 0x1005 are
            // returned, and everything else throws.
            switch (ErrorCode) {
                case 0: // 0x0000: Operation success
                    finalDeviceResponse = DeviceResponse.OperationSuccess;
                    break;

                case 1: // 0x0001: Tag operation finish but succeeded
                    finalDeviceResponse = DeviceResponse.OperationFinish;
                    break;

                case 2: // 0x0002: Tag operation finish but fail
                    finalDeviceResponse = DeviceResponse.OperationFail;
                    break;

                case 3: // 0x0003: Tag is lock in given bank
                    finalDeviceResponse = DeviceResponse.TagLock;
                    break;

                case PacketCommandSet.ErrorResponseTimeout: // 0x1005: "Time out" during waiting for Tag response
                    finalDeviceResponse = DeviceResponse.DeviceTimeOut;
                    break;

                default:
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }

        return finalDeviceResponse;
    }

    /**
     * Peform Kill Tag operation
     *
     * @param password
     *            4 byte array Password.
     * @param epc
     *            Byte array EPC to locate the tag
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    public DeviceResponse RFIDDirectKillTag(byte[] password, byte[] epc) throws ConfiguratorException {
        // The tag is located by EPC only. The checked four-byte password is sent with the request.
        DeviceResponse finalDeviceResponse;

        synchronized (this) {
            CheckEPCParameter(epc);

            RfidKillTag kill = new RfidKillTag();

            kill.Password = CheckPasswordParameter(password);
            kill.EPCData = new byte[epc.length];
            System.arraycopy(epc, 0, kill.EPCData, 0, epc.length);

            int ErrorCode = _commandSet.KillTag(kill);
            Logger.WriteToLogFile(_logfile, String.format("[KillTag] Error code = %x", ErrorCode));
            // This uses the same response mapping as the writes. Tag-level failures, lock and
            // timeout are returned rather than thrown.
            switch (ErrorCode) {
                case 0: // 0x0000: Operation success
                    finalDeviceResponse = DeviceResponse.OperationSuccess;
                    break;

                case 1: // 0x0001: Tag operation finish but succeeded
                    finalDeviceResponse = DeviceResponse.OperationFinish;
                    break;

                case 2: // 0x0002: Tag operation finish but fail
                    finalDeviceResponse = DeviceResponse.OperationFail;
                    break;

                case 3: // 0x0003: Tag is lock in given bank
                    finalDeviceResponse = DeviceResponse.TagLock;
                    break;

                case PacketCommandSet.ErrorResponseTimeout: // 0x1005: "Time out" during waiting for Tag response
                    finalDeviceResponse = DeviceResponse.DeviceTimeOut;
                    break;

                default:
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }

        return finalDeviceResponse;
    }

    /**
     * The three public lock calls differ only in the LockSetting they pass. Unlock, password
     * access and permanent lock all share one request path.
     */
    public DeviceResponse RFIDDirectUnlockTag(byte[] password, byte[] epc, LockTarget targetBank) throws ConfiguratorException {
        return RFIDDirectLockTag(password, epc, targetBank, LockSetting.Unlock);
    }

    public DeviceResponse RFIDDirectLockTag(byte[] password, byte[] epc, LockTarget targetBank) throws ConfiguratorException {
        return RFIDDirectLockTag(password, epc, targetBank, LockSetting.PasswordAccess);
    }

    public DeviceResponse RFIDDirectPermanentLockTag(byte[] password, byte[] epc, LockTarget targetBank) throws ConfiguratorException {
        return RFIDDirectLockTag(password, epc, targetBank, LockSetting.PermanentLock);
    }

    /**
     * Peform Lock Tag operation
     *
     * @param password
     *            4 byte array Password.
     * @param epc
     *            Byte array EPC to locate the tag
     * @param targetBank
     *            LockBank
     * @param setting
     *            LockState
     * @throws ConfiguratorException
     *             If the device reports an error.
     */
    private DeviceResponse RFIDDirectLockTag(byte[] password, byte[] epc, LockTarget targetBank, LockSetting setting) throws ConfiguratorException {
        DeviceResponse finalDeviceResponse;

        synchronized (this) {
            CheckEPCParameter(epc);

            RfidLockTag lock = new RfidLockTag();

            lock.Password = CheckPasswordParameter(password);
            lock.EPCData = new byte[epc.length];
            System.arraycopy(epc, 0, lock.EPCData, 0, epc.length);
            // The target and the setting are each sent as one byte holding the enum's getValue().
            lock.MemoryBank = (byte) targetBank.getValue();
            lock.LockSetting = (byte) setting.getValue();

            int ErrorCode = _commandSet.LockTag(lock);
            Logger.WriteToLogFile(_logfile, String.format("[LockTag] Error code = %x", ErrorCode));
            // This uses the same response mapping as the other tag operations. Only the listed
            // codes return a value.
            switch (ErrorCode) {
                case 0: // 0x0000: Operation success
                    finalDeviceResponse = DeviceResponse.OperationSuccess;
                    break;

                case 1: // 0x0001: Tag operation finish but succeeded
                    finalDeviceResponse = DeviceResponse.OperationFinish;
                    break;

                case 2: // 0x0002: Tag operation finish but fail
                    finalDeviceResponse = DeviceResponse.OperationFail;
                    break;

                case 3: // 0x0003: Tag is lock in given bank
                    finalDeviceResponse = DeviceResponse.TagLock;
                    break;

                case PacketCommandSet.ErrorResponseTimeout: // 0x1005: "Time out" during waiting for Tag response
                    finalDeviceResponse = DeviceResponse.DeviceTimeOut;
                    break;

                default:
                    throw new ConfiguratorException(_commandSet.GetErrorMessage(ErrorCode));
            }
        }

        return finalDeviceResponse;
    }


    /**
     * Check the Parameter "data".
     *
     * @param data
     *            Data to write.
     * @throws ConfiguratorException
     *             If the data is invalid.
     */
    private void CheckDataParameter(byte[] data) throws ConfiguratorException {
        // This enforces the rules every write shares: data must be non-null, non-empty, at most 64
        // bytes and of even length. Data that passes all four checks is written to the log in hex.
        if (data == null) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x2011");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8209)); // 0x2011: Data is null
        }

        // An empty array is reported with the same code as null.
        if (data.length == 0) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x2011");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8209)); // 0x2011: Data is null
        }

        // 64 bytes is 32 words. A 66-byte array fails here, before the even-length check.
        if (data.length > 64) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x2026");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8230)); // 0x2026: Length of input data over limit
        }

        // Tag memory is addressed in two-byte words, so 3 bytes is refused while 2 or 4 bytes
        // pass.
        if (data.length % 2 == 1) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x2012");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8210)); // 0x2012: Length of data must be an even number
        }

        Logger.WriteToLogFile(_logfile, String.format("[data] %s", Utility.ByteArrayToString(data)));
    }


    /**
     * Check the Parameter "epc".
     *
     * @param epc
     *            Byte array EPC to locate the tag.
     * @throws ConfiguratorException
     *             If the EPC is null.
     */
    private void CheckEPCParameter(byte[] epc) throws ConfiguratorException {
        if (epc == null) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x202B");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8235)); // 0x202B: Identification (EPC) is null
        }

        Logger.WriteToLogFile(_logfile, String.format("[epc] %s", Utility.ByteArrayToString(epc)));
    }


    /**
     * Check the Parameter "tid".
     *
     * @param tid
     *            Byte array TID to locate the tag.
     * @throws ConfiguratorException
     *             If the TID is null.
     */
    private void CheckTIDParameter(byte[] tid) throws ConfiguratorException {
        if (tid == null) {
            Logger.WriteToLogFile(_logfile, "Error code = 0x202C");
            throw new ConfiguratorException(_commandSet.GetErrorMessage(8236)); // 0x202C: Identification (TID) is null
        }

        Logger.WriteToLogFile(_logfile, String.format("[tid] %s", Utility.ByteArrayToString(tid)));
    }


    /**
     * Check the Parameter "password", if null, than set the password all zero.
     *
     * @param password
     *            4 byte array Password.
     * @return 4 byte array Password.
     * @throws ConfiguratorException
     *             If the password is over 4 bytes.
     */
    private byte[] CheckPasswordParameter(byte[] password) throws ConfiguratorException {
        // A new Java byte array starts as all zeros, so a shorter password is right-padded. For
        // example, {0x12, 0x34} becomes {0x12, 0x34, 0x00, 0x00}.
        byte[] WritePassword = new byte[4];

        if (password != null) { // Copy password string to 4-byte array
            // An array of exactly four bytes is copied as is. Only longer arrays are refused.
            if (password.length > 4) {
                Logger.WriteToLogFile(_logfile, "Error code = 0x200F");
                throw new ConfiguratorException(_commandSet.GetErrorMessage(8207)); // 0x200F: Password is over 4 byte
            }

            System.arraycopy(password, 0, WritePassword, 0, password.length);
        } else {
            // These assignments repeat the zeros the new array already holds, so null and an empty
            // array produce the same four bytes.
            WritePassword[3] = 0x00;
            WritePassword[2] = 0x00;
            WritePassword[1] = 0x00;
            WritePassword[0] = 0x00;
        }

        Logger.WriteToLogFile(_logfile, String.format("[password] %02x,%02x,%02x,%02x", WritePassword[0], WritePassword[1], WritePassword[2], WritePassword[3]));

        return WritePassword;
    }
}
