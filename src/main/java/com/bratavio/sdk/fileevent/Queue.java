/*
 * The minimal FIFO contract and the Node cell that LinkedQueue chains; in LinkedQueue, dequeue
 * returns null when the queue is empty.
 */
package com.bratavio.sdk.fileevent;

interface Queue {
	public void enqueue (Object o);
	public Object dequeue();

	class Node {
	
		private Object value;
		private Node next;
	
		public Node(Object v) {
			value = v;
		}
	
		public Object getValue(){
			return value;
		}
	
		public Node getNext(){
		    return next;
		}
	
		public void setNext(Node n){
		    next = n;
		}
	}
}
