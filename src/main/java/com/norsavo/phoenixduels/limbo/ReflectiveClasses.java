package com.norsavo.phoenixduels.limbo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches classes by name that an edition may not hold (the Premium-only ones), so callers have
 * no compile-time dependency on them. An absent class or method gives null or does nothing.
 */
public final class ReflectiveClasses {

    private ReflectiveClasses() {
    }

    /** A new instance by the class's no-argument constructor; null when the class is absent or cannot be built. */
    public static Object newInstanceOrNull(String className) {
        // Class.forName also initialises the class, so a failing static initialiser ends up in the
        // catch below.
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            // Every failure gives null: an absent class, no no-argument constructor, a constructor
            // that throws (wrapped as InvocationTargetException), or a class whose own
            // dependencies are missing (LinkageError).
            return null;
        }
    }

    /** Calls the class's static no-argument method; nothing happens when the class or method is absent. */
    public static void invokeStaticNoArgs(String className, String methodName) {
        Method method = findOrNull(className, methodName);
        if (method != null) invoke(method);
    }

    /** Calls the class's static method that takes one argument of the given type; nothing happens when absent. */
    public static void invokeStaticWithArg(String className, String methodName, Class<?> argumentType, Object argument) {
        Method method = findOrNull(className, methodName, argumentType);
        if (method != null) invoke(method, argument);
    }

    /**
     * Only public methods are found, inherited ones included, and the parameter types must match
     * exactly.
     */
    private static Method findOrNull(String className, String methodName, Class<?>... parameterTypes) {
        try {
            return Class.forName(className).getMethod(methodName, parameterTypes);
        } catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
            return null;
        }
    }

    /** An exception thrown by the called method itself is passed on, unchecked. */
    private static void invoke(Method method, Object... arguments) {
        try {
            // The receiver is null, so only static methods can be called this way.
            method.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unchecked causes are rethrown as they are, so callers see the called method's own
            // exception; checked ones are wrapped with the method's name.
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(method.getDeclaringClass().getName() + "." + method.getName() + " failed", cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
