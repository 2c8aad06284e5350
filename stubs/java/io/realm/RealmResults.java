// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;

/** A query's result: the stored objects that matched, in the order they were stored. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> sorted = new RealmResults<>();
        sorted.addAll(this);
        sorted.sort(Comparator.comparing(o -> (Comparable) RealmQuery.field(o, fieldName)));
        return sorted;
    }
}
