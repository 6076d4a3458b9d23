/*
 * Fetches newer public-database data from the server and queues it for writing. deal() compares
 * each table's local version with the server version passed in, counts the requests needed, and
 * submits one request per outdated table. onMsgResult parses each reply by its request type and
 * hands an insert job to DBUpdateManager. onMsgEnd counts requests down and calls checkTask once
 * the count reaches zero. Both requests share the counter, so it must be set before either is
 * submitted.
 */
package com.lantalio.atom.attemper.pubdb.net;

import com.lantalio.atom.attemper.AttemperApp;
import com.lantalio.atom.attemper.Config;
import com.lantalio.atom.attemper.pubdb.CountryPrenumDBDao;
import com.lantalio.atom.attemper.pubdb.HolidaysDBDao;
import com.lantalio.atom.attemper.pubdb.bean.CountryPrenumResult;
import com.lantalio.atom.attemper.pubdb.bean.HolidaysResult;
import com.lantalio.atom.attemper.pubdb.update.CountryPrenumUpdateDBDao;
import com.lantalio.atom.attemper.pubdb.update.DBUpdateManager;
import com.lantalio.atom.attemper.pubdb.update.HolidaysUpdateDBDao;
import com.lantalio.json.JsonUtils;
import com.lantalio.libtask.AbsConductor;
import com.lantalio.libtask.ChiefGuard;
import com.lantalio.libtask.TaskCallback;
import com.lantalio.libtask.Ticket;
import com.lantalio.tools.log.QLog;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

/**
 * 数据库升级请求
 */
public class DataBaseUpdateDeal implements TaskCallback {

	/**
	 * Request type codes carried by DbConductor to route replies.
	 */
	public static final int UPDATE_TYPE_HOLIDAYS = 1;
	public static final int UPDATE_TYPE_COUNTRYPRENUM = 2;

	/**
	 * Requests still outstanding from the latest deal() call; reset at the start of each call.
	 */
	int taskCount = 0;
	
	/**
	 * 接口处理逻辑
	 * @param coutryPrenumServerVer
	 * @param holidaysServerVer
	 */
	public void deal(final int coutryPrenumServerVer,final int holidaysServerVer){
		taskCount = 0;
		int coutryPrenumLocalVer = CountryPrenumDBDao.getTableVersion();
		int holidaysLocalVer=HolidaysDBDao.getTableVersion();

		// Both updates are counted before either is submitted, so when both tables need updates
		// the count is already 2 and cannot reach zero after the first request ends.
		if (coutryPrenumLocalVer < coutryPrenumServerVer) {
			taskCount ++;
		} 
		if (holidaysLocalVer < holidaysServerVer) {
			taskCount ++;
		}
		
		// For example, a local version of -1 (no row or a failed read) against any server version
		// of 0 or more triggers an update.
		if (coutryPrenumLocalVer < coutryPrenumServerVer) {
			dealUpdate(UPDATE_TYPE_COUNTRYPRENUM);
		} 
		if (holidaysLocalVer < holidaysServerVer) {
			dealUpdate(UPDATE_TYPE_HOLIDAYS);
		}
	}
	
	/**
	 * 升级/更新数据库版本
	 * @param type
	 */
	private void dealUpdate(int type) {
		DbConductor conductor = new DbConductor(type,this);
		if(type == UPDATE_TYPE_HOLIDAYS){
			conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_HOLIDAYS,"{}");
		} else if(type == UPDATE_TYPE_COUNTRYPRENUM) {
			conductor.setParams(Config.PARAM_HOST, Config.PARAM_T_COUNTRY_PRENUM,"{}");
		}
		// The request is queued with the ADD_ONORDER feature. The conductor carries its type so
		// the callbacks can tell the replies apart.
		ChiefGuard.getInstance().addTask(AttemperApp.getContext(),
				conductor,
				new Ticket(new Ticket.RequestFeature[]{Ticket.RequestFeature.ADD_ONORDER}));
	}

	@Override
	public void onMsgStart(AbsConductor conductor, boolean fromCache) {
		
	}

	@Override
	public void onMsgRequest(AbsConductor conductor, boolean fromCache) {
		
	}

	@Override
	public void onMsgProgress(AbsConductor conductor, boolean fromCache) {
		
	}

	@Override
	public void onMsgError(AbsConductor conductor, boolean fromCache) {
		
	}

	@Override
	public void onMsgResult(AbsConductor conductor, boolean fromCache) {
		// The reply is decoded as UTF-8 JSON; a null result skips parsing.
		byte[] data = (byte[]) conductor.getResult();
		final int type = ((DbConductor) conductor).type;
		String result;
        try {
            if (null != data) {
               if (type == UPDATE_TYPE_COUNTRYPRENUM) {
            	 //国家区号数据处理
            	   result = new String(data, "utf-8");
            	   final CountryPrenumResult resultCPR = JsonUtils.parseObject(
                           result, CountryPrenumResult.class);
            	   // Insertion runs later as a task on DBUpdateManager, not in this callback, and
            	   // any exception inside it is only logged.
            	   if (null != resultCPR.data) {
            		   DBUpdateManager.getInstance().addTask(new TimerTask() {
                           @Override
                           public void run() {
                               try {
                               	CountryPrenumUpdateDBDao.insertAll(resultCPR.data);
                               } catch (Exception e) {
                               	QLog.e(e);
                               }
                           }
                       });
              	   }
               } else if (type == UPDATE_TYPE_HOLIDAYS) {
            	 // 节假日数据处理
            	   result = new String(data, "utf-8");
            	   final HolidaysResult resultHR = JsonUtils.parseObject(
                           result, HolidaysResult.class);
            	   if (null != resultHR.data) {
            		   DBUpdateManager.getInstance().addTask(new TimerTask() {
                           @Override
                           public void run() {
                               try {
                              	 HolidaysUpdateDBDao.insertAll(resultHR.data);
                               } catch (Exception e) {
                               	QLog.e(e);
                               }
                           }
                       });
              	   }
               }
            }
        } catch (UnsupportedEncodingException e) {
        	QLog.e(e);
        }
		
	}

	@Override
	public void onMsgCancel(AbsConductor conductor, boolean fromCache) {
		
	}

	@Override
	public void onMsgEnd(AbsConductor conductor, boolean fromCache) {
		// Each ending request lowers the shared count. When it reaches zero, DBUpdateManager is
		// asked to check its queued tasks.
		int type = ((DbConductor) conductor).type;
		switch (type) {
		case UPDATE_TYPE_COUNTRYPRENUM:
		case UPDATE_TYPE_HOLIDAYS:
			taskCount --;
			if(taskCount == 0){
				DBUpdateManager.getInstance().checkTask();
			}
			break;
		}
	}

	@Override
	public void onMsgCacheHit(AbsConductor conductor, boolean fromCache) {
		
	}
}
