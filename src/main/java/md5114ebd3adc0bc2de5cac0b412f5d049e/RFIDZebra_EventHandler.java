/*
 * Connects a RfidEventsListener to managed code under the Mono Android runtime. The static block
 * registers the class with bindings for read events and status events. The constructor activates
 * the matching managed object. Each of the two listener callbacks passes its event object
 * unchanged to a native method implemented on the managed side.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

public class RFIDZebra_EventHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.zebra.rfid.api3.RfidEventsListener
{
	public static final String __md_methods;
	static {
		// Each line gives a native method name, its JNI signature, the managed handler getter and
		// the managed interface type. The table ends with an empty string.
		__md_methods = 
			"n_eventReadNotify:(Lcom/zebra/rfid/api3/RfidReadEvents;)V:GetEventReadNotify_Lcom_zebra_rfid_api3_RfidReadEvents_Handler:Com.Zebra.Rfid.Api3.IRfidEventsListenerInvoker, ZebraRfid\n" +
			"n_eventStatusNotify:(Lcom/zebra/rfid/api3/RfidStatusEvents;)V:GetEventStatusNotify_Lcom_zebra_rfid_api3_RfidStatusEvents_Handler:Com.Zebra.Rfid.Api3.IRfidEventsListenerInvoker, ZebraRfid\n" +
			"";
		mono.android.Runtime.register ("StockMobile.Core.SAL.RFIDZebra+EventHandler, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RFIDZebra_EventHandler.class, __md_methods);
	}
	
	public RFIDZebra_EventHandler () throws java.lang.Throwable
	{
		super ();
		// The managed object is activated only when the instance is exactly this class, not a
		// subclass.
		if (this.getClass () == RFIDZebra_EventHandler.class)
			mono.android.TypeManager.Activate ("StockMobile.Core.SAL.RFIDZebra+EventHandler, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void eventReadNotify (com.zebra.rfid.api3.RfidReadEvents events)
	{
		n_eventReadNotify (events);
	}
	
	private native void n_eventReadNotify (com.zebra.rfid.api3.RfidReadEvents events);
	
	
	public void eventStatusNotify (com.zebra.rfid.api3.RfidStatusEvents events)
	{
		n_eventStatusNotify (events);
	}
	
	private native void n_eventStatusNotify (com.zebra.rfid.api3.RfidStatusEvents events);
	
	
	private java.util.ArrayList refList;
	/**
	 * The list is created on the first call, and each added object stays reachable through this
	 * peer until the references are cleared.
	 */
	public void monodroidAddReference (java.lang.Object reference)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}
	
	/**
	 * Empties the list without discarding it. Nothing happens if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
