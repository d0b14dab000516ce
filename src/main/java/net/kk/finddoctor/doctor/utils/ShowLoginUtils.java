/*
 * Handles a forced sign-out. showLogin clears the session, shows a toast and opens LoginActivity.
 * clearLogin resets both the application's in-memory login and the stored "logininfo" JSON in the
 * "user" preferences.
 */
package net.kk.finddoctor.doctor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import net.kk.finddoctor.doctor.activity.LoginActivity;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.bean.LoginBean;

public class ShowLoginUtils {
	//挤掉登录
				public static void showLogin(Context context){
					// The session is cleared before LoginActivity starts.
					clearLogin(context);
					ToastUtils.ShowShort(context, "您的账号已经在其它设备上登陆，请重新登陆");
					Intent intent = new Intent(context, LoginActivity.class);					
					context.startActivity(intent);
				}
				//清除登录信息：内存中的和保存的
				public static void clearLogin(Context context){
					BaseApplication.getInstance().setLogin_info(null);
					BaseApplication.getInstance().loginState = 0;
					SharedPreferences mSharedPreferences = context.getSharedPreferences("user", context.MODE_PRIVATE); 
					String logininfo = mSharedPreferences.getString("logininfo", "");	
					// An empty value means nothing was stored, so there is nothing to rewrite.
					if(!logininfo.equals("")){
						LoginBean bean = new Gson().fromJson(logininfo,LoginBean.class);
						// The fresh bean keeps only data from the stored one and sets loginState
						// to 0, so the saved profile survives while the session flag is off. Any
						// other field takes the new object's default.
						LoginBean final_bean = new LoginBean();
						final_bean.loginState=0;
						final_bean.data=bean.data;
						String user_json = new Gson().toJson(final_bean);
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.putString("logininfo", user_json);
						editor.commit();
					}
				}
}
