/*
 * Abstract base for the dialog fragments above; it forwards onCreate and onDestroy to native
 * methods bound to managed handlers. The two dialogs inherit both callbacks without overriding
 * them, while each registers its own table for its own overrides.
 */
package md5ce31c7d8d25c31788d9c7425650e83ab;

public abstract class StockDialogFragment
	extends android.app.DialogFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Registered under the base's own managed name; the subclass tables list only their own
		// methods, not these two.
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("StockMobile.And.Screens.Dialogs.StockDialogFragment, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", StockDialogFragment.class, __md_methods);
	}


	public StockDialogFragment () throws java.lang.Throwable
	{
		super ();
		if (getClass () == StockDialogFragment.class)
			mono.android.TypeManager.Activate ("StockMobile.And.Screens.Dialogs.StockDialogFragment, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public void onCreate (android.os.Bundle bundle)
	{
		// Passes the saved-state bundle straight to managed code; under Android's fragment
		// contract it is null on first creation.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	public void onDestroy ()
	{
		// Forwards destruction so the managed side can release what it set up in onCreate.
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	private java.util.ArrayList refList;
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
