package com.bratavio.sdk.antivirus;

/**
 * add wakes every waiting reader, and remove and peek wait while the queue is empty. All of them
 * lock on lock.
 */
public class ScanResultQueue extends SyncLinkedQueue implements FileQueue{
    protected Object lock = new Object();

    @Override
    public void add(Object obj){
        synchronized(lock){
            super.add(obj);
            lock.notifyAll();
        }
    }

    @Override
    public Object remove(){
        synchronized(lock){
            while(isEmpty()){
                try{
                    // An interrupt ends the wait silently, and the call goes on to super.remove().
                    lock.wait();
                } catch(InterruptedException ex){
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return super.remove();
        }
    }

    @Override
    public Object peek(){
        synchronized(lock){
            if(isEmpty()){
                try{
                    lock.wait();
                } catch(InterruptedException ex){
                }
            }
            return super.peek();
        }
    }
}
