/*
 * Each helper is immutable. forClass or of fixes the class searched and the receiver object; field
 * and method build a new helper around the value they read; getMethod and getMethodWithArg bind a
 * call that invoke() runs later. Lookups climb from that class through its superclasses and force
 * access, and every lookup or call failure surfaces as ReflectException.
 */
package app.system;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches hidden Wi-Fi and tethering members by reflection. A helper stands on a class (static
 * members) or an object; field and method hand on a helper on the value they give, get returns
 * that value. Every failure comes as a ReflectException.
 */
public final class WifiReflectHelper {
    /**
     * For a helper made by forClass the target is null, so only static members can be read or
     * called through it.
     */
    private final Class<?> type;

    private final Object target;

    private final String boundMethod;

    private final Object[] boundArgs;

    private WifiReflectHelper(Class<?> type, Object target, String boundMethod, Object[] boundArgs) {
        this.type = type;
        this.target = target;
        this.boundMethod = boundMethod;
        this.boundArgs = boundArgs;
    }

    public static WifiReflectHelper forClass(String className) {
        try {
            return new WifiReflectHelper(Class.forName(className), null, null, null);
        } catch (ClassNotFoundException e) {
            throw new ReflectException("no class " + className, e);
        }
    }

    public static WifiReflectHelper forName(String className) {
        return forClass(className);
    }

    public static WifiReflectHelper of(Object object) {
        if (object == null) {
            throw new ReflectException("no object", null);
        }
        return new WifiReflectHelper(object.getClass(), object, null, null);
    }

    private static WifiReflectHelper wrap(Object value) {
        // A null value gets Object as its class, so a chain can continue past it but finds only
        // Object's members, with a null receiver.
        return new WifiReflectHelper(value == null ? Object.class : value.getClass(), value, null, null);
    }

    /**
     * The object the helper stands on: the value of the last field or method.
     */
    public Object get() {
        return target;
    }

    public WifiReflectHelper field(String name) {
        // getDeclaredField sees private fields but only of one class, so the loop climbs the
        // superclasses and the first class that declares the name wins.
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return wrap(field.get(target));
            } catch (NoSuchFieldException e) {
                // Looked for further up.
            } catch (IllegalAccessException | RuntimeException e) {
                throw new ReflectException("field " + name + " not readable", e);
            }
        }
        throw new ReflectException("no field " + name, null);
    }

    /**
     * Calls the no-argument method of that name and wraps its result. A void method gives null, so
     * the next helper stands on Object.
     */
    public WifiReflectHelper method(String name) {
        return wrap(invoke(name));
    }

    /**
     * Calls the method of that name whose parameters take the arguments.
     *
     * @param name the method
     * @param args its arguments
     * @return what it returned
     */
    public Object invoke(String name, Object... args) {
        // Lookup failures are thrown by findMethod before the try. Inside the try, an exception
        // thrown by the called method arrives wrapped in InvocationTargetException and becomes the
        // cause of the ReflectException.
        Method method = findMethod(name, args);
        try {
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (IllegalAccessException | InvocationTargetException | RuntimeException e) {
            throw new ReflectException("call " + name + " failed", e);
        }
    }

    /**
     * Because arg is typed Object, it always becomes exactly one argument, even when it is null or
     * an array at run time.
     */
    public Object invokeSingle(String name, Object arg) {
        return invoke(name, arg);
    }

    /**
     * A helper that calls the method without arguments when its invoke() is called.
     */
    public WifiReflectHelper getMethod(String name) {
        return new WifiReflectHelper(type, target, name, new Object[0]);
    }

    public WifiReflectHelper getMethodWithArg(String name, Object arg) {
        return new WifiReflectHelper(type, target, name, new Object[]{arg});
    }

    public Object invoke() {
        if (boundMethod == null) {
            throw new ReflectException("no method chosen", null);
        }
        // boundArgs is passed as the varargs array itself, so its elements are the arguments.
        return invoke(boundMethod, boundArgs);
    }

    private Method findMethod(String name, Object[] args) {
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            // The first method whose name matches and whose parameters accept the arguments wins.
            // When two overloads both accept them, the choice follows the order in which
            // reflection lists the methods.
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        throw new ReflectException("no method " + name, null);
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null) {
                if (params[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(params[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        return type == double.class ? Double.class : Void.class;
    }
}
