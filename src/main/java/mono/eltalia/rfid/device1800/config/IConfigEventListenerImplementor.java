/*
 * Adapts a device configuration listener interface for managed code. Its six callbacks cover
 * connection, disconnection, EPC data transmission, numeric device events, inventory results and
 * tag reads, and each one passes straight through to a native method bound to a managed handler.
 * The inventory and tag-read callbacks carry a DeviceResponse along with their payload, and both
 * objects go across together in one call. Registration in the static block runs at class load,
 * before any listener method can be invoked.
 */
package mono.eltalia.rfid.device1800.config;

public class IConfigEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		eltalia.rfid.device1800.config.IConfigEventListener
{
	public static final String __md_methods;
	static {
		// Each entry names the native method, its JNI signature, the handler getter, and the
		// managed invoker type with its assembly; a forwarding override needs a matching entry
		// here for its native method to be bound.
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onDataTransmission:(Leltalia/rfid/device1800/config/EPCData;)V:GetOnDataTransmission_Lcipherlab_rfid_device1800_config_EPCData_Handler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onDeviceEvent:(I)V:GetOnDeviceEvent_IHandler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onDisconnected:()V:GetOnDisconnectedHandler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onInventory:(Leltalia/rfid/device1800/config/InventoryData;Leltalia/rfid/device1800/config/DeviceResponse;)V:GetOnInventory_Lcipherlab_rfid_device1800_config_InventoryData_Lcipherlab_rfid_device1800_config_DeviceResponse_Handler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onReadTag:([BLeltalia/rfid/device1800/config/DeviceResponse;)V:GetOnReadTag_arrayBLcipherlab_rfid_device1800_config_DeviceResponse_Handler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"";
		mono.android.Runtime.register ("Eltalia.Rfid.Device1800.Config.IConfigEventListenerImplementor, EltaLia1800, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", IConfigEventListenerImplementor.class, __md_methods);
	}


	public IConfigEventListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Skipped for subclasses so they can activate their own managed type.
		if (getClass () == IConfigEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Eltalia.Rfid.Device1800.Config.IConfigEventListenerImplementor, EltaLia1800, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onConnected ()
	{
		n_onConnected ();
	}

	private native void n_onConnected ();


	public void onDataTransmission (eltalia.rfid.device1800.config.EPCData data)
	{
		n_onDataTransmission (data);
	}

	private native void n_onDataTransmission (eltalia.rfid.device1800.config.EPCData data);


	public void onDeviceEvent (int eventCode)
	{
		// The event code is forwarded as a raw int; interpreting its value is left entirely to the
		// managed handler.
		n_onDeviceEvent (eventCode);
	}

	private native void n_onDeviceEvent (int eventCode);


	public void onDisconnected ()
	{
		n_onDisconnected ();
	}

	private native void n_onDisconnected ();


	public void onInventory (eltalia.rfid.device1800.config.InventoryData data, eltalia.rfid.device1800.config.DeviceResponse response)
	{
		// Data and response are forwarded in the same order the interface delivers them.
		n_onInventory (data, response);
	}

	private native void n_onInventory (eltalia.rfid.device1800.config.InventoryData data, eltalia.rfid.device1800.config.DeviceResponse response);


	/**
	 * The byte array reference is handed over as it is, with no length check in this method.
	 */
	public void onReadTag (byte[] tagData, eltalia.rfid.device1800.config.DeviceResponse response)
	{
		n_onReadTag (tagData, response);
	}

	private native void n_onReadTag (byte[] tagData, eltalia.rfid.device1800.config.DeviceResponse response);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object reference)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}

	/**
	 * Drops all held references at once, so the Java collector can reclaim them if nothing else
	 * refers to them; calling it before any add does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
