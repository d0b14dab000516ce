/*
 * Checks login-form input and network state. checkInputIsRight and checkNameorPwdisNUll show a
 * toast for the first failed check and return false, and otherwise return true. checkInputIsRight
 * chains the digit, phone-prefix and password-length checks defined here.
 */
package net.kk.finddoctor.doctor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对用户输入内容进行判断
 */
public class VerificationUtils {
	
	//字符串转换整型
	public static int stringToInt(String  string){
		
		// Throws NumberFormatException for null, empty or non-numeric text and for values outside
		// the int range.
		return Integer.parseInt(string);
	}
	/**
	 * 验证手机号是否符合手机的格式的前三位正则表达式
	 */
	public static boolean mobilePhoneNumoftheTopthree(String phoneNum){
		boolean isRight = false;
		// Needs exactly 11 characters starting with 1: "13812345678" matches, while "12812345678"
		// and a 10-digit number do not.
		String regularExpressions="^(1[3|5|8|7])[\\d]{9}$"; // 一个Pattern是一个正则表达式经编译后的表现模式
		Pattern pattern=Pattern.compile(regularExpressions);
		Matcher matcher = pattern.matcher(phoneNum);
		if(matcher.matches()){
			isRight = true;
		}
		return isRight;
	}
	/**
	 * 验证是否为数字
	 */
	public static boolean toValidateanInteger(String string){
		boolean isRight = false;
		// With matches() the whole string must be digits, and the empty string also passes.
		String regularExpressions="[0-9]*$";
		Pattern pattern = Pattern.compile(regularExpressions);
		Matcher matcher = pattern.matcher(string);
		if(matcher.matches()){
			isRight = true;
		}
		return isRight;
	}
	/**
	 * 验证是否为11位数字
	 */
	public static boolean verified_Eleven_Digit(String input){
		boolean isRight = false;
		String regularExpressions="\\d{11}";
		Pattern pattern = Pattern.compile(regularExpressions);
		Matcher matcher = pattern.matcher(input);
		if(matcher.matches()){
			isRight = true;
		}
		return isRight;
	}
	
	/**
	 * 6-16位数字与字母混合的验证，目前总是返回false
	 */
	
	public static boolean verified_Six_to_Sixteen_Digit(String input){
		boolean isRight = false;
		return isRight;
	}
	
	/**
	 * 判断手机是否处在网络连接可用的状态。
	 * 
	 */
	public static boolean isNetworkConnection(Context context) {
		// A null context, no active network or an unavailable one all give false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	// 判断密码是否在6~16位之间
	public static boolean checkPwdLength(String pwd) {
		// Length counts UTF-16 chars, so "12345" fails and any string of 6 to 16 characters passes
		// whatever its content; a null pwd throws NullPointerException.
		if (pwd.length() >= 6 && pwd.length() <= 16) {
			return true;
		} else {
			return false;
		}
	}
	//用户名和密码不能为空
	public static boolean checkNameorPwdisNUll(Context context,String userName,String pwd){
		boolean isRight ;
		// Null and empty are treated alike, and the user name is checked first, so at most one
		// toast appears.
		if (userName != null && !userName.equals("")) {
			if (pwd != null && !pwd.equals("")) {
				isRight= true;
			}else{
				ToastUtils.ShowShort(context, "亲，密码不能为空");
				isRight= false;
			}
		}else{
		   ToastUtils.ShowShort(context, "亲，用户名不能为空");
		    isRight= false;
		}
		return isRight;
		
	}
	
	//判断输入用户名是否为手机号码格式(前三位)以及密码是否在6~16位之间
	public static boolean checkInputIsRight(Context context,String userName, String pwd) {
		boolean isRight;
		// Both checks short-circuit, so the password is examined only when the name passes, and at
		// most one toast is shown.
		if (VerificationUtils.toValidateanInteger(userName)
				&& VerificationUtils
						.mobilePhoneNumoftheTopthree(userName)) {
			if (VerificationUtils.checkPwdLength(pwd)) {
				isRight = true;
			} else {
				ToastUtils.ShowLong(context,
						"亲，密码长度在6~16位之间哦!您输入的密码不正确");
				isRight = false;
			}
		} else {
			ToastUtils.ShowLong(context,
					"亲，您输入的手机号码不正，请重新输入");
			isRight = false;
		}
        return isRight;
		
	}
}
