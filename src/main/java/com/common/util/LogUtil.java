/*
 * Appends text lines to a daily gzip-compressed log in the app cache directory. The file name is
 * the current date formatted as yyyyMMdd and is remembered in default SharedPreferences. When
 * today's date differs from the stored name, the previous file gets a .gz suffix and a background
 * thread lists the .gz files in the cache directory.
 */
package com.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.common.base.GlobalApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class LogUtil {


	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
	public  static String LOG_FILE = "logfile";

	public static void writelog(String content) {
		
		String fileName=getLogFileName();
		String mLogFileName=GlobalApplication.context.getCacheDir().getAbsolutePath()+File.separator+fileName;
		GZIPOutputStream gzout = null;
    	 try {
    		 // Append mode plus a fresh GZIPOutputStream per call means each line becomes its own
    		 // complete gzip member, one after another in the day's file.
    		 gzout = new GZIPOutputStream(new FileOutputStream(mLogFileName,true));
    		 gzout.write((content+"\r\n").getBytes());
    		 gzout.flush();
    		 gzout.close();
    	 } catch (FileNotFoundException e) {
    		 e.printStackTrace();
    	 } catch (IOException e) {
    		 e.printStackTrace();
    	 }finally{
    		 if(gzout!=null){
        		 try {
					gzout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
    		 }
		}
   }
	
	
	static String getLastLogFileName(){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.context);
		String logfile =settings.getString(LOG_FILE, null); 
		return logfile;
	}
	
    static String getLogFileName() { 
    	String dateTime= simpleDateFormat.format(new Date()); 
    	String lastFileName=getLastLogFileName();
    	// If no name is stored yet, as on first use, only today's name is recorded and nothing is
    	// renamed.
    	if(!dateTime.equals(lastFileName)){
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GlobalApplication.context);
    		SharedPreferences.Editor edit=settings.edit();
    		edit.putString(LOG_FILE, dateTime);
    		edit.commit();
    		if(lastFileName!=null){
    			String mLogFileName=GlobalApplication.context.getCacheDir().getAbsolutePath()+File.separator+lastFileName;
    			new File(mLogFileName).renameTo(new File(mLogFileName+".gz"));
    			uploadFiles();
    		}
    	}
    	return dateTime; 
    } 
    
	private synchronized static void uploadFiles() {
		new Thread() {
			public void run() {
				String logDir = GlobalApplication.context.getCacheDir()
						.getAbsolutePath();
				File[] gzLogFiles = new File(logDir)
						.listFiles(new GzFileFilter());

				for (File file : gzLogFiles) {
				}
			}
		}.start();
	}

	public static class GzFileFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			// Matches .gz anywhere in the file name, not only at the end.
			return pathname.getName().indexOf(".gz") > -1;
		}

	}
	
}
