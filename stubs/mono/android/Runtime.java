package mono.android;

import android.util.Log;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the managed runtime that hosts the app's managed (C#) classes, which these machines
 * lack. register binds each n_ method that a Java peer lists to the native library "monodroid"
 * (JNI RegisterNatives), which hands every call back to dispatch with the peer and its arguments.
 * The managed side of a type is a Handler that the app sets; with none, a call does what a managed
 * override that only calls its base does.
 */
public final class Runtime {

    private static final String TAG = "monodroid";

    /** The managed side of one managed type: gets each call its peers forward. */
    public interface Handler {
        Object invoke(Object peer, String method, Object[] args) throws Throwable;
    }

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    /** The Java method name of each bound n_ method, without the prefix, by the slot it is bound to. */
    private static final List<String> slots = new CopyOnWriteArrayList<>();

    static {
        System.loadLibrary("monodroid");
    }

    /** Binds each "n_name:(signature)return:handler" line of methods to its own slot. */
    public static synchronized void register(String managedType, Class<?> javaClass, String methods) {
        for (String line : methods.split("\n")) {
            String[] entry = line.split(":");
            bind(javaClass, entry[0], entry[1], slots.size());
            slots.add(entry[0].substring(2));
        }
    }

    /**
     * Registers the managed side for a type, keyed by the managed type name up to its first comma,
     * e.g. "StockMobile.Core.SAL.RFIDChainway+SdkReceiver". Null removes it.
     */
    public static void setHandler(String typeName, Handler handler) {
        if (handler == null)
            handlers.remove(typeName.split(",")[0]);
        else
            handlers.put(typeName.split(",")[0], handler);
    }

    /** Runs the Java superclass's method of that name on the peer, non-virtually (a managed base call). */
    public static Object invokeBase(Object peer, String method, Object[] args) {
        try {
            return base(peer, method).invokeWithArguments(args);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    /** Called by the library for each forwarded call, with the slot that its n_ method is bound to. */
    private static Object dispatch(int slot, Object peer, Object[] args) throws Throwable {
        String method = slots.get(slot);
        Handler handler = handlers.get(TypeManager.types.getOrDefault(peer, "").split(",")[0]);
        if (handler != null)
            return handler.invoke(peer, method, args);
        MethodHandle base;
        try {
            base = base(peer, method);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, peer.getClass().getName() + "." + method + ": no managed handler and no base method");
            return null;
        }
        return base.invokeWithArguments(args);
    }

    /** The superclass's method that the peer's n_ method stands in for, bound to the peer. */
    private static MethodHandle base(Object peer, String method) throws ReflectiveOperationException {
        for (Class<?> c = peer.getClass(); c != null; c = c.getSuperclass())
            for (Method n : c.getDeclaredMethods())
                if (n.getName().equals("n_" + method))
                    return MethodHandles.privateLookupIn(c, MethodHandles.lookup())
                            .findSpecial(c.getSuperclass(), method,
                                    MethodType.methodType(n.getReturnType(), n.getParameterTypes()), c)
                            .bindTo(peer);
        throw new NoSuchMethodException(peer.getClass().getName() + ".n_" + method);
    }

    private static native void bind(Class<?> javaClass, String name, String signature, int slot);
}
