/*
 * Gives registration code a static pack call that returns XmlBuilder's XML for the given map
 * unchanged.
 */
package com.elrivan.smart.packet;

import com.elrivan.smart.xml.XmlBuilder;

import java.util.Map;

/**
 * The request XML of XmlBuilder under the name the registration uses.
 */
public final class PacketUtil {

	private PacketUtil() {
	}

	public static String pack(Map map) {
		return XmlBuilder.toXml(map);
	}
}
