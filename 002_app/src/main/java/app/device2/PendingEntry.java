package app.device2;

import android.content.ContentValues;
import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Keeps track of the current entry while pending values are iterated and committed.
 */
public class PendingEntry {
    public HashSet<Integer> filterSet;

    /** pending values, removed by key on commit */
    public HashMap<Long, ContentValues> pending;

    /** key of the current entry */
    public Long key;

    public Iterator<Map.Entry<Long, LinkedHashSet<ContentValues>>> iterator;

    public int position; // position of the current entry

    public Handler.Callback callback;
    public Object token;

    public HashMap<Integer, Long> idMap;

    /** on commit, receives the id mapped to the current position, keyed by the current key */
    public HashMap<Long, Long> remapTable; 

    public PendingEntry(HashSet<Integer> filered,
            HashMap<Long, ContentValues> pending, 
            Handler.Callback callback, Object cookie, 
            HashMap<Integer, Long> idMap,
            HashMap<Long, Long> remapTable){
        this.filterSet = filered;
        this.pending = pending;
        this.callback = callback;
        this.token = cookie;
        this.idMap = idMap;
        this.remapTable = remapTable;
    }

    public boolean isFiltered(){
        // A null filterSet filters no position.
        if(filterSet == null)
            return false;

        boolean result = filterSet.contains(position);

        return result;
    }


    public Handler.Callback getCallback(){
        return callback;
    }
    public Object getToken(){
        return token;
    }

    public void removeCurrent(){
        // Removes the entry the iterator returned last; does nothing until setState supplies an
        // iterator.
        if(iterator != null)
            iterator.remove();
    }
    public void commit() {
        // Dropping the key means a committed value is not processed again; a key absent from
        // pending is simply ignored.
        if(pending != null && pending.containsKey(key))
            pending.remove(key);
        // Only a position present in idMap adds a remap entry, so remapTable must be non-null
        // whenever idMap holds the current position.
        if(idMap!= null && idMap.containsKey(position))
            remapTable.put(key, idMap.get(position));
    }

    /**
     * Call once per entry before isFiltered, commit or removeCurrent, which all read this state.
     */
    public void setState(int position, 
            Long key,
            Iterator<Map.Entry<Long, LinkedHashSet<ContentValues>>> iterator ){
        this.iterator = iterator;
        this.position = position;
        this.key = key;
    }
}
