/*
 * Priority queue built as a circular list of PrioritizedNodes behind a sentinel head, where each
 * node owns a SyncLinkedQueue for one priority. add reads the priority from Prioritized items, and
 * enqueueWithPriority files each item under the node for that priority. remove and peek work on
 * the first, highest-priority sub-queue. All of them hold the inherited lock, and each enqueue
 * notifies one thread waiting on it.
 */
package com.bratavio.sdk.antivirus;

class MessageQueue extends ScanResultQueue implements FileQueue, SyncQueue {

    protected class PrioritizedNode extends FileQueue.Node implements Prioritized {
        private int priority;

        public PrioritizedNode(Object obj, int i) {
            super(obj);
            this.priority = i;
        }

        @Override
        public int getPriority() {
            return this.priority;
        }
    }

    public MessageQueue() {
        // The sentinel starts pointing to itself, and its priority and null value are never read,
        // because the walk in enqueueWithPriority stops when it comes back to head.
        this.head = this.tail = new PrioritizedNode(null, 0);
        this.head.setNext(this.tail);
    }

    @Override
    public void add(Object obj) {
        // Items that aren't Prioritized go in at priority 0, behind any positive priority and
        // ahead of any negative one.
        if (obj instanceof Prioritized) {
            enqueueWithPriority(obj, ((Prioritized) obj).getPriority());
        } else {
            enqueueWithPriority(obj, 0);
        }
    }

    // Nodes are kept in descending priority order; each node holds the queue for one priority.
    public void enqueueWithPriority(Object obj, int i) {
        FileQueue fileQueue;
        synchronized (this.lock) {
            PrioritizedNode prioritizedNode = (PrioritizedNode) this.head;
            while (true) {
                PrioritizedNode nextNode = (PrioritizedNode) prioritizedNode.getNext();
                // Coming back to head means no node has a lower priority, so the new sub-queue is
                // appended and becomes the tail.
                if (nextNode == this.head) {
                    fileQueue = new SyncLinkedQueue();
                    PrioritizedNode prioritizedNode2 = new PrioritizedNode(fileQueue, i);
                    prioritizedNode2.setNext(this.head);
                    this.tail.setNext(prioritizedNode2);
                    this.tail = prioritizedNode2;
                    break;
                }
                if (i == nextNode.getPriority()) {
                    fileQueue = (FileQueue) nextNode.getValue();
                    break;
                }
                // Equal priorities were handled above, so here i is lower and the walk moves on.
                // With nodes 5 then 2, enqueueing at 3 passes 5 and is linked in before 2;
                // enqueueing at 1 reaches head and is appended.
                if (i <= nextNode.getPriority()) {
                    prioritizedNode = nextNode;
                    continue;
                }
                fileQueue = new SyncLinkedQueue();
                PrioritizedNode prioritizedNode3 = new PrioritizedNode(fileQueue, i);
                prioritizedNode.setNext(prioritizedNode3);
                prioritizedNode3.setNext(nextNode);
                break;
            }
            fileQueue.add(obj);
            this.lock.notify();
        }
    }

    @Override
    public Object remove() {
        Object remove;
        synchronized (this.lock) {
            FileQueue fileQueue = (FileQueue) super.peek();
            remove = fileQueue.remove();
            // Dropping an emptied sub-queue means the front node holds a pending item for the next
            // peek. A later item of that priority gets a fresh node.
            if (fileQueue.isEmpty()) {
                super.remove();
            }
        }
        return remove;
    }

    @Override
    public Object peek() {
        Object peek;
        synchronized (this.lock) {
            peek = ((FileQueue) super.peek()).peek();
        }
        return peek;
    }
}
