/*
 * Opens temp.db, a working copy of the main database that the update DAOs write into. initDB seeds
 * the copy byte for byte from the DBOpenHelper file, replacing any earlier copy. onCreate and
 * onUpgrade are empty, so the tables come entirely from that copy. One lazily created instance,
 * built on the application context, is shared by all callers.
 */
package com.lantalio.atom.attemper.pubdb.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.pubdb.BaseDBOpenHelper;
import com.lantalio.atom.attemper.pubdb.DBOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DBOpenUpdateHelper extends BaseDBOpenHelper {
	
	public final static String DBNAME = "temp.db";

	private static DBOpenUpdateHelper instance = null;

	/**
	 * The first call creates the helper, and every later call returns that same object.
	 */
	public static DBOpenUpdateHelper getInstance() {
		if (instance == null) {
			synchronized (DBOpenUpdateHelper.class) {
				if (instance == null) {
					instance = new DBOpenUpdateHelper(AttemperApp.getContext());
				}
			}
		}
		return instance;
	}

	private DBOpenUpdateHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Left empty because the schema arrives with the file that initDB copies. If no copy exists,
	 * opening yields a database with no tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * DBUpdateManager.addTask calls this before queuing into an empty list. The DAOs then start
	 * from the current tables, including version.
	 */
	public static void initDB() {
		Context context = AttemperApp.getContext();
		File dbFile = context.getDatabasePath(DBOpenHelper.DBNAME);
		File targetFile = context.getDatabasePath(DBNAME);
		copyFile(dbFile, targetFile) ;
	}
	
	/**
	 * Copies in 5 KB chunks. Each read reports how many bytes it filled, and only that many are
	 * written, so a final chunk of 1,200 bytes is written as 1,200 bytes. Errors are only printed,
	 * so the caller cannot tell whether the copy finished.
	 */
	public static void copyFile(File srcFile , File desFile){
		BufferedInputStream bufferedInputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		
		try {
			if(desFile.exists()){
				desFile.delete() ;
			}
			bufferedInputStream = new BufferedInputStream( new FileInputStream(srcFile));
		    bufferedOutputStream = new BufferedOutputStream( new FileOutputStream(desFile));
			byte[] buffer=new byte[5*1024];
	        int count=0;
	         while ( (count=bufferedInputStream.read(buffer) )  !=-1) {
	                  bufferedOutputStream.write(buffer, 0, count);
	         }
	         bufferedOutputStream. flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bufferedInputStream != null){
				   try {
					bufferedInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
