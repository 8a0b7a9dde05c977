/*
 * Reads declared fields and finds and calls declared methods by reflection. Each method returns
 * null instead of throwing when the target is null, the name is empty, or the lookup or access
 * fails.
 */
package qsbk.app.millionaire.utils.imagecache;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 用于简单反射的工具<br/>
 */
public final class ReflectionUtils {

	/**
	 * 获取object中的成员变量名为name的值
	 * 
	 * @param obj
	 * @param name
	 * @return
	 */
	public static final Object get(Object obj, String name) {
		Object fieldValue = null;
		if (obj == null || TextUtils.isEmpty(name)) {
			return fieldValue;
		}
		try {
			// Searches only the object's runtime class, so a field declared in a superclass is not
			// found and null is returned.
			Field field = obj.getClass().getDeclaredField(name);
			field.setAccessible(true);
			fieldValue = field.get(obj);
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return fieldValue;
	}

	/**
	 * 获取obj类中方法名为name的方法对象
	 * 
	 * @param obj
	 * @param name
	 * @param parameterTypes
	 * @return
	 */
	public static final Method getMethod(Object obj, String name,
			Class<?>... parameterTypes) {
		Method method = null;
		if (obj == null || TextUtils.isEmpty(name)) {
			return method;
		}
		try {
			// The parameter types must match the declaration exactly. Methods that are only
			// inherited are not found.
			method = obj.getClass().getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return method;
	}

	/**
	 * 执行对象object对象中的method，如果method为空，返回null
	 * 
	 * @param obj
	 * @param method
	 * @param params
	 * @return
	 */
	public static final Object invokeMethod(Object obj, Method method,
			Object... params) {
		Object result = null;
		if (method == null || obj == null) {
			return result;
		}
		try {
			method.setAccessible(true);
			// A null result is ambiguous: it can come from a void method or from an exception that
			// was printed here. A wrong argument count or type throws IllegalArgumentException,
			// which is not caught here.
			result = method.invoke(obj, params);
			method.setAccessible(false);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

}
