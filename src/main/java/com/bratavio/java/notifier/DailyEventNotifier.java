/*
 * Keeps event listeners in buckets, one per timer interval, and each bucket owns a TimerController
 * built with that interval. addListener puts a listener in the bucket for its interval and creates
 * the bucket on first use. removeListener takes it out and, once a bucket is empty, fires that
 * bucket's timer and discards it. notifyEvent receives the firing interval as its data, finds the
 * bucket under the same string key and calls its listeners in priority order on the caller's
 * thread. One eager instance is shared, and adds and removes synchronize on it.
 */
package com.bratavio.java.notifier;

import com.bratavio.platform.utils.TimerController;

import java.util.Hashtable;
import java.util.Vector;

public class DailyEventNotifier extends EventNotifier {
    private static final DailyEventNotifier instance = new DailyEventNotifier();
    // listener buckets keyed by the timer interval as a string
    private Hashtable buckets = new Hashtable<>();

    public static final DailyEventNotifier getInstance() {
        return instance;
    }

    /**
     * Private, so the instance from getInstance is the only one.
     */
    private DailyEventNotifier() {
    }

    /**
     * Inserts before the first entry with strictly lower priority, so ties keep arrival order:
     * with priorities [10, 5], a new 5 goes to the end and a new 7 goes between them. A null
     * bucket is ignored.
     */
    private synchronized void insertRecord(ListenerBucket listeners, ListenerRecord record) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ListenerRecord listener = (ListenerRecord) listeners.elementAt(i);
                if (record.priority > listener.priority) {
                    listeners.insertElementAt(record, i);
                    return;
                }
            }

            listeners.addElement(record);
        }
    }

    /**
     * Walks backwards so that removing an element does not shift the ones still to be checked.
     * Every record whose listener equals the given one is removed, whatever its priority.
     */
    private synchronized void removeRecord(ListenerBucket listeners, EventListener listener) {
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ListenerRecord record = (ListenerRecord) listeners.elementAt(i);
                if (listener.equals(record.listener)) {
                    listeners.removeElementAt(i);
                }
            }
        }
    }

    @Override
    public void addListener(EventListener listener, int priority) {
        // Uses the fixed interval 86400000, which is 24 × 60 × 60 × 1000.
        addListener(listener, priority, 86400000L);
    }

    public synchronized void addListener(EventListener listener, int priority, long interval) {
        // A zero or negative interval is ignored, so no bucket or timer is created for it.
        if (interval <= 0) {
            return;
        }
        // The interval as decimal text is the map key, e.g. 86400000L becomes "86400000";
        // removeListener and notifyEvent build the key the same way.
        String key = String.valueOf(interval);

        ListenerBucket listeners = (ListenerBucket) buckets.get(key);
        if (listeners == null) {
            listeners = new ListenerBucket(interval);
            buckets.put(key, listeners);
        }

        // contains matches a record that wraps this listener, so adding it again with another
        // priority does nothing and the first priority stays.
        if (!listeners.contains(listener)) {
            insertRecord(listeners, new ListenerRecord(listener, priority));
        }
    }

    @Override
    public void removeListener(EventListener listener, int priority) {
        // The priority is passed on, but removal does not compare it.
        removeListener(listener, priority, 86400000L);
    }

    public synchronized void removeListener(EventListener listener, int priority, long interval) {
        if (interval <= 0) {
            return;
        }
        String key = String.valueOf(interval);

        ListenerBucket listeners = (ListenerBucket) buckets.get(key);
        if (listeners != null) {
            removeRecord(listeners, listener);

            // An emptied bucket fires its timer once through expire and leaves the map; a later
            // add for the same interval builds a new bucket and a new timer.
            if (listeners.size() == 0) {
                listeners.expire();
                buckets.remove(key);
            }
        }
    }

    @Override
    public int notifyEvent(int event, Object eventData) {
        // eventData must be a Long holding the interval, or the cast below throws. The result is 4
        // when there is no bucket; otherwise it starts at 3 and becomes the last listener's return
        // value.
        int result = 4;

        // the event data is the interval of the timer that fired
        long interval = ((Long) eventData).longValue();

        String key = String.valueOf(interval);
        ListenerBucket listeners = (ListenerBucket) buckets.get(key);
        if (listeners != null) {
            // An empty bucket found here is dropped, and the result stays 4.
            if (listeners.size() <= 0) {
                buckets.remove(key);
            } else {
                result = 3;
                // A listener returning 1 stops the loop, so the lower-priority listeners after it
                // are skipped.
                for (int i = 0; (i < listeners.size()) && (result != 1); i++) {
                    ListenerRecord record = (ListenerRecord) listeners.elementAt(i);
                    result = record.listener.onEvent(event, eventData);
                }
            }
        }

        return result;
    }

    /**
     * A Vector of ListenerRecords for one interval, together with the TimerController made with
     * that interval.
     */
    private static class ListenerBucket extends Vector {
        private TimerController expiry;

        private ListenerBucket(long interval) {
            this.expiry = new TimerController(interval);
        }

        private void expire() {
            this.expiry.fire();
        }

        /**
         * Tries equals in both directions: elementData[i].equals(object) lets a ListenerRecord
         * match the bare EventListener it wraps. A null argument matches only a null slot.
         */
        @Override
        public boolean contains(Object object) {
            boolean found = false;

            if (object != null) {
                for (int i = 0; i < this.elementCount; i++) {
                    if ((this.elementData[i].equals(object)) || (object.equals(this.elementData[i]))) {
                        found = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < this.elementCount; i++) {
                    if (this.elementData[i] == null) {
                        found = true;
                        break;
                    }
                }
            }

            return found;
        }
    }

    /**
     * Pairs a listener with its priority. hashCode and equals defer to the listener, so a record
     * counts as equal to the listener it holds.
     */
    private static class ListenerRecord {
        private EventListener listener;
        private int priority;

        private ListenerRecord(EventListener listener, int priority) {
            this.listener = listener;
            this.priority = priority;
        }

        @Override
        public int hashCode() {
            return this.listener.hashCode();
        }

        @Override
        public boolean equals(Object object) {
            return (super.equals(object)) || (this.listener.equals(object));
        }
    }
}
