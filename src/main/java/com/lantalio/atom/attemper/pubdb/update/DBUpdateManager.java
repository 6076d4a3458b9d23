/*
 * Queues update jobs as TimerTasks and runs them one at a time, each on a new thread that
 * checkTask starts after the previous job returns. Adding to an empty queue first copies the main
 * database to temp.db when no copy exists, so jobs write into the copy. When the queue is empty,
 * checkTask schedules a check one second later. That check stores in NEED_DO_END_COPY whether the
 * copy is ready to replace the main database, and doEndCopy performs the swap. The tasks list is
 * the shared state, guarded by locking on itself.
 */
package com.lantalio.atom.attemper.pubdb.update;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.pubdb.DBOpenHelper;
import com.lantalio.core.basectx.application.QApplication;
import com.lantalio.storage.Storage;
import com.lantalio.tools.ArrayUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DBUpdateManager {

	private static DBUpdateManager singleInstance = null;
	/**
	 * Pending jobs in order. The running job stays at the head and is removed only after it
	 * returns.
	 */
	private static final LinkedList<TimerTask> tasks = new LinkedList<TimerTask>();
	public final static String NEED_DO_END_COPY = "DBUpdateManager_NEED_DO_END_COPY";



	public static DBUpdateManager getInstance() {
		if (singleInstance == null) {
			synchronized (DBUpdateManager.class) {
				if (singleInstance == null) {
					singleInstance = new DBUpdateManager();
				}
			}
		}
		return singleInstance;
	}

	private DBUpdateManager() {

	}

	/**
	 * This only enqueues the job; nothing runs until checkTask is called.
	 */
	public void addTask(TimerTask task) {
		synchronized (tasks) {

			// copy the current database only when no update is pending and no temp copy exists
			File endCopyFile = QApplication.getContext().getDatabasePath(DBOpenUpdateHelper.DBNAME);
			if (ArrayUtils.isEmpty(tasks) && !endCopyFile.exists()) {
				DBOpenUpdateHelper.initDB();
			}
			tasks.add(task);

		}
	}

	/**
	 * Returns false when file is null or missing. Otherwise desFile is moved aside first, put back
	 * if the rename fails, and renameTo's result is returned.
	 */
	public static synchronized boolean renameFile(File file, File desFile) {
		boolean result = false;
		if (file != null && file.exists()) {
			File oldFile = new File(desFile.getPath() + ".old");
			if (desFile.exists()) {
				desFile.renameTo(oldFile);
			}
			result = file.renameTo(desFile);
			if (!result) {
				oldFile.renameTo(desFile);
			} else {
				oldFile.delete();
			}
		}
		return result;
	}

	/**
	 * Runs once, 1000 ms later, on its own timer thread. A job added within that second makes the
	 * stored flag false.
	 */
	private void checkEnd() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {


			@Override
			public void run() {

				File srcFile = QApplication.getContext().getDatabasePath(DBOpenUpdateHelper.DBNAME);
				boolean needDoEndCopy = (ArrayUtils.isEmpty(tasks) && srcFile.exists()) ;
				Storage storage = Storage.newStorage(AttemperApp.getContext(),
						Config.STORAGE_OWNER_SYS);
				storage.putBoolean(NEED_DO_END_COPY, needDoEndCopy) ;
				// Ends the timer's thread; each empty queue makes a new timer.
				timer.cancel();
			}
		}, 1000);

	}

	/**
	 * Moves temp.db over the main database through renameFile. If the rename failed, the following
	 * delete discards the copy instead of keeping it for a retry.
	 */
	public void doEndCopy(){
		File srcFile = QApplication.getContext().getDatabasePath(DBOpenUpdateHelper.DBNAME);
		if (srcFile.exists()) {
			File desFile = QApplication.getContext().getDatabasePath(DBOpenHelper.DBNAME);
			renameFile(srcFile, desFile);
			srcFile.delete();
		}
	}

	/**
	 * Runs on the worker thread after a job returns. checkTask then starts the next job or, when
	 * the queue is empty, schedules checkEnd.
	 */
	private void onTaskComplete(TimerTask task) {
		synchronized (tasks) {
			tasks.remove(task);
			checkTask();
		}
	}

	public void checkTask() {
		synchronized (tasks) {
			if (tasks.size() > 0) {
				// Each job gets a new thread that runs the head of the queue. The lock is released
				// once the thread starts, so task.run executes outside it.
				new Thread(new Runnable() {

					@Override
					public void run() {
						TimerTask task = tasks.get(0);
						task.run();
						onTaskComplete(task);
					}
				}).start();

			} else {
				checkEnd();
			}
		}
	}

}
