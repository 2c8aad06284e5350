// Stand-in: in-memory replacement for Realm, whose native library can't run on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Query result: a read-only snapshot list of the matching objects (not live like Realm's).
 * The objects themselves are the stored ones, so changes to them are visible everywhere.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Returns a new result sorted ascending by the named public field (nulls first). */
    public RealmResults<E> sort(final String fieldName) {
        List<E> sorted = new ArrayList<>(items);
        if (!sorted.isEmpty()) {
            // Validates the field name even when only one element is present.
            RealmQuery.readField(sorted.get(0), fieldName);
        }
        Collections.sort(sorted, new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public int compare(E a, E b) {
                Object va = RealmQuery.readField(a, fieldName);
                Object vb = RealmQuery.readField(b, fieldName);
                if (va == null || vb == null) {
                    return va == null ? (vb == null ? 0 : -1) : 1;
                }
                return ((Comparable) va).compareTo(vb);
            }
        });
        return new RealmResults<>(sorted);
    }
}
