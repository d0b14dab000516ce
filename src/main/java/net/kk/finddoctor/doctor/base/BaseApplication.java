/*
 * An Application subclass that sets up shared services at startup and holds the logged-in user's
 * state for the whole process. onCreate publishes the instance through the static getInstance,
 * configures Universal Image Loader, initializes DeviceManagerUtils and restores the saved login
 * from shared preferences. It also tracks registered activities so that exit can finish them
 * together.
 */
package net.kk.finddoctor.doctor.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.frontia.FrontiaApplication;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.kk.finddoctor.doctor.bean.LoginBean;
import net.kk.finddoctor.doctor.bean.LoginBean.UserInfo;
import net.kk.finddoctor.doctor.utils.DeviceManagerUtils;

public class BaseApplication extends FrontiaApplication {
	

	
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static BaseApplication instance;

	/**
	 * isLogin reports true exactly when this is non-null.
	 */
	LoginBean.UserInfo login_info = null;// 登录的用户信息
	public int loginState = 0;// 登录状态
	public String mobile = ""; 
	public int status = 2;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader();
		DeviceManagerUtils.init(this);
		getUserInfo();
	}
	
	public static BaseApplication getInstance(){
		return instance;
	}
	
	/* 初始化Universal Image Loader 配置 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(this);

		// Images use a 2 MB LRU memory cache (2 * 1024 * 1024 = 2,097,152 bytes) and an unlimited
		// disk cache of MD5-named files in the app cache directory. LIFO order loads the newest
		// requests first, on five threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir)).build();
		ImageLoader.getInstance().init(config);
	}

	public UserInfo getLogin_info() {
		return login_info;
	}
	public void setLogin_info(UserInfo login_info) {
		this.login_info = login_info;
	}
	public boolean isLogin() {
		return login_info != null;
	}
	
	/** 取得登录用户的信息 */
	public void getUserInfo() {
		SharedPreferences pref = getSharedPreferences("user",Context.MODE_PRIVATE);
		String logininfo = pref.getString("logininfo", "");
		// An empty string is the default when nothing was saved and means no login; mobile,
		// loginState and status then keep their current values.
		if (logininfo.equals("")) {
			login_info = null;
		} else {
			LoginBean bean = new Gson().fromJson(logininfo, LoginBean.class);
			// These three fields are copied even when loginState is 0. For example, a saved record
			// with loginState 0 updates mobile and status but leaves isLogin false.
			mobile = bean.data.userinfo.mobile;
			loginState = bean.loginState;
			status = bean.data.userinfo.status;
			if (loginState == 0) { 
				login_info = null;
			} else {
				login_info = bean.data;
			}
		}
	}
	
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	public void removeActivity(Activity activity){
		for(int i=0;i<activityList.size();i++){
			// Matches by reference, not by equals.
			if(activityList.get(i)==activity){
				activityList.remove(i);
			}
		}
		
	}
	public void exit(){
		// Finishes each tracked activity, but leaves the list itself unchanged.
		for(Activity activity:activityList){
			activity.finish();
		}
	}
	
	
	
}
