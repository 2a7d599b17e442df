/*
 * Works the same way as the search dialog but forwards only dialog creation, attach and dismiss.
 * Start and pause keep the inherited Android behaviour, and create and destroy are forwarded by
 * the base fragment.
 */
package md5ce31c7d8d25c31788d9c7425650e83ab;

public class SearchRentalDialog
	extends md5ce31c7d8d25c31788d9c7425650e83ab.StockDialogFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The table has three entries, so only these callbacks reach managed code from this class;
		// a new forwarded callback needs both an override below and a line here.
		__md_methods = 
			"n_onCreateDialog:(Landroid/os/Bundle;)Landroid/app/Dialog;:GetOnCreateDialog_Landroid_os_Bundle_Handler\n" +
			"n_onAttach:(Landroid/app/Activity;)V:GetOnAttach_Landroid_app_Activity_Handler\n" +
			"n_onDismiss:(Landroid/content/DialogInterface;)V:GetOnDismiss_Landroid_content_DialogInterface_Handler\n" +
			"";
		mono.android.Runtime.register ("StockMobile.And.Screens.Dialogs.SearchRentalDialog, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SearchRentalDialog.class, __md_methods);
	}


	public SearchRentalDialog () throws java.lang.Throwable
	{
		super ();
		// Skipped for subclasses, which activate their own managed type.
		if (getClass () == SearchRentalDialog.class)
			mono.android.TypeManager.Activate ("StockMobile.And.Screens.Dialogs.SearchRentalDialog, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
	}


	public android.app.Dialog onCreateDialog (android.os.Bundle bundle)
	{
		return n_onCreateDialog (bundle);
	}

	private native android.app.Dialog n_onCreateDialog (android.os.Bundle bundle);


	public void onAttach (android.app.Activity activity)
	{
		n_onAttach (activity);
	}

	private native void n_onAttach (android.app.Activity activity);


	public void onDismiss (android.content.DialogInterface dialog)
	{
		n_onDismiss (dialog);
	}

	private native void n_onDismiss (android.content.DialogInterface dialog);

	private java.util.ArrayList refList;
	/**
	 * Keeps references the managed side passes in; the list is created lazily on the first add.
	 */
	public void monodroidAddReference (java.lang.Object reference)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (reference);
	}

	/**
	 * Empties the list but keeps it allocated, so a later add reuses it.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
