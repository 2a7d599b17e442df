/*
 * Connects an android.os.Handler to managed code under the Mono Android runtime. The static block
 * registers the class with its single handleMessage binding. Each constructor activates the
 * matching managed object. Every message the Handler receives is passed unchanged to a native
 * method implemented on the managed side.
 */
package md5114ebd3adc0bc2de5cac0b412f5d049e;

public class RFIDChainway_SdkReceiver
	extends android.os.Handler
	implements
		mono.android.IGCUserPeer
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_handleMessage:(Landroid/os/Message;)V:GetHandleMessage_Landroid_os_Message_Handler\n" +
			"";
		// Registration happens once, when the class is initialized, so the native binding exists
		// before any instance receives a message.
		mono.android.Runtime.register ("StockMobile.Core.SAL.RFIDChainway+SdkReceiver, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", RFIDChainway_SdkReceiver.class, __md_methods);
	}
	/** @hide */
	public RFIDChainway_SdkReceiver () throws java.lang.Throwable
	{
		super ();
		if (this.getClass () == RFIDChainway_SdkReceiver.class)
			mono.android.TypeManager.Activate ("StockMobile.Core.SAL.RFIDChainway+SdkReceiver, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}
	/** @hide */
	public RFIDChainway_SdkReceiver (android.os.Looper looper) throws java.lang.Throwable
	{
		// The looper's managed type name is passed as the constructor signature, and the looper
		// itself as the argument, so the managed constructor that accepts a Looper is the one
		// chosen.
		super (looper);
		if (this.getClass () == RFIDChainway_SdkReceiver.class)
			mono.android.TypeManager.Activate ("StockMobile.Core.SAL.RFIDChainway+SdkReceiver, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "Android.OS.Looper, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=84e04ff9cfb79065", this, new java.lang.Object[] { looper });
	}
	/** @hide */
	public void handleMessage (android.os.Message message)
	{
		// Runs on the thread of the Looper this Handler is bound to; with the no-argument
		// constructor, that is the Looper of the constructing thread.
		n_handleMessage (message);
	}
	/** @hide */
	private native void n_handleMessage (android.os.Message message);
	/** @hide */
	private java.util.ArrayList refList;
	/** @hide */
	public void monodroidAddReference (java.lang.Object reference)
	{
		// The list is created on the first call and keeps each added object reachable through this
		// peer until the references are cleared.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}
	/** @hide */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
