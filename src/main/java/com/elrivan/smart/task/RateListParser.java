/*
 * SAX handler that turns each ITEM element into a map from child element name to text, in document
 * order. parse collects these maps into a new list on each call.
 */
package com.elrivan.smart.task;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 描述:解析列表应答，每个ITEM为一个Map（元素名 -> 文本）
 */
public class RateListParser extends DefaultHandler {
	private List items;
	private Map item;
	/**
	 * One buffer is reused for every element and cleared at each start tag.
	 */
	private StringBuilder text = new StringBuilder();

	public final List parse(InputStream is) throws ParserConfigurationException, SAXException, IOException {
		items = new ArrayList();
		// The SAX parse runs synchronously, so the list is complete when it is returned.
		SAXParserFactory.newInstance().newSAXParser().parse(is, this);
		return items;
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("ITEM")) {
			item = new LinkedHashMap();
		}
		text.setLength(0);
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Text may arrive in several chunks for one element, so the chunks are appended.
		text.append(ch, start, length);
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		if (qName.equals("ITEM")) {
			items.add(item);
			item = null;
		} else if (item != null) {
			item.put(qName, text.toString());
		}
	}
}
