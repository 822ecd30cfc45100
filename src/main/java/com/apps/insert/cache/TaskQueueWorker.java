/*
 * Runs on its own thread, sleeping 50 ms at a time while the owner's queue is empty, then taking
 * one task from the end picked by the owner's mode and executing it.
 */
package com.apps.insert.cache;

/**
 * Queue worker
 */
class TaskQueueWorker implements Runnable {
	private NamedTask current;
	public volatile boolean running;
	final TaskQueue owner;
	
	TaskQueueWorker(TaskQueue taskQueue){
		this.owner = taskQueue;
		this.running = false;
		this.current = null;
	}
	
	@Override
	public void run() {
		try {
			running = true;
			while(running) {
				// After stop clears running and nulls the queue, these null checks let both loops
				// exit instead of waiting.
				while(owner.queue!=null && owner.queue.isEmpty()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(owner.queue!=null){
					if(owner.mode ==0){
						current = owner.queue.removeLast();
					}
					else{
						current = owner.queue.removeFirst();
					}				
					if (current != null) {
						// A task that throws ends itself alone; the worker goes on with the next.
						try {
							current.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}
}
