/*
 * Feeds NamedTasks to one background worker thread, created with the queue on the first submit.
 * The mode from the latest submit sets the order: 0 takes the newest first, any other value the
 * oldest. stop ends the worker and drops pending tasks.
 */
package com.apps.insert.cache;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A simple synchronized queue
 */
public class TaskQueue {
	
	private TaskQueueWorker worker;
	LinkedBlockingDeque<NamedTask> queue;
	int mode; //模式
	
	public void stop(){
		if(worker != null){
			worker.running = false;
		}
		if(queue != null){
			queue.clear();
		}
		worker = null;
		queue = null;
	}
	
	public boolean submit(NamedTask task,int mode) {
		if(worker == null){
			synchronized (this) {
				if(worker == null){
					worker = new TaskQueueWorker(this);
					queue = new LinkedBlockingDeque<NamedTask>();
					new Thread(worker).start(); //开启运行
				}
			}
		}
		this.mode = mode;
		return queue.offer(task); //专门增加元素的地方
	}
}
