/*
 * Provides the shared public database as a lazily created singleton whose file is copied from the
 * app's assets rather than built with SQL. On the first getInstance call, if the versioned file is
 * missing, initDBFile copies the bundled asset into the databases directory and files from older
 * versions are deleted. The create, upgrade and downgrade callbacks do nothing, so schema changes
 * arrive as a new asset under a new file name with a raised VERSION.
 */
package com.lantalio.atom.attemper.pubdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lantalio.core.basectx.application.QApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 公用数据库
 */
public class DBOpenHelper extends BaseDBOpenHelper {
	/**
	 * The file name embeds VERSION, so raising VERSION makes isDBOK report a missing file and
	 * forces a fresh copy from assets.
	 */
	public static final String DBNAME = "qunar_pub_v" + VERSION + ".db";
	private static DBOpenHelper instance = null;

	public static DBOpenHelper getInstance() {
		if (null == instance) {
			synchronized (DBOpenHelper.class) {
				if (!isDBOK(QApplication.getContext())) {
					initDBFile(QApplication.getContext());
					/**
					 * 删除以前的所有公用数据库
					 */
					for (int i = 5; i < VERSION; i++) {
						File oldDBFile = QApplication.getContext().getDatabasePath("qunar_pub_v" + i + ".db");
						if (oldDBFile.exists()) {
							oldDBFile.delete();
						}
					}
				}
				instance = new DBOpenHelper(QApplication.getContext());
			}
		}
		return instance;
	}

	private DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * 数据库文件从安装包assets中复制，这里不建表，也不处理升级和降级。
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * 数据库初始化
	 */
	public static boolean initDBFile(Context context) {
		/**
		 * 数据库存放目录
		 */
		File dbFile = context.getDatabasePath(DBNAME);
		boolean isOK = true;

		if (dbFile.exists()) {
			dbFile.delete();
		} else {
			File parentFile = dbFile.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}

		FileOutputStream dbOut = null;
		InputStream input = null;

		try {
			input = context.getAssets().open("qunar_pub.db");
			dbOut = new FileOutputStream(dbFile);

			// 将数据库文件写入到手机存储中
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = input.read(buffer)) != -1) {
				dbOut.write(buffer, 0, len);
			}
			dbOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// Returns false and removes the partial copy, so isDBOK does not take it for a whole one.
			isOK = false;
			dbFile.delete();
		} finally {
			if (dbOut != null) {
				try {
					dbOut.close();
				} catch (IOException e) {
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return isOK;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public static boolean isDBOK(Context context) {
		/**
		 * 数据库存放目录
		 */
		File dbFile = context.getDatabasePath(DBNAME);
		return dbFile.exists();
	}
}
