/*
 * Finds a method by class name, method name and parameter types, lifts its access check and calls
 * it. A missing method, or an exception thrown inside the call, becomes a logged null.
 */
package reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.log.Logger2;

/**
 * Reaches a method that a library keeps to itself.
 */
public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * The declared method of that name and parameters, made callable; null when there is none.
     *
     * @throws ClassNotFoundException when the class is missing
     */
    public static Method getMethod(String name, Class<?>[] parameterTypes, String className)
        throws ClassNotFoundException {
        try {
            // getDeclaredMethod sees only methods declared by that class itself, not inherited
            // ones; a missing class still throws to the caller.
            Method method = Class.forName(className).getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            Logger2.error("ReflectionUtil", "no method ", name);
            return null;
        }
    }

    /**
     * Calls the method; null when it is null or threw.
     *
     * @throws IllegalAccessException when the method may not be called
     */
    public static Object invokeMethod(Object target, Method method, Object[] args) throws IllegalAccessException {
        if (method == null) {
            return null;
        }
        try {
            // A null result can also mean a void method or one that returned null; for a static
            // method the target may be null.
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Logger2.error("ReflectionUtil", "method threw ", e.getCause());
            return null;
        }
    }
}
