/*
 * Pairs a root string with a SyncQueue and compares pairs by root alone. A pair is also equal to
 * any object whose toString equals the root, such as a plain String. clearQueue drops the queue
 * without changing equality.
 */
package com.bratavio.sdk.antivirus;

class RootQueuePair {
    private String root;
    private SyncQueue queue;

    public RootQueuePair(final String root, final SyncQueue queue) {
        this.root = root;
        this.queue = queue;
    }

    public String getRoot() {
        return root;
    }

    public SyncQueue getQueue() {
        return queue;
    }

    public void clearQueue() {
        queue = null;
    }

    @Override
    public int hashCode() {
        // Uses the root's String hash, which matches the hash of a plain String holding the same
        // root.
        return root.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;
        if (obj instanceof RootQueuePair) {
            final RootQueuePair pair = (RootQueuePair) obj;
            retVal = root.equals(pair.root);
        } else if (root.equals(obj.toString())) {
            retVal = true;
        } else {
            retVal = super.equals(obj);
        }

        return retVal;
    }

    @Override
    public String toString() {
        return "RootQueuePair { root:" + root + ", queue:" + queue
                + " }";
    }

}
