/*
 * A list that quietly ignores a null element and treats a null or empty collection argument as a
 * no-op. In each of those cases it returns false without throwing or changing the list. Each
 * override checks its argument first and only then delegates to ArrayList.
 */
package com.bilibili.bplus.followingcard.helper.sys;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayListSafe<E> extends ArrayList<E> {

    @Override
    public boolean add(E object) {
        // A null passed to add is not stored. False is returned so callers can tell nothing was
        // added.
        if(object == null){
            return false;
        }
        return super.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
         if(collection == null || collection.isEmpty()){
            return false;
        }
        return super.addAll(collection);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
       if(collection == null || collection.isEmpty()){
            return false;
        }
        return super.addAll(index, collection);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        if(collection == null || collection.isEmpty()){
            return false;
        }
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        // With an empty collection, ArrayList.retainAll would remove every element. Here the list
        // is left as it is and false is returned.
        if(collection == null || collection.isEmpty()){
            return false;
        }
        return super.retainAll(collection);
    }
}
