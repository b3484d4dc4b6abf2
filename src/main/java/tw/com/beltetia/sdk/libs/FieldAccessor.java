/*
 * Reads and writes one named field of a given object by reflection, even when the field is private
 * or declared in a superclass. The lookup happens on the first get or set and its result is
 * cached, so later calls reuse the same Field.
 */
package tw.com.beltetia.sdk.libs;

import java.lang.reflect.Field;

public final class FieldAccessor<T> {

	private Object target;
	private String fieldName;
	private Field field;
	private boolean fieldResolved;

	public FieldAccessor(Object target, String fieldName) {
		if (target == null) {
			throw new IllegalArgumentException("obj cannot be null");
		}
		this.target = target;
		this.fieldName = fieldName;
	}

	// looks the field up once, walking up the class hierarchy
	private void resolveField() {
		if (fieldResolved) {
			return;
		}
		// The flag is set before the search, so a failed lookup is never repeated; field then
		// stays null and every get or set throws NoSuchFieldException.
		fieldResolved = true;
		Class<?> clazz = target.getClass();
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(fieldName);
				field.setAccessible(true);
				this.field = field;

				return;
			} catch (Exception ex) {
				// not declared here, try the superclass
			} finally {
				clazz = clazz.getSuperclass();
			}
		}
	}

	public T get() throws IllegalAccessException, NoSuchFieldException {
		resolveField();
		if (field == null) {
			throw new NoSuchFieldException();
		}
		try {
			@SuppressWarnings("unchecked")
			T ret = (T) field.get(target);
			return ret;
		} catch (ClassCastException ex) {
			throw new IllegalArgumentException("unable to cast object");
		}
	}

	public void set(T val) throws IllegalAccessException, NoSuchFieldException {
		resolveField();
		if (field == null) {
			throw new NoSuchFieldException();
		}
		field.set(target, val);
	}
}
