package com.lantalio.atom.attemper.login.utils;

import com.lantalio.tools.log.QLog;

import java.lang.reflect.Method;

public final class ReflectUtils {

    private ReflectUtils() {
    }

    /**
     * Calls a static method by name. Returns null when the class or method is missing or the call
     * throws; null types and args stand for a method without parameters.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
        try {
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getDeclaredMethod(methodName, types == null ? new Class<?>[0] : types);
            method.setAccessible(true);
            return method.invoke(null, args == null ? new Object[0] : args);
        } catch (Exception | LinkageError e) {
            QLog.d("ReflectUtils", "invoke " + className + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
