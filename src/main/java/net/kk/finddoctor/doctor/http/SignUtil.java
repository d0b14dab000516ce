/*
 * Computes the "sign" parameter added to signed requests, with getMd5String doing the final
 * hashing.
 */
package net.kk.finddoctor.doctor.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: keys in alphabetical order, each followed by its value, then the secret key; lower-cased,
 * spaces and %20 removed, URL-encoded as UTF-8, then MD5.
 */
public class SignUtil {

	public static String getFialSign(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts keys by String order, so {b=2, a=1} gives "a1b2" before the secret is
		// appended; upper-case keys sort before lower-case ones.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append(entry.getValue());
		}
		sb.append(ContantsParms.secret_key);
		// Locale.CHINA fixes the lower-casing rules whatever the device locale.
		String sign = sb.toString().toLowerCase(Locale.CHINA).replace(" ", "").replace("%20", "");
		try {
			// Encoding runs after lower-casing, so escapes such as %E5 keep upper-case hex. The
			// spaces are already gone, so no '+' appears.
			return getMd5String(URLEncoder.encode(sign, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 小写十六进制的MD5 */
	public static String getMd5String(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask stops negative bytes from sign-extending. %02x pads each byte, so 16
				// bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these branches do not run in
			// practice.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
