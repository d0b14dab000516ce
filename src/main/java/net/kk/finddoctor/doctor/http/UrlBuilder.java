package net.kk.finddoctor.doctor.http;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseApplication;
import net.kk.finddoctor.doctor.utils.DeviceManagerUtils;

/**
 * Builds request addresses from the base address (string resource base_url) and the fields every call carries.
 */
public class UrlBuilder {
	private static UrlBuilder instance;

	public static synchronized UrlBuilder getInstance() {
		if (instance == null) {
			instance = new UrlBuilder();
		}
		return instance;
	}

	/** 公共参数，与图片上传时手写的字段相同 */
	public Map<String, String> getDefaultParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiversion", "1");
		params.put("appversion", DeviceManagerUtils.version);
		// A device without telephony has no id; an empty value keeps the form encodable.
		params.put("deviceid", DeviceManagerUtils.id == null ? "" : DeviceManagerUtils.id);
		params.put("devicename", DeviceManagerUtils.name.replace("%20", "").replace(" ", ""));
		params.put("devicetype", DeviceManagerUtils.type.replace("%20", "").replace(" ", ""));
		params.put("timestamp", new Date().getTime() + "");
		return params;
	}

	public String makeRequest(String path) {
		return BaseApplication.getInstance().getString(R.string.base_url) + path;
	}

	public String makeRequest(Map<String, String> params, String path) {
		StringBuilder sb = new StringBuilder(makeRequest(path));
		String separator = "?";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(separator).append(entry.getKey()).append("=").append(entry.getValue());
			separator = "&";
		}
		return sb.toString();
	}
}
