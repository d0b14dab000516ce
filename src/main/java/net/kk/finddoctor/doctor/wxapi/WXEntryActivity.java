/*
 * Empty activity that inherits all of its behavior from Umeng's WXCallbackActivity.
 */
package net.kk.finddoctor.doctor.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
