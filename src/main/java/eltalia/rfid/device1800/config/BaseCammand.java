/*
 * Builds and parses the framed byte packets exchanged with the RFID reader, with constant tables
 * naming each command group, command, action and host. A caller sets OpcodeGroup, OpcodeCommand,
 * OpcodeAction and optional SendData, then establishPacketCommand wraps them as 0x5A, length,
 * header, opcode, command, data, two checksum bytes, 0x7E. Replies go through ParserAndCheck,
 * which verifies checksum and optional length rules, or ParserOnly, which verifies only the
 * framing. Both overwrite the opcode fields on the same instance, and callers read the results
 * afterwards through LastError and getCommandResponse, so one instance holds the state of its last
 * parse only.
 */
package eltalia.rfid.device1800.config;

import android.util.Log;

class BaseCammand
{
	/**
	 * getCommandResponse maps the two-bit type field of a parsed frame onto these values.
	 */
	public enum OpCodeType {
		OPCODE_REQUEST,
		OPCODE_RESPONSE,
		OPCODE_EVENT,
		OPCODE_HOST,
		OPCODE_UNKNOWN
	}    
    
	//Log Tag
	private static final String TAG = "RFID.Log";	
	
	//Action
	public static byte ACTION_GET = (byte) 0;
	/**
	 * The action is written into bit 3 of the opcode byte and read back as that single bit, so
	 * only 0 and 1 survive a round trip.
	 */
	public static byte ACTION_SET = (byte) 1;	
	
	//Type
	public static byte SystemCommand = (byte)1;
	/**
	 * Group values go into the low three bits of the opcode byte, so they must stay within 0-7.
	 */
	public static byte InterfaceCommand = (byte)2;
	public static byte RFIDCommand = (byte)3;
	public static byte OutputCommand = (byte)4;
	public static byte TestCommand = (byte)5;
	
	//System Command
	public static final byte SYSTEM_INFO = 1;
	public static final byte SYSTEM_TIME = 2;
	public static final byte SYSTEM_SHUTDOWN_DELAY = 3;
	public static final byte SYSTEM_POWER_SAV_DURATION = 4;
	public static final byte SYSTEM_KEEP_ALIVE = 5;
	public static final byte SYSTEM_VOLTAGE = 6;
	public static final byte SYSTEM_TRANSMISSION_BUF = 7;
	public static final byte SYSTEM_BUZZER_SETTING = 8;
	public static final byte SYSTEM_READ_BEEPING = 9;
	public static final byte SYSTEM_LED_SETTING = 10;
	public static final byte SYSTEM_VIBRATOR_SETTING = 11;
	public static final byte SYSTEM_MEMORY_SCANNER = 12;
	public static final byte SYSTEM_SETTING = 16;
	public static final byte SYSTEM_FIRMWARE_UPGRADE = 17;
	public static final byte SYSTEM_SHUTDOWN = 18;
	public static final byte SYSTEM_EVENT = 32;
	public static final byte SYSTEM_USER_DEFINED = 33;
	public static final byte SYSTEM_USER_VIBRATOR = 34;
	public static final byte SYSTEM_USER_FUNCTIONKEY = 37;
	
	//Interface Command
	public static final byte INTERFACE_BT_DEVICE_TYPE = 1;
	public static final byte INTERFACE_BT_SETTING = 2;
	public static final byte INTERFACE_BT_PINCODE = 3;
	public static final byte INTERFACE_BT_TARGET = 4;
	public static final byte INTERFACE_BT_RESET_CONNECT = 5;
	public static final byte INTERFACE_BT_36XX_KBD_SETTING = 6;
	public static final byte INTERFACE_BT_HID_KBD_SETTING = 7;
	public static final byte INTERFACE_USB_DEVICE_TYPE = 8;
	
	//RFID Command
	public static final byte FRID_SWITCH = 1;
	public static final byte RFID_SCAN_MODE = 2;
	public static final byte RFID_SCAN_TIMEOUT = 3;
	public static final byte RFID_SCANNING_DELAY = 4;
	public static final byte RFID_MULTI_TAG = 5;
	public static final byte RFID_FUNCTION = 6;
	public static final byte RFID_ACCESS_PARAMETER = 7;
	public static final byte RFID_DATA_FOR_WRITING = 8;
	public static final byte RFID_FILTER_SELECT_EPC = 9;
	public static final byte RFID_FILTER_ELIMINATE_EPC = 10;
	public static final byte RFID_EPC_ENCODING_SCHEME = 11;
	public static final byte RFID_MULTI_TAG_LIST = 16;
	public static final byte RFID_QUERY_PARAM_Q = 32;
	public static final byte RFID_POWER_LEVEL = 33;
	public static final byte RFID_HOST_MODE = 48;
	public static final byte RFID_INVENTORY = 49;
	public static final byte RFID_READ_TAG_EPC = 50;
	public static final byte RFID_WRITE_TAG_EPC = 51;
	public static final byte RFID_KILL_TAG = 52;
	public static final byte RFID_LOCK_TAG = 53;
	public static final byte RFID_INVENTORY_BOTH = 54;
	public static final byte RFID_READ_TAG_TID = 55;
	public static final byte RFID_WRITE_TAG_TID = 56;
	public static final byte RFID_BLOCK_WRITE = 57;
	public static final byte RFID_BLOCK_ERASE = 58;
	
	//Output Command
	public static final byte OUTPUT_DATA_FORMAT = 1;
	public static final byte OUTPUT_DATA_SECTION = 2;
	public static final byte OUTPUT_COUNTER_SETTING = 3;
	public static final byte OUTPUT_RESET_DAT_CNT = 4;
	public static final byte OUTPUT_TSTAMP_SETTING = 5;
	public static final byte OUTPUT_RF_DATA_SETTING = 6;
	public static final byte OUTPUT_PREFIX_CODE = 7;
	public static final byte OUTPUT_SUFFIX_CODE = 8;
	public static final byte OUTPUT_KEYPAD_OSTR = 9;
	public static final byte OUTPUT_USB_DATA = 10;
	
	//Test Command
	public static final byte TEST_DEV_ID = 1;
	public static final byte TEST_SERIAL_NUMBER = 2;
	
	//Length
	public static final int LENGTH_NOT_CHECK = 0;//不檢查長度
	public static final int LENGTH_FIXED = 1;//固定長度
	public static final int LENGTH_DYNAMIC = 2;//動態長度
	
	/**
	 * Only ParserAndCheck reads these, and it compares them with the payload length that excludes
	 * the status byte. LENGTH_FIXED demands equality, LENGTH_DYNAMIC rejects payloads longer than
	 * CheckLength, and LENGTH_NOT_CHECK skips the test.
	 */
	public int CheckType = LENGTH_NOT_CHECK;
	public int CheckLength = 0;

	//Host
	public static byte HOST_ALL = (byte) 0;
	/**
	 * Host values fill the low two bits of the header byte, and establishPacketCommand places
	 * continuation at bit 2 and retransmit at bit 3 above them.
	 */
	public static byte HOST_BT = (byte) 1;
	public static byte HOST_USB = (byte) 2;
	
	//ErrorCode
	public static final int ErrorPacketEmpty = 4097;
	/**
	 * ErrorPacketFormat means the 0x5A start or 0x7E end marker is missing. ErrorPacketLength
	 * means a declared length does not fit the buffer or the length rule. ErrorPacketCheckSum
	 * means the two checksum bytes disagree.
	 */
	public static final int ErrorPacketFormat = 4098;
	public static final int ErrorPacketLength = 4099;
	public static final int ErrorPacketCheckSum = 4100;
	/**
	 * Holds either one of the codes above or the device status byte (0-255) from either parser.
	 * The codes start at 4097, so the two never collide.
	 */
	private int _ErrorCode = 0;
	
	//SendData
	public byte[] SendData = null; 
	
	//Command Packet
	private byte MsgRetransmit = 0;
	/**
	 * These header fields are private and never reassigned in this class, so every built frame
	 * carries 0x01 in its header byte.
	 */
	private byte MsgContinuation = (byte)0;
	private byte MsgHostIntface = HOST_BT;
	public byte OpcodeCommand = 0;
	/**
	 * This holds bits 4-5 of the received opcode byte, or 5 after a framing failure.
	 * establishPacketCommand leaves those bits zero, so requests it builds are type 0.
	 */
	private byte OP_Type = (byte)0;
	public byte OpcodeAction = ACTION_GET;
	public byte OpcodeGroup = 0;
	
	public BaseCammand()
	{
	}
		
	/**
	 * 取得資料回覆型別
	 * @return BaseCammand.OpCodeType
	 */	
	public OpCodeType getCommandResponse()
	{
		// OP_Type is read from two bits, so parsing gives 0-3, or 5 after a malformed frame, which
		// returns OPCODE_UNKNOWN.
		OpCodeType result = OpCodeType.OPCODE_REQUEST;
		// Before any parse OP_Type is 0, so a fresh instance reports OPCODE_REQUEST. After a
		// checksum or length failure in ParserAndCheck, the value from the previous parse remains.
		switch(this.OP_Type)
		{
		case 0:
			result = OpCodeType.OPCODE_REQUEST;
			break;
		case 1:
			result = OpCodeType.OPCODE_RESPONSE;
			break;
		case 2:
			result = OpCodeType.OPCODE_EVENT;
			break;
		case 3:
			result = OpCodeType.OPCODE_HOST;
			break;
		case 5:
			result = OpCodeType.OPCODE_UNKNOWN;
			break;
		}
		return	result;
	}

	/**
	 * 封装設定值為byte
	 * @return byte[]
	 */	
	public byte[] establishPacketCommand()
	{
    	int frameLength;
    	byte[] frame = null;
		int OutputLength;
    	// OutputLength counts the length byte itself, the header, opcode and command bytes, and
    	// SendData. The frame adds the start marker, two checksum bytes and end marker.
    	if (this.SendData == null)
    	{
    		//Instruction(4)
    		OutputLength = 4;
            frameLength = OutputLength + 4;
            frame = new byte[frameLength];
    		
    	}
    	else
    	{
    		//Instruction(4)
    		OutputLength = 4 + this.SendData.length;
            frameLength = OutputLength + 4;
            frame = new byte[frameLength];
            //回填資料
            System.arraycopy(this.SendData, 0, frame, 5, this.SendData.length);
    	}
        frame[0] = (byte) 0x5A;
        frame[1] = (byte) OutputLength;
        //Command Packet
     	frame[2] = (byte) (this.MsgHostIntface + (this.MsgContinuation << 2) + (this.MsgRetransmit << 3));
    	frame[3] = (byte) (this.OpcodeGroup + (this.OpcodeAction << 3));
        frame[4] = this.OpcodeCommand;
    	//Checksum
    	int chksum = 0;
    	// The checksum is the two's complement of the byte sum from the length byte through the
    	// data. Example: a GET of SYSTEM_INFO in the System group with no data gives 04 01 01 01,
    	// sum 7, checksum 0xFFF9, frame 5A 04 01 01 01 FF F9 7E.
    	for (int i = 1; i <= OutputLength; i++)
    	{
    		chksum += Utility.unsignedToBytes(frame[i]);
    	}
    	chksum = 0x10000 - chksum;
    	//回填參數
    	frame[OutputLength + 1] = (byte) (chksum>>8);
    	frame[OutputLength + 2] = (byte) (chksum&0xFF);
    	frame[OutputLength + 3] = (byte) 0x7E;
        
    	Log.i(TAG, "[establishPacketCommand]" + Utility.ByteArrayToString(frame));        	
        return frame;
	}

	/**
	 * 解析封包內容(不檢查)
	 * @return byte[]
	 */	
	public byte[] ParserOnly(byte[] data)
	{
		// Checks neither the checksum nor CheckType. A successful parse stores the status byte as
		// LastError().
		byte[] dataByte = null;
		if(data == null) _ErrorCode = ErrorPacketEmpty;
		else
		{
			int BufferLen = data.length;
			// At least five bytes are needed for marker, length, header, opcode and command.
			// Unlike ParserAndCheck, the payload is copied from index 5, so the status byte is its
			// first element: 5A 05 01 11 01 00 .. .. 7E yields [00] and type OPCODE_RESPONSE.
			if(BufferLen >= 5 && data[0] == 0x5A && data[BufferLen-1] == 0x7E)
			{
	    		//Command , Action , State
	    		OpcodeAction = (byte) (((data[3] >> 3)& 1) & 0xFF);
	    		OP_Type = (byte) (((data[3] >> 4)& 3) & 0xFF);
	        	OpcodeGroup = (byte) ((data[3] & 0x7) & 0xFF);
	    		OpcodeCommand = data[4];	
	    		int PacketLen = data[1] - 4;
	    		// The opcode fields are already updated when this test fails, so they reflect the
	    		// rejected frame.
	    		if(PacketLen < 0 || 5 + PacketLen > BufferLen)
	    		{
	    			_ErrorCode = ErrorPacketLength;
	    			return null;
	    		}
	    		dataByte = new byte[PacketLen];
	    		//Data		
	    		System.arraycopy(data, 5, dataByte, 0, PacketLen);
	    		// A frame whose length byte is exactly 4 has no status byte and reports 0.
	    		_ErrorCode = PacketLen > 0 ? Utility.unsignedToBytes(dataByte[0]) : 0;
			}
	        else
	        {
	        	OP_Type = (byte) 5;
	        	_ErrorCode = ErrorPacketFormat;
	        }
		}
    	return	dataByte;
	}	
	/**
	 * Parser資料內容
	 * @param data
	 * @return byte[]，回傳相對應的資料內容
	 */	
	public byte[] ParserAndCheck(byte[] data, String strCurrentFile)
	{
		byte[] dataByte = null;
		//長度檢查
		if(data == null) _ErrorCode = ErrorPacketEmpty;
		else
		{
			int BufferLen = data.length;
			int PacketLen;
			//檢查封包格式
			if(BufferLen > 0 && data[0] == 0x5A && data[BufferLen-1] == 0x7E)
			{
				int index = 1;
				int offset = 0;
				int total = data.length;
				byte[] ParserBuf = null;
				// A buffer exactly one frame long (length byte plus 4) is used directly. A longer
				// one is treated as back-to-back frames and only the last is kept. A shorter one
				// leaves ParserBuf null and ends with ErrorPacketEmpty.
				if(total == (data[1] + 4))
				{
					ParserBuf = data; 
				}
				else if(total > (data[1] + 4))
				{
					//多個封包時取最後一個
					do
					{
						if(index >= data.length)
						{
							_ErrorCode = ErrorPacketLength;
							return null;
						}
						// index always points at the current frame's length byte, one past offset.
						// Inner frames' 0x5A and 0x7E are not checked.
						PacketLen = data[index] + 4;
						if(PacketLen <= 0 || offset + PacketLen > data.length)
						{
							_ErrorCode = ErrorPacketLength;
							return null;
						}
						ParserBuf = new byte[PacketLen];
						System.arraycopy(data, offset, ParserBuf, 0, PacketLen);
						total = total - PacketLen;
						index = index + PacketLen;
						offset = offset + PacketLen;
					}
					while(total > 0);
				}
				if(ParserBuf == null)
				{
					_ErrorCode = ErrorPacketEmpty;
					return null;
				}
				// Six bytes is the minimum that still contains the status byte at index 5.
				if(ParserBuf.length < 6)
				{
					_ErrorCode = ErrorPacketLength;
					return null;
				}
		    	//Checksum
		    	int chksum = 0;
		    	// The sum covers indexes 1 through the declared length, matching what
		    	// establishPacketCommand sums. The expected bytes sit just before the trailing
		    	// 0x7E.
		    	for (int i = 1; i <= ParserBuf[1]; i++)
		    	{
		    		chksum += Utility.unsignedToBytes(ParserBuf[i]);
		    	}	    	
		    	chksum = 0x10000 - chksum;
		    	//
		    	BufferLen = ParserBuf.length;
		    	byte checkHi = (byte) (chksum>>8);
		    	byte checkLo = (byte) (chksum&0xFF);
		    	if(checkHi == ParserBuf[BufferLen-3] && checkLo == ParserBuf[BufferLen-2])
		    	{
		    		// The payload excludes the status byte, hence length minus 5 and the copy from
		    		// index 6.
		    		PacketLen = ParserBuf[1] - 5;
		    		// Group and command are updated before the length rule runs, while action and
		    		// type change only after it passes.
		    		OpcodeGroup = (byte) ((ParserBuf[3] & 0x7) & 0xFF);
					OpcodeCommand = ParserBuf[4];
                    Log.i(TAG, "[ParserAndCheck]" + Utility.ByteArrayToString(ParserBuf));
					//檢查指令長度
		    		if(CheckType == LENGTH_FIXED)
		    		{
		    			if(CheckLength != PacketLen)
		    			{
		    				Log.i(TAG, "Length incorrect = " + PacketLen);
		    				_ErrorCode = ErrorPacketLength;
		    				return	null;
		    			}
		    		}
                    else if(CheckType == LENGTH_DYNAMIC)
                    {
                        if(CheckLength < PacketLen)
                        {
                            Log.i(TAG, "Length incorrect = " + PacketLen);
		    				_ErrorCode = ErrorPacketLength;
		    				return	null;
                        }
                    }
		    		
		    		OpcodeAction = (byte) (((ParserBuf[3] >> 3)& 1) & 0xFF);
		    		OP_Type = (byte) (((ParserBuf[3] >> 4)& 3) & 0x7F);
		    		
		    		// A non-zero status returns null and writes the whole input buffer, not just
		    		// the selected frame, to the log file named by strCurrentFile.
		    		_ErrorCode = Utility.unsignedToBytes(ParserBuf[5]);
		    		/*錯誤不需要判斷*/
		    		if(_ErrorCode != 0) 
		    		{
		    			/*顯示硬體資料*/
		    			Logger.WriteToLogFile(strCurrentFile, "[Device]" + Utility.ByteArrayToString(data));
		    			return null;
		    		}
		    		// A successful reply with no payload also returns null with LastError() 0, so
		    		// callers must test LastError rather than the null result to detect failure.
		    		if(PacketLen > 0)
		    		{
			    		dataByte = new byte[PacketLen];
			    		//Data		
			    		System.arraycopy(ParserBuf, 6, dataByte, 0, PacketLen);			    			
		    		}
		    	}
		    	else _ErrorCode = ErrorPacketCheckSum;
			}
			else
			{
            	// Marking the type as 5 makes getCommandResponse report OPCODE_UNKNOWN for this
            	// frame.
            	OP_Type = (byte) 5;
            	_ErrorCode = ErrorPacketFormat;
			}
		}
    	return	dataByte;
	}
	/**
	 * 取得錯誤代碼
	 * @return int
	 */	
	public int LastError()
	{
	    //ErrorCode
		return	_ErrorCode;
	}
}
