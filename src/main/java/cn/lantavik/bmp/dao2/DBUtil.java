/*
 * Maps entity objects to and from SQLite rows by reflection. getContentValues turns declared
 * fields into column values, and getObject builds an entity from the cursor's current row by
 * matching names.
 */
package cn.lantavik.bmp.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 实体对象与数据库记录的转换，字段名与列名相同
 */
public class DBUtil {

	/**
	 * 实体转成ContentValues：跳过静态字段、id和值为null的字段（更新时保留原值）
	 */
	public static ContentValues getContentValues(Object bean) throws Exception {
		ContentValues values = new ContentValues();
		for (Field field : bean.getClass().getDeclaredFields()) {
			// Only fields declared on the class itself are seen, not inherited ones, and a field
			// named id is never written.
			if (Modifier.isStatic(field.getModifiers()) || "id".equals(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(bean);
			if (value == null) {
				continue;
			}
			String name = field.getName();
			// Values of any other type, such as Float or nested objects, are dropped without
			// error.
			if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else if (value instanceof Boolean) {
				values.put(name, (Boolean) value);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			}
		}
		return values;
	}

	/**
	 * 当前记录转成实体：按列名（不区分大小写）给同名字段赋值，没有对应字段的列忽略
	 */
	public static Object getObject(Cursor cursor, Class<?> cls) {
		Object obj;
		try {
			// Needs an accessible no-argument constructor; if creation fails, the stack trace is
			// printed and null is returned.
			obj = cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		for (String column : cursor.getColumnNames()) {
			Field field = findField(cls, column);
			if (field == null) {
				continue;
			}
			int index = cursor.getColumnIndex(column);
			try {
				field.setAccessible(true);
				// Only String, int, long and double fields, boxed or not, are set; others such as
				// boolean keep their default. A failed set is printed and skipped, so the other
				// columns are still read.
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(obj, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					field.set(obj, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(obj, cursor.getLong(index));
				} else if (type == double.class || type == Double.class) {
					field.set(obj, cursor.getDouble(index));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}

	private static Field findField(Class<?> cls, String column) {
		for (Field field : cls.getDeclaredFields()) {
			// Matching ignores case, so column MSGID fills field msgId; the first match in
			// declaration order wins.
			if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(column)) {
				return field;
			}
		}
		return null;
	}
}
