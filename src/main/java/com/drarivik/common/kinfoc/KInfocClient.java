/*
 * Builds analytics records for named tables and hands them to a DataSender. getInstance keeps one
 * shared client holding the files path, a pre-built public parameter string, the config version
 * and a sender backed by a ConfigStore. reportData routes each record to sendData or
 * sendDataFallback. Each of those packs the table name, record text, public string, config version
 * and files path with getData from KInfocClientNative and passes the bytes to the sender.
 * reportActive assembles an activity record from device, network and install data and sends it
 * through sendData.
 */
package com.drarivik.common.kinfoc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.game.modifier.DaemonApplication;
import com.game.modifier.dialog.AppPreferences;
import com.game.modifier.dialog.AndroidVersion;
import com.game.modifier.dialog.Logger;
import com.game.modifier.dialog.NetUtil;
import com.game.modifier.root.RootChecker;
import com.drarivik.common.kinfoc.server.ServerIdCalc;

import java.math.BigDecimal;

final class KInfocClient extends KInfocClientNative {
	
	private static KInfocClient sInstance = null;
	private Context appContext = null;

    String filesPath = null;
    String dataPublic = null;
    int configVersion = 0;
	
	private int counter;
	private boolean enabled;
	
	private DataSender sender;
	private ConfigStore dataStore;
	
	private int sendMode = 0; // 0:send, 1:sendFallback
	
	KInfocClient(Context context) 
	{
		counter = 0;
		enabled = true;
		
		appContext = context;
		
		// With a null context the path, public data, store and sender all stay null, so every send
		// returns false at the sender check.
		if(appContext != null)
		{
			filesPath = appContext.getFilesDir().getAbsolutePath();
	        dataPublic = buildPublicData(appContext);
	        
	        dataStore = new ConfigStore(appContext);
	        sender = new DataSender(appContext, dataStore);
	        
	    	// The config version is read once here and reused for every record this instance
	    	// builds.
	    	configVersion = dataStore.getConfigVersion();
		}
	}

	/**
	 * Only the context from the first call is used; later calls return the existing instance
	 * whatever context they pass.
	 */
	public static synchronized KInfocClient getInstance(Context context) 
	{
		if (sInstance == null) 
		{
	        sInstance = new KInfocClient(context);
	    }
		
	    return sInstance;
	}
	
	private static String buildPublicData(Context context)
	{
		StringBuilder publicData = new StringBuilder();
		// The uuid stays "0" when getUuid throws, so the public string is still built.
		String uuid = "0";
		
		try{
			uuid = KInfocUtils.getUuid(context);
		}
		catch(Exception e)
		{
			Logger.exception("KInfocClient", e);
		}
		
		publicData.append("uuid=").append(uuid);
		publicData.append("&pid=").append(KInfocUtils.getPid(context));
		publicData.append("&ver=").append(KInfocUtils.getVersion(context));
		publicData.append("&tryno=").append("1");
		publicData.append("&db_tid1=").append("1");
		publicData.append("&db_tid2=").append("1");
		publicData.append("&db_tod1=").append("1");
		publicData.append("&db_tod2=").append("1");
		// getDbTryNo yields bytes, turned into text with the platform default charset.
		publicData.append("&db_tryno=").append(new String(KInfocUtils.getDbTryNo(context)));
		publicData.append("&db_iid=").append("1");
		publicData.append("&db_lastver=").append("1");
        String imsi = "";
        if (context == null) {
            imsi = "";
        }
        else {
            // The IMSI is cached in the "Kinfoc" preferences under "imsi" and fetched from
            // KInfocUtils only while the stored value is empty; commit writes it synchronously.
            SharedPreferences sp = context.getSharedPreferences("Kinfoc", Context.MODE_PRIVATE);
            imsi = sp.getString("imsi", "");
            if (imsi.equals("") || imsi == null) {
                imsi = KInfocUtils.getImsi(context);
                sp.edit().putString("imsi", imsi).commit();
            }
        }
        
        publicData.append("&imsi=").append(imsi);
        // svrid is computed by ServerIdCalc from the context, the uuid and the fixed tag "sjzs".
        publicData.append("&svrid=").append(new ServerIdCalc(context, uuid, "sjzs").compute());
        
		Logger.debug("KInfoc", "dataPublic:" + publicData.toString());
		return publicData.toString();
	}

	public final void resetCounter()
	{
		counter = 0;
	}


	public final void reportData(String tableName, String dataString, boolean isImportant)
	{		
		if (tableName != null && dataString != null) 
		{
			// Mode 0 selects sendData; any other value selects sendDataFallback.
			if (sendMode == 0) 
			{
				sendData(tableName, dataString, isImportant);
			}
			else
			{
				sendDataFallback(tableName, dataString, isImportant);
			}
		}
	}
	
	private boolean sendData(String tableName, String dataString, boolean isImportant)
	{
		boolean bResult = false;

		try
		{
			if (sender == null) 
			{
				return bResult;
			}
			// mInited comes from KInfocClientNative; unless both it and enabled are true, the
			// record is dropped and false is returned.
			if ((!mInited) || (!enabled)) 
			{
				return bResult;
			}

			Logger.debug("KInfoc", "tableName: " + tableName + " dataString: " + dataString + "mDataPublic = " + dataPublic);
			// A null result from getData means nothing is sent and false is returned.
			byte[] data = getData(tableName, dataString, dataPublic, configVersion, filesPath);
			if (data == null)
			{
				Logger.debug("KInfoc", "getData return null");
				return bResult;
			}
			sender.send(data, tableName, isImportant);
			bResult = true;
			
		}
		catch (Exception e) 
		{
			// Exceptions and StackOverflowError are logged instead of thrown, so callers only ever
			// see false.
			Logger.error("KInfocClient", e.getMessage());
		}
		catch (StackOverflowError error) 
		{
			Logger.error("KInfocClient", error.getMessage());
		}
		return bResult;
	}
	
	private boolean sendDataFallback(String tableName, String dataString, boolean isImportant)
	{
		boolean bResult = false;
		
		if (sender == null) 
		{
			return bResult;
		}
		if ((!mInited) || (!enabled)) 
		{
			return bResult;
		}
		
		Logger.debug("KInfoc", "tableName: " + tableName + " dataString: " + dataString);
		byte[] data = null;
		
		try
		{
			// Unlike sendData, only StackOverflowError from getData is caught here; exceptions
			// from getData or sendFallback reach the caller.
			data = getData(tableName, dataString, dataPublic, configVersion, filesPath);
		}
		catch (StackOverflowError error) 
		{
			data = null;
		}
		if (data == null)
		{
			Logger.debug("KInfoc", "getData return null");
			return bResult;
		}
		sender.sendFallback(data, tableName, isImportant);
		bResult = true;
			
		return bResult;
	}
	
	public final void scheduleFlush()
	{
		if (sender != null) 
		{
			sender.flushDelayed(5L);
		}
	}
	
	public final void flush()
	{
		if (sender != null) 
			sender.flush();
	}
	
	public final boolean reportActive() 
	{
		int netType = NetUtil.getNetworkType(DaemonApplication.appContext);
		
		final StringBuilder text = new StringBuilder();
		long installDay = AppPreferences.getLongValue("fisrt_install_day");
		long now = System.currentTimeMillis();
		// survival is whole days since the stored first-install time, (now - installDay) /
		// 86,400,000 truncated, so 3 days and 5 hours gives 3.
		text.append("survival=").append(String.valueOf((now - installDay)/1000/60/60/24));
		text.append("&net=").append(String.valueOf(netType)); // 网络
		// activetime here is in milliseconds, while installtime below is in seconds.
		text.append("&activetime=").append(BigDecimal.valueOf(now)); // 活跃时间
		text.append("&osversion=").append(AndroidVersion.getVersionName());// osversion
		text.append("&model=").append(Build.MODEL);	// model
		text.append("&brand=").append(Build.BRAND); // 品牌
		text.append("&is_binded=").append("0"); // 是否绑定
		text.append("&root=");
		RootChecker.getInstance();
		if (RootChecker.isRooted())
		{
			text.append("1");
		} else 
		{
			text.append("0");
		}
		text.append("&cmpy_version=").append("1"); // 默认1
		text.append("&game=").append(String.valueOf(0)) ;
		text.append("&installtime=").append(String.valueOf(installDay/1000)); // 第一次安装时间
		Logger.debug("Kinfoc",text.toString());
		
		// The record goes to table mobile_m_active_ttaxy with isImportant true.
		return sendData("mobile_m_active_ttaxy", text.toString(), true);
	}
}
