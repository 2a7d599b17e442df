package eltalia.rfid.device1800.config;

/**
 * Receives what the reader sends on its own through a Connector: the connection state, trigger scan
 * data, device events, and the results of inventory rounds and tag reads.
 */
public interface IConfigEventListener {
    void onConnected();

    void onDisconnected();

    void onDataTransmission(EPCData data);

    void onDeviceEvent(int eventCode);

    void onInventory(InventoryData data, DeviceResponse response);

    void onReadTag(byte[] tagData, DeviceResponse response);
}
