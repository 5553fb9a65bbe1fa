/*
 * signIn serializes the caller's map as XML, encrypts it with the digest of the fixed seed, and
 * passes the ciphertext to the string overload of exchange. That call fills resultMap. The keys
 * are kept in static AppConfig fields that the whole app reads.
 */
package com.elrivan.smart.util;

import com.elrivan.smart.config.AppConfig;
import com.elrivan.smart.pos.base.PosTaskBase;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述:设备签到。发送签到请求并保存返回的密钥（PINKEY、MACKEY、TDKEY），签到成功后置signedIn，
 * 返回null；失败时返回错误信息。
 */
public final class ParamEncoder {
	private static String tranCode = "199020";

	public static String signIn(Map<String, String> map) {
		Map<String, String> resultMap = new LinkedHashMap<String, String>();
		String requestParam = CryptoUtil.encrypt(XmlBuilder.toXml(map), DigestUtil.digest("dynamicode"));
		// exchange returns null on success and otherwise the error text, which is returned
		// unchanged.
		String result = PosTaskBase.exchange(tranCode, requestParam, "dynamicode", resultMap, null);
		if (result == null) {
			// The three keys are stored before signedIn is raised. When sign-in fails, the
			// previous keys and the flag stay as they were.
			AppConfig.pinKey = resultMap.get("PINKEY");
			AppConfig.macKey = resultMap.get("MACKEY");
			AppConfig.trackKey = resultMap.get("TDKEY");
			// 已签到
			AppConfig.signedIn = true;
		}
		return result;
	}
}
