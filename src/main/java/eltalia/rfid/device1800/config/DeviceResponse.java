package eltalia.rfid.device1800.config;

/**
 * Outcome of a tag operation: success (status 0), finished (1), failed (2), tag locked (3), or no answer
 * from the device in time (0x1005).
 */
public enum DeviceResponse {
    OperationSuccess,
    OperationFinish,
    OperationFail,
    TagLock,
    DeviceTimeOut
}
