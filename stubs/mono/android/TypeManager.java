package mono.android;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the managed runtime's type manager, which these machines lack. Activate would build
 * the managed object behind a Java peer; here it records which managed type the peer stands for,
 * and Runtime hands the peer's calls to the handler set for that type.
 */
public final class TypeManager {

    /** The managed type name of each activated peer. */
    static final Map<Object, String> types = Collections.synchronizedMap(new WeakHashMap<>());

    public static void Activate(String typeName, String signature, Object instance, Object[] args) {
        types.put(instance, typeName);
    }
}
