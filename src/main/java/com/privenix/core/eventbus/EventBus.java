package com.privenix.core.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tag-based event bus. An event reaches every registered method annotated with @Subscriber whose
 * tag equals the posted tag and whose parameter type (primitives boxed) accepts the event. Methods
 * of any visibility in the class and its superclasses count. Delivery happens on the main thread.
 */
public class EventBus {

    private static final String TAG = "EventBus";

    private static final EventBus DEFAULT = new EventBus();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Registered objects and their subscriber methods, by identity. */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();

    /** Subscriber methods per class, found once. */
    private final Map<Class<?>, List<Method>> methodCache = new HashMap<>();

    /** Sticky events as {event, tag}; one per event class and tag. */
    private final List<Object[]> stickyEvents = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registering an object twice has no further effect. Objects without subscriber methods are
     * accepted.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            if (!subscribers.containsKey(subscriber)) {
                subscribers.put(subscriber, findMethods(subscriber.getClass()));
            }
        }
    }

    /** Registers, then delivers every stored sticky event that one of the object's methods takes. */
    public void registerSticky(Object subscriber) {
        register(subscriber);
        List<Object[]> sticky;
        List<Method> methods;
        synchronized (this) {
            sticky = new ArrayList<>(stickyEvents);
            methods = subscribers.get(subscriber);
        }
        if (methods == null) {
            return;
        }
        for (Object[] entry : sticky) {
            for (Method method : methods) {
                if (matches(method, entry[0], (String) entry[1])) {
                    deliver(subscriber, method, entry[0]);
                }
            }
        }
    }

    /** Unregistering an object that is not registered does nothing. */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (this) {
            subscribers.remove(subscriber);
        }
    }

    public void post(Object event, String tag) {
        List<Object> targets = new ArrayList<>();
        List<Method> targetMethods = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Object, List<Method>> entry : subscribers.entrySet()) {
                for (Method method : entry.getValue()) {
                    if (matches(method, event, tag)) {
                        targets.add(entry.getKey());
                        targetMethods.add(method);
                    }
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            deliver(targets.get(i), targetMethods.get(i), event);
        }
    }

    /**
     * Stores the event for later registerSticky calls, replacing a stored event of the same class
     * and tag, and posts it to the current subscribers.
     */
    public void postSticky(Object event, String tag) {
        synchronized (this) {
            Iterator<Object[]> it = stickyEvents.iterator();
            while (it.hasNext()) {
                Object[] entry = it.next();
                if (sameTag((String) entry[1], tag) && entry[0] != null && event != null
                        && entry[0].getClass() == event.getClass()) {
                    it.remove();
                }
            }
            stickyEvents.add(new Object[]{event, tag});
        }
        post(event, tag);
    }

    /** Removes the stored sticky events with this tag that are instances of type. */
    public void removeStickyEvent(Class<?> type, String tag) {
        synchronized (this) {
            Iterator<Object[]> it = stickyEvents.iterator();
            while (it.hasNext()) {
                Object[] entry = it.next();
                if (sameTag((String) entry[1], tag) && type.isInstance(entry[0])) {
                    it.remove();
                }
            }
        }
    }

    private List<Method> findMethods(Class<?> clazz) {
        List<Method> cached = methodCache.get(clazz);
        if (cached != null) {
            return cached;
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = clazz; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1
                        && !isOverridden(method, methods)) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        methodCache.put(clazz, methods);
        return methods;
    }

    private static boolean isOverridden(Method method, List<Method> found) {
        int mod = method.getModifiers();
        if (Modifier.isPrivate(mod) || Modifier.isStatic(mod)) {
            return false;
        }
        for (Method m : found) {
            if (m.getName().equals(method.getName())
                    && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.") || name.startsWith("kotlin.");
    }

    private static boolean matches(Method method, Object event, String tag) {
        if (!sameTag(method.getAnnotation(Subscriber.class).tag(), tag)) {
            return false;
        }
        Class<?> type = method.getParameterTypes()[0];
        if (event == null) {
            return !type.isPrimitive();
        }
        return box(type).isInstance(event);
    }

    private static boolean sameTag(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    /**
     * On the main thread the method runs at once; from other threads it is posted to the main
     * looper and skipped if the subscriber has unregistered meanwhile.
     */
    private void deliver(Object subscriber, Method method, Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invoke(subscriber, method, event);
        } else {
            mainHandler.post(() -> {
                boolean registered;
                synchronized (this) {
                    registered = subscribers.containsKey(subscriber);
                }
                if (registered) {
                    invoke(subscriber, method, event);
                }
            });
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + method + " failed", e.getCause());
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }
}
