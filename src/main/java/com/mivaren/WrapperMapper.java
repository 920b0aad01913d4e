package com.mivaren;

import java.lang.reflect.Constructor;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps, for each listener handed to the engine, the wrapper the engine holds, so the same wrapper
 * can be found again when the listener is unregistered. The wrapper of an interface I is the class
 * IWrpr beside it (e.g. TelematicsEventListenerWrpr), built around the listener; a listener type
 * without one is handed to the engine as it is.
 */
public class WrapperMapper {
    private final Map<Object, Object> wrappers = new IdentityHashMap<>();

    /**
     * Returns the wrapper already kept for l, or a new one.
     */
    public synchronized <T> T Wrap(Class<T> type, T l) {
        Object wrapper = wrappers.get(l);
        if (wrapper == null) {
            wrapper = l;
            try {
                Class<?> wrprClass = Class.forName(type.getName() + "Wrpr");
                Constructor<?> ctor = wrprClass.getConstructor(type);
                wrapper = ctor.newInstance(l);
            } catch (ReflectiveOperationException e) {
                // no wrapper class: the listener itself goes to the engine
            }
            wrappers.put(l, wrapper);
        }
        return type.cast(wrapper);
    }

    /**
     * Returns and forgets the wrapper kept for l, or null when l was never wrapped.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T Unwrap(T l) {
        return (T) wrappers.remove(l);
    }
}
