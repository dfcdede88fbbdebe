/*
 * Holds a growable, ordered list of ActionRecord entries that can be serialized, cloned into an
 * independent list, and printed through the list's own toString.
 */
package com.evvemex.liveness;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActionRecordList implements Cloneable, Serializable {
    
    public final List<ActionRecord> items = new ArrayList<ActionRecord>(16);

    @Override
    public Object clone() throws CloneNotSupportedException {
        // items is final, so the copy gets its own list with the same records.
        ActionRecordList copy = new ActionRecordList();
        copy.items.addAll(items);
        return copy;
    }

    @Override
    public String toString() { return items.toString(); }
	
}
