// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Query over the stored objects of one class; conditions read public fields by name. */
public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean matches(Object fieldValue);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /** Exact, case-sensitive match; a null value matches null fields. */
    public RealmQuery<E> equalTo(String fieldName, final String value) {
        checkField(fieldName);
        fieldNames.add(fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
        return this;
    }

    /** Case-sensitive substring match; null fields never match. */
    public RealmQuery<E> contains(String fieldName, final String value) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null 'value' required in contains()");
        }
        checkField(fieldName);
        fieldNames.add(fieldName);
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return fieldValue != null && fieldValue.toString().contains(value);
            }
        });
        return this;
    }

    /** First match in insertion order, or null. */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    /** All matches in insertion order. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    private List<E> find() {
        List<E> result = new ArrayList<>();
        for (E object : realm.snapshot(clazz)) {
            boolean ok = true;
            for (int i = 0; i < conditions.size() && ok; i++) {
                ok = conditions.get(i).matches(readField(object, fieldNames.get(i)));
            }
            if (ok) {
                result.add(object);
            }
        }
        return result;
    }

    private void checkField(String fieldName) {
        findField(clazz, fieldName);
    }

    private static Field findField(Class<?> clazz, String fieldName) {
        try {
            return clazz.getField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
    }

    static Object readField(Object object, String fieldName) {
        try {
            return findField(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not readable", e);
        }
    }
}
