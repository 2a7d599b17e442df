/*
 * Bridges an Android dialog fragment to managed code. Each lifecycle callback it overrides (dialog
 * creation, attach, dismiss, start, pause) passes its argument unchanged to a native method that
 * the Mono runtime binds to a managed handler. The static block registers the method table before
 * any instance exists, and the constructor then ties each new object to its managed peer.
 */
package md5ce31c7d8d25c31788d9c7425650e83ab;

public class SearchDialog
	extends md5ce31c7d8d25c31788d9c7425650e83ab.StockDialogFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry holds the native name, the JNI signature and the handler getter, separated by
		// colons and ended by a newline; the empty string closes the concatenation.
		__md_methods = 
			"n_onCreateDialog:(Landroid/os/Bundle;)Landroid/app/Dialog;:GetOnCreateDialog_Landroid_os_Bundle_Handler\n" +
			"n_onAttach:(Landroid/app/Activity;)V:GetOnAttach_Landroid_app_Activity_Handler\n" +
			"n_onDismiss:(Landroid/content/DialogInterface;)V:GetOnDismiss_Landroid_content_DialogInterface_Handler\n" +
			"n_onStart:()V:GetOnStartHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("StockMobile.And.Screens.Dialogs.SearchDialog, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", SearchDialog.class, __md_methods);
	}


	public SearchDialog () throws java.lang.Throwable
	{
		super ();
		// Runs only for this exact class, so a subclass's constructor can activate its own managed
		// type instead of this one.
		if (getClass () == SearchDialog.class)
			mono.android.TypeManager.Activate ("StockMobile.And.Screens.Dialogs.SearchDialog, StockMobileAndroid, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null", "", this, new java.lang.Object[] {  });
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


	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();


	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();

	private java.util.ArrayList refList;
	/**
	 * Holds Java objects the managed side hands over, so they stay reachable while this peer
	 * lives; the list is made on first use.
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
