/*
 * Queue that admits each distinct object only once, by equals and hashCode. Removed objects stay
 * in the seen table, so adding one again is ignored.
 */
package com.bratavio.sdk.antivirus;

import java.util.Hashtable;

class DedupQueue extends SyncLinkedQueue {

    private Hashtable seen;

    public DedupQueue() {

        this.seen = new Hashtable();
    }

    @Override
    public synchronized void add(Object obj) {

        if (!seen.containsKey(obj)) {
            seen.put(obj, obj);
            super.add(obj);
        }
    }

    @Override
    public synchronized Object remove(){
        return super.remove();
    }

}
