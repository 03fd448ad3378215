package ch.abacus.java;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * <p>Reflection helpers; failures come as unchecked exceptions unless noted</p>
 */
public final class ReflectionUtil {
	private ReflectionUtil() {
	}

	/**
	 * @param cls class declaring the field
	 * @param name field name
	 * @return the field, made accessible
	 */
	public static Field getAccessibleField(Class<?> cls, String name) {
		try {
			// Only fields declared by cls itself are found, not inherited ones.
			Field field = cls.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		}
		catch (NoSuchFieldException | RuntimeException e) {
			throw ExceptionUtil.toUnchecked(e);
		}
	}

	/**
	 * @param cls class declaring the method
	 * @param name method name
	 * @param paramTypes exact parameter types
	 * @return the method, made accessible
	 */
	public static Method getAccessibleMethod(Class<?> cls, String name, Class<?>... paramTypes) {
		try {
			// The lookup covers declared methods only and needs exact parameter types; a subtype
			// does not match.
			Method method = cls.getDeclaredMethod(name, paramTypes);
			method.setAccessible(true);
			return method;
		}
		catch (NoSuchMethodException | RuntimeException e) {
			throw ExceptionUtil.toUnchecked(e);
		}
	}

	/**
	 * Calls a static method without parameters.
	 * @param className fully qualified class name
	 * @param methodName method name
	 * @return what the method returned
	 */
	public static Object callStatic(String className, String methodName) {
		try {
			// The null target calls a static method. An exception thrown by the method arrives as
			// InvocationTargetException, and toUnchecked unwraps it.
			return getAccessibleMethod(Class.forName(className), methodName).invoke(null);
		}
		catch (ReflectiveOperationException e) {
			throw ExceptionUtil.toUnchecked(e);
		}
	}

	/**
	 * @param name fully qualified class name
	 * @return the class, null if it is not there
	 */
	public static Class<?> classForName(String name) {
		try {
			// The one-argument forName also initializes the class, so its static initializers run
			// here.
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Reads a field, usually a static one.
	 * @param cls class declaring the field, may be null
	 * @param fieldName field name
	 * @param target object to read from, null for a static field
	 * @return the value, null if cls is null or the field can't be read
	 */
	public static Object getStaticFieldObject(Class<?> cls, String fieldName, Object target) {
		if (cls == null) {
			return null;
		}
		try {
			Field field = cls.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (ReflectiveOperationException | RuntimeException e) {
			// Every failure gives null, so a field holding null cannot be told apart from a failed
			// read.
			return null;
		}
	}
}
