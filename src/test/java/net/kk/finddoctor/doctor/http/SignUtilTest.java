/*
 * Checks that SignUtil.getFialSign returns the MD5 of a recipe string as 32 lowercase hex digits;
 * the recipe joins each key and its value in alphabetical key order, appends
 * ContantsParms.secret_key, lowercases, drops spaces, then URL-encodes in UTF-8.
 */
package net.kk.finddoctor.doctor.http;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class SignUtilTest {

	@Test
	public void signFollowsTheRecipeTheUploadsSpellOut() throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("username", "王明");
		params.put("timestamp", "1797463534026");
		params.put("devicetype", "Android15");
		params.put("devicename", "Pixel8");
		params.put("deviceid", "");
		params.put("appversion", "1.0");
		params.put("apiversion", "1");
		params.put("accesstoken", "Token-ABC");
		// The keys run alphabetically here, not in insertion order; the empty deviceid adds only
		// its key, and "Pixel 8" and "Android 15" lose their spaces, so they match the map's
		// values.
		String recipe = ("accesstokenToken-ABCapiversion1appversion1.0deviceiddevicenamePixel 8devicetypeAndroid 15"
				+ "timestamp1797463534026username王明" + ContantsParms.secret_key).toLowerCase(Locale.CHINA)
				.replace(" ", "").replace("%20", "");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(URLEncoder.encode(recipe, "UTF-8").getBytes("UTF-8"));
		// %032x pads with zeros, keeping any leading zeros that BigInteger drops.
		assertEquals(String.format("%032x", new BigInteger(1, md5)), SignUtil.getFialSign(params));
	}
}
