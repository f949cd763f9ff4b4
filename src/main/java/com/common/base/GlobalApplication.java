/*
 * Application subclass that sets up app-wide services once, in onCreate. It stores itself and the
 * application context in static fields, sets a token generator on the object-storage client,
 * starts the image loader and push service, and makes sure the voice folder exists. It then
 * records the push registration id, and when the version code has risen it resets a home-screen
 * prompt flag. The path constants are fixed when the class loads, based on the external storage
 * root.
 */
package com.common.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.util.OSSToolKit;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.evtenia.wutong.util.Constant;

import java.io.File;

/**
 * 继承自Application。
 * 1.用于存储一些全局信息。
 * 2.用于初始化资源
 */
public class GlobalApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static GlobalApplication instance;
	/**
	 * 定义数据库是存在sd卡还是在data文件里
	 */
	public static final boolean DB_IS_SDCARD_PATH=false;
	public static Context context;


	private static final String resPath = "/wutong";
	
	/**
	 * SD卡根目录
	 */
	public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	
	/**
	 * SD卡数据文件目录
	 */
	public static final String DIR_BASE = DIR_SDCARD+resPath;
	/**
	 * sd卡缓存路径
	 */
	public static final String DIR_img = DIR_BASE+"/image/";
	/**
	 * sd卡语音输入路径
	 */
	public static final String DIR_SPX = DIR_BASE+"/spx/";

	/**
	 * sd卡上下载路径
	 */
	public static final String DIR_DOWNLOAD = DIR_BASE+"/cache/";
	
    public static GlobalApplication getInstance() {
        return instance;
    }
    
	
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		
		OSSClient.setApplicationContext(getApplicationContext());
	
		//设置全局默认的Token生成器
		OSSClient.setGlobalDefaultTokenGenerator(new TokenGenerator()
		{
			@Override
			public String generateToken(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5)
			{
				// Only the first three of the six arguments go into the token.
				return OSSToolKit.generateToken(arg0, arg1, arg2);
			}
		});
		initImageLoader(getApplicationContext());
		// 初始化极光推送
		JPushInterface.init(this);
		System.out.println("Jpush 状态为："+JPushInterface.isPushStopped(getApplicationContext()));
		// Only the spx folder is created here; the image and cache folders are not.
		File file = new File(DIR_SPX);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		// Stores the push registration id read right after the push service starts.
		Constant.setRegistrationId(JPushInterface.getRegistrationID(getApplicationContext()));
		
		//如果版本更新，记录新版本并重置首页提示标记
		String packageName = getApplicationContext().getPackageName();
		
		try {
			int version = getPackageManager().getPackageInfo(packageName, 0).versionCode;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences sp_state=getSharedPreferences("wutong_state",
						Context.MODE_PRIVATE);
			// The stored version defaults to 0, so a first install counts as an upgrade. E.g.
			// stored 3 and installed 4 stores 4 and sets home_prompt to false in the separate
			// "wutong_state" file. An equal or lower version changes neither file.
			if(version>sp.getInt("version", 0)){
				sp.edit().putBoolean("false", true).putInt("version", version).commit();
				sp_state.edit().putBoolean("home_prompt", false).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 初始化图片加载器
     * @param context
     */
    public static void initImageLoader(Context context) {
        // Loader threads run two levels below normal priority, only one size of each image is kept
        // in memory, disk cache file names are MD5 hashes of the image URI, and queued tasks run
        // first-in first-out.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }
}
