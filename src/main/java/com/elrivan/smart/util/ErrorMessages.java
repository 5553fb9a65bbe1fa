/*
 * A static map from a reader return code to its display text. A code that is not in the map looks
 * up as null. init only puts the same six fixed entries, so calling it again rewrites identical
 * values.
 */
package com.elrivan.smart.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the Xpos reader's return codes. The map is filled when the class loads, so screens
 * that never call init() find the texts too.
 */
public final class ErrorMessages {

	public static final Map<Integer, String> messages = new HashMap<Integer, String>();

	static {
		init();
	}

	private ErrorMessages() {
	}

	public static void init() {
		messages.put(10001, "刷卡器未连接");
		messages.put(10002, "参数错误");
		messages.put(10003, "刷卡超时");
		messages.put(10004, "未读到IC卡");
		messages.put(10005, "读卡失败");
		messages.put(10100, "设备忙");
	}
}
