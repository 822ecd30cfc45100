/*
 * Base for queued work identified by a key; equality compares only that key, and execute holds the
 * work the worker runs.
 */
package com.apps.insert.cache;

public abstract class NamedTask {
	public String key = "";
	
	public NamedTask(String taskName){
		this.key = taskName;
	}
	
	public abstract void execute();
	
	public String getKey(){
		return key;
	}
	
	@Override
	public boolean equals(Object o) {
		NamedTask namedTask = (NamedTask) o;
		return this.key.equals(namedTask.getKey());
	}
	
}
