/*
 * Text is reset at each start tag, appended by characters and stored at the end tag. So for
 * <a><b>x</b></a> both b and a map to "x". A repeated name overwrites its value but keeps its
 * first position.
 */
package com.elrivan.smart.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects element text into an insertion-ordered map keyed by element name.
 */
public final class XmlParseHandler extends DefaultHandler
{
    private String currentText;
    private Map elements = new LinkedHashMap();

    public final Map getElements()
    {
        return this.elements;
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
        this.currentText += new String(ch, start, length);
    }

    @Override
    public final void endDocument()
    {
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
        // localName is empty when the parser is not namespace-aware, so qName is used as the key
        // then.
        this.elements.put(localName.length() > 0 ? localName : qName, this.currentText);
    }

    @Override
    public final void startDocument()
    {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        this.currentText = "";
    }
}
