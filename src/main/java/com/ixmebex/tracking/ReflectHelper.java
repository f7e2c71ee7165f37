/*
 * Each step returns a new wrapper. wrap(String) gives a class with no target, for static calls;
 * newInstance and wrap(Object) give a target. invoke picks a public method by name and argument
 * compatibility, then wraps its result. A null result is typed by the method's declared return
 * type with a null value, so further calls on it run as static calls.
 */
package com.ixmebex.tracking;

import java.lang.reflect.Method;

/**
 * Small reflection wrapper: a class (for static calls and new instances) or an object, and the
 * value of the last step. Every failure is an unchecked ReflectException.
 */
public class ReflectHelper {
    public final Class<?> type;
    public final Object value;

    private ReflectHelper(Class<?> type, Object value) {
        this.type = type;
        this.value = value;
    }

    public static ReflectHelper wrap(String className) {
        try {
            return new ReflectHelper(Class.forName(className), null);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectHelper wrap(Object object) {
        return new ReflectHelper(object.getClass(), object);
    }

    public ReflectHelper newInstance() {
        try {
            return wrap(type.getDeclaredConstructor().newInstance());
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    /** Calls the public method of that name whose parameters take the arguments. */
    public ReflectHelper invoke(String name, Object[] args) {
        // getMethods lists public methods, inherited ones included, in no guaranteed order. The
        // first match wins, so two overloads that both accept the arguments may resolve either
        // way.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                try {
                    method.setAccessible(true);
                    Object result = method.invoke(value, args);
                    return new ReflectHelper(result == null ? method.getReturnType() : result.getClass(), result);
                } catch (Throwable e) {
                    throw new ReflectException(e);
                }
            }
        }
        throw new ReflectException(new NoSuchMethodException(type.getName() + "." + name));
    }

    private static boolean accepts(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i];
            // A primitive parameter needs a non-null boxed argument whose class's TYPE field is
            // exactly that primitive. For example, Boolean.TYPE is boolean.class, so sLoggable
            // boxed as a Boolean matches. Widening, such as an Integer for a long, is rejected.
            if (param.isPrimitive()) {
                if (args[i] == null) {
                    return false;
                }
                try {
                    param = (Class<?>) args[i].getClass().getField("TYPE").get(null);
                } catch (Exception e) {
                    return false;
                }
                if (param != params[i]) {
                    return false;
                }
            } else if (args[i] != null && !param.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    public static class ReflectException extends RuntimeException {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
