/*
 * Performs the reflective calls that PixelUtils relies on: a static factory call, a constructor
 * call and an instance method call, each loading classes through the system class loader. Every
 * failure is swallowed and reported as a null result.
 */
package com.linecorp.linemusic.android.util;

import java.lang.reflect.Method;

public class ReflectionUtils {

    public static Object staticInstance(String className, String methodName, String argument) {
       Object result = null;

        try {
            // The parameter type is taken from the argument's runtime class, so only a static
            // method declared with exactly a String parameter matches; a null argument throws and
            // yields null.
            result = ClassLoader.getSystemClassLoader().loadClass(className).getMethod(methodName, new Class[]{argument.getClass()}).invoke((Object) null, new Object[]{argument});
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return result;
    }

    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) {
        Object instance = null;

        try {
            Class<?> type = ClassLoader.getSystemClassLoader().loadClass(className);
            // getConstructor finds only public constructors whose parameter types match exactly.
            instance = type.getConstructor(parameterTypes).newInstance(args);
        } catch (Exception e) {
            JavaUtils.eat(e);
        }

        return instance;
    }

    public static Object callMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Object result = null;

        try {
            // getMethod finds only public methods, including inherited ones; a null target fails
            // on getClass and yields null.
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            result = method.invoke(target, args);
        } catch (Exception e) {
            // failures are ignored and yield null
        }

        return result;
    }
}
