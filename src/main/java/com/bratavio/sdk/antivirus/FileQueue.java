/*
 * Queue of arbitrary objects used to pass files and directories between components, with a singly
 * linked Node class for implementations to chain values.
 */
package com.bratavio.sdk.antivirus;

interface FileQueue {
	
    boolean isEmpty();
    Object remove(); 
    void add(Object o);
    Object peek();
    
    public class Node {

    	private Object value; 
        private Node next;

 
        public Node(Object value) {
            this.value = value; 
        }
        
        public Object getValue() {
			return value;
		}
        
        public Node getNext() {
			return next;
		}
        
        public void setNext(Node next) {
			this.next = next;
		}
 
    }
 

}
