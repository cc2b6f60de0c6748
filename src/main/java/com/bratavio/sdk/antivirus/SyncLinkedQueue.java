package com.bratavio.sdk.antivirus;

/**
 * A synchronized linked queue; the head node is a sentinel
 * and the last node links back to it.
 */
class SyncLinkedQueue implements FileQueue {

  public Node head;
  public Node tail;
  
  /**
   * When empty, the sentinel links to itself and head equals tail.
   */
  public SyncLinkedQueue() {
    head = tail = new Node(null);
    head.setNext(tail);
  }

  public void dispose() {
    head = null;
    tail = null;
  }
  
  public synchronized boolean isEmpty() {
    return head == tail;
  }

  /**
   * The new node links back to the sentinel, keeping the ring closed.
   */
  public synchronized void add(Object element) {
    Node newNode = new Node(element);
    newNode.setNext(head);
    tail.setNext(newNode);
    tail = newNode;
  }

  public synchronized Object remove() {
    Node front = head.getNext();
    head.setNext(front.getNext());
    // Removing the last element resets tail to the sentinel, so isEmpty holds again.
    if (head.getNext() == head) tail = head;
    return front.getValue();
  }

  
  public synchronized Object peek() {
    return head.getNext().getValue();
  }

 

}
