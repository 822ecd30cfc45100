/*
 * Runs after the click delay and calls showInsert with the activity as context.
 */
package com.apps.insert;

class ShowDelayRunnable implements Runnable {
		final ShowClickListener clickListener;
		ShowDelayRunnable(ShowClickListener listener){
			this.clickListener =listener;
		}		
		@Override
		public void run() {
				clickListener.activity.libraryProvider.showInsert(clickListener.activity);
			}
		}
