package mono.android;

/**
 * Stand-in for the managed runtime's IGCUserPeer, which these machines lack: a Java peer of a
 * managed object, to which the runtime attaches the references that object holds.
 */
public interface IGCUserPeer {

    void monodroidAddReference(Object reference);

    void monodroidClearReferences();
}
