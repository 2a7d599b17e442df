/*
 * Connects a reader event listener to managed code running under the Mono Android runtime. The
 * static block registers this class together with its table of native bindings. The constructor
 * activates the matching managed object. Each of the four listener callbacks hands its argument to
 * a private native method that the managed side implements. The reference list lets the managed
 * peer keep Java objects reachable through this instance.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

public class RFIDAT911_EventHandler
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.ellevio.lib.dev.event.RfidReaderEventListener
{
	public static final String __md_methods;
	static {
		// Each table line gives a native method name, its JNI signature, the managed handler
		// getter and the managed interface type. For example, (I)V means one int argument and a
		// void return. The table ends with an empty string after the last newline.
		__md_methods = 
			"n_onReaderDetectTag:(Ljava/lang/String;)V:GetOnReaderDetectTag_Ljava_lang_String_Handler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"n_onReaderResult:(Lcom/ellevio/lib/dev/rfid/type/ResultCode;)V:GetOnReaderResult_Lcom_ellevio_lib_dev_rfid_type_ResultCode_Handler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"n_onReaderRssiChanged:(I)V:GetOnReaderRssiChanged_IHandler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"n_onReaderStateChanged:(Lcom/ellevio/lib/dev/rfid/type/ReaderState;)V:GetOnReaderStateChanged_Lcom_ellevio_lib_dev_rfid_type_ReaderState_Handler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"";
		mono.android.Runtime.register ("StockMobile.Core.SAL.RFIDAT911+EventHandler, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RFIDAT911_EventHandler.class, __md_methods);
	}
	
	public RFIDAT911_EventHandler () throws java.lang.Throwable
	{
		super ();
		// The managed object is activated only when the instance is exactly this class, so a
		// subclass instance does not create this managed type.
		if (this.getClass () == RFIDAT911_EventHandler.class)
			mono.android.TypeManager.Activate ("StockMobile.Core.SAL.RFIDAT911+EventHandler, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	
	public void onReaderDetectTag (java.lang.String tag)
	{
		n_onReaderDetectTag (tag);
	}
	
	private native void n_onReaderDetectTag (java.lang.String tag);
	
	
	public void onReaderResult (com.ellevio.lib.dev.rfid.type.ResultCode code)
	{
		n_onReaderResult (code);
	}
	
	private native void n_onReaderResult (com.ellevio.lib.dev.rfid.type.ResultCode code);
	
	
	public void onReaderRssiChanged (int rssi)
	{
		n_onReaderRssiChanged (rssi);
	}
	
	private native void n_onReaderRssiChanged (int rssi);
	
	
	public void onReaderStateChanged (com.ellevio.lib.dev.rfid.type.ReaderState state)
	{
		n_onReaderStateChanged (state);
	}
	
	private native void n_onReaderStateChanged (com.ellevio.lib.dev.rfid.type.ReaderState state);
	
	
	private java.util.ArrayList refList;
	/**
	 * The list is created on the first call, and every added object stays reachable through this
	 * peer until monodroidClearReferences runs.
	 */
	public void monodroidAddReference (java.lang.Object reference)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}
	
	/**
	 * Empties the list but keeps it for reuse. Nothing happens if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
