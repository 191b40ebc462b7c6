/*
 * A LinkedList that keeps its elements unique and in ascending order on add. Lookups and removals
 * are synchronized on the list itself. Only add sorts; other inherited insert methods and iterator
 * take no lock and do not reorder.
 */
package com.drateto.core.auth2;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

public class SortedUniqueList<E> extends LinkedList<E> {

    @Override
    public synchronized boolean add(E object) {
        // A duplicate is left out, but add still returns true.
        if (super.contains(object)) return true;
        super.add(object);
        // Appends, sorts a copy in natural order (elements must be Comparable) and writes it back
        // in place. For example, [1, 4] plus 3 gives [1, 4, 3] and then [1, 3, 4].
        Object[] a = toArray();
        Arrays.sort(a);
        int index = 0;
        for (ListIterator it = this.listIterator(); it.hasNext(); index++) {
            it.next();
            it.set(a[index]);
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized boolean contains(Object object) {
        return super.contains(object);
    }

    @Override
    public synchronized E get(int index) {
        return super.get(index);
    }

    @Override
    public synchronized boolean isEmpty() {
        return super.isEmpty();
    }

    @Override
    public synchronized E remove(int index) {
        return super.remove(index);
    }

    @Override
    public synchronized boolean remove(Object object) {
        return super.remove(object);
    }

}
