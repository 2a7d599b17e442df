/*
 * Connects a reader configuration event listener to managed code under the Mono Android runtime.
 * The static block registers this class with one native binding per listener callback, six in all.
 * The constructor activates the matching managed object. Every callback passes its arguments
 * unchanged to a private native method implemented on the managed side. Connection, disconnection,
 * device events, data transmission, inventory results and tag reads therefore all reach a single
 * managed handler object.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

public class RFIDEltaLia_ConnectionHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		eltalia.rfid.device1800.config.IConfigEventListener
{
	public static final String __md_methods;
	static {
		// Each line gives a native method name, its JNI signature, the managed handler getter and
		// the managed interface type. For example, ([BL...DeviceResponse;)V means a byte array and
		// a response object with a void return. The table ends with an empty string.
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onDataTransmission:(Leltalia/rfid/device1800/config/EPCData;)V:GetOnDataTransmission_Lcipherlab_rfid_device1800_config_EPCData_Handler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onDeviceEvent:(I)V:GetOnDeviceEvent_IHandler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onDisconnected:()V:GetOnDisconnectedHandler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onInventory:(Leltalia/rfid/device1800/config/InventoryData;Leltalia/rfid/device1800/config/DeviceResponse;)V:GetOnInventory_Lcipherlab_rfid_device1800_config_InventoryData_Lcipherlab_rfid_device1800_config_DeviceResponse_Handler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"n_onReadTag:([BLeltalia/rfid/device1800/config/DeviceResponse;)V:GetOnReadTag_arrayBLcipherlab_rfid_device1800_config_DeviceResponse_Handler:Eltalia.Rfid.Device1800.Config.IConfigEventListenerInvoker, EltaLia1800\n" +
			"";
		mono.android.Runtime.register ("StockMobile.Core.SAL.RFIDEltaLia+ConnectionHandler, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RFIDEltaLia_ConnectionHandler.class, __md_methods);
	}
	
	public RFIDEltaLia_ConnectionHandler () throws java.lang.Throwable
	{
		super ();
		// The managed object is activated only when the instance is exactly this class, not a
		// subclass.
		if (this.getClass () == RFIDEltaLia_ConnectionHandler.class)
			mono.android.TypeManager.Activate ("StockMobile.Core.SAL.RFIDEltaLia+ConnectionHandler, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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
	
	
	/**
	 * The int event code is passed through unchanged; this class does not interpret it.
	 */
	public void onDeviceEvent (int event)
	{
		n_onDeviceEvent (event);
	}
	
	private native void n_onDeviceEvent (int event);
	
	
	public void onDisconnected ()
	{
		n_onDisconnected ();
	}
	
	private native void n_onDisconnected ();
	
	
	/**
	 * The data and the response are passed together in one native call, so the managed side
	 * receives both at once.
	 */
	public void onInventory (eltalia.rfid.device1800.config.InventoryData data, eltalia.rfid.device1800.config.DeviceResponse response)
	{
		n_onInventory (data, response);
	}
	
	private native void n_onInventory (eltalia.rfid.device1800.config.InventoryData data, eltalia.rfid.device1800.config.DeviceResponse response);
	
	
	/**
	 * The byte array reference itself is handed over without any copy made here, so changes the
	 * caller makes later are visible through it.
	 */
	public void onReadTag (byte[] tagData, eltalia.rfid.device1800.config.DeviceResponse response)
	{
		n_onReadTag (tagData, response);
	}
	
	private native void n_onReadTag (byte[] tagData, eltalia.rfid.device1800.config.DeviceResponse response);
	
	
	private java.util.ArrayList refList;
	/**
	 * The list is created on the first call, and each added object stays reachable through this
	 * peer until monodroidClearReferences.
	 */
	public void monodroidAddReference (java.lang.Object reference)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}
	
	/**
	 * Empties the list but keeps it. Nothing happens if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
