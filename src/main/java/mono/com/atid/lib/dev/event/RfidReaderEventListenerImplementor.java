/*
 * Lets managed code receive events from an RFID reader library. The class implements the library's
 * Java listener interface, and each of its four callbacks (tag detected, result code, signal
 * strength change, reader state change) hands its argument to a native method bound to a managed
 * handler. Registration happens in the static block when the class loads, so the bindings are in
 * place before any callback can run.
 */
package mono.com.atid.lib.dev.event;

public class RfidReaderEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.ellevio.lib.dev.event.RfidReaderEventListener
{
	public static final String __md_methods;
	static {
		// Unlike the dialog tables, each entry has a fourth field naming the managed invoker type
		// and its assembly, because these methods belong to an interface rather than a base class.
		__md_methods = 
			"n_onReaderDetectTag:(Ljava/lang/String;)V:GetOnReaderDetectTag_Ljava_lang_String_Handler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"n_onReaderResult:(Lcom/ellevio/lib/dev/rfid/type/ResultCode;)V:GetOnReaderResult_Lcom_ellevio_lib_dev_rfid_type_ResultCode_Handler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"n_onReaderRssiChanged:(I)V:GetOnReaderRssiChanged_IHandler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"n_onReaderStateChanged:(Lcom/ellevio/lib/dev/rfid/type/ReaderState;)V:GetOnReaderStateChanged_Lcom_ellevio_lib_dev_rfid_type_ReaderState_Handler:Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerInvoker, AtidSdk\n" +
			"";
		mono.android.Runtime.register ("Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerImplementor, AtidSdk, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RfidReaderEventListenerImplementor.class, __md_methods);
	}


	public RfidReaderEventListenerImplementor () throws java.lang.Throwable
	{
		super ();
		// Activation is skipped for subclasses so they can activate their own managed type.
		if (getClass () == RfidReaderEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Atid.Lib.Dev.Event.IRfidReaderEventListenerImplementor, AtidSdk, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onReaderDetectTag (java.lang.String tag)
	{
		// The tag string reaches managed code as received, with no null or format check here.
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
		// The int is passed through as received; no range is checked here.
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
	 * Creates the list lazily; duplicates are kept, because ArrayList does not check for them.
	 */
	public void monodroidAddReference (java.lang.Object reference)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
