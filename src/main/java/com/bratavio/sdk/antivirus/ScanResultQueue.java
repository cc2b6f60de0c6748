package com.bratavio.sdk.antivirus;

/**
 * add wakes one waiting reader, and remove and peek wait while the queue is empty. All of them
 * lock on lock.
 */
public class ScanResultQueue extends SyncLinkedQueue implements FileQueue{
    protected Object lock = new Object();

    @Override
    public void add(Object obj){
        synchronized(lock){
            super.add(obj);
            lock.notify();
        }
    }

    @Override
    public Object remove(){
        synchronized(lock){
            if(isEmpty()){
                try{
                    // An interrupt ends the wait silently, and the call goes on to super.remove().
                    lock.wait();
                } catch(InterruptedException ex){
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
