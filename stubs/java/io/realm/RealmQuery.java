// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Query over the stored objects of one class; conditions read the models' public fields by name. */
public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private Predicate<Object> condition = o -> true;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // A null value throws NullPointerException when results are read, unlike Realm, which
        // matches fields that are null.
        condition = condition.and(o -> value.equals(field(o, fieldName)));
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        condition = condition.and(o -> field(o, fieldName) != null && field(o, fieldName).toString().contains(value));
        return this;
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The results are copied once here, unlike Realm's live, auto-updating results.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> found = new RealmResults<>();
        synchronized (Realm.class) {
            for (RealmObject o : Realm.STORE.getOrDefault(clazz, new ArrayList<>())) {
                if (condition.test(o)) {
                    found.add((E) o);
                }
            }
        }
        return found;
    }

    static Object field(Object object, String fieldName) {
        try {
            return object.getClass().getField(fieldName).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
