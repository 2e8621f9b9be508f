package com.miviren.flower.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work, such as saving files, off the UI thread, one task after another.
 */
public class TaskManager {

	private static TaskManager instance;

	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	public void execRunnable(Runnable task) {
		mExecutor.execute(task);
	}
}
