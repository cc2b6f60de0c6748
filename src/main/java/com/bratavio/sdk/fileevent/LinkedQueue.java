/*
 * A FIFO queue safe for several threads, built as a circular singly linked list in which the last
 * node links back to the sentinel head.
 */
package com.bratavio.sdk.fileevent;

class LinkedQueue implements Queue { // SinglyLinkedList

    protected Node head, tail;

    public LinkedQueue() {
        head = tail = new Node(null);
        head.setNext(tail);
    }

    public synchronized void enqueue(Object o) {
        Node node = new Node(o);
        node.setNext(head);
        tail.setNext(node);
        tail = node;
    }

    /**
     * When the queue is empty, head points to itself, so this returns the sentinel's null value
     * and leaves the queue unchanged.
     */
    public synchronized Object dequeue() {
        Node node = head.getNext();
        head.setNext(node.getNext());
        if (head.getNext() == head) {
            tail = head;
        }
        return node.getValue();
    }
}
