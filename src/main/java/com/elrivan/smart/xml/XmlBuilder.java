/*
 * Writes each map entry as a child element of a single EPOSPROTOCOL root, in the map's iteration
 * order, and returns the XML text. A null entry, key or value gives "error", and an exception from
 * the serializer is logged and gives null.
 */
package com.elrivan.smart.xml;

import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public final class XmlBuilder
{
    public static String toXml(Map map)
    {
        try
        {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", null);
            serializer.startTag("", "EPOSPROTOCOL");
            // Keys and values are cast to String; any other type throws ClassCastException, which
            // none of the catches handle.
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet())
            {
                // Returning here drops everything serialized so far.
                if (entry == null)
                {
                    return "error";
                }
                if (entry.getValue() == null)
                {
                    return "error";
                }
                if (entry.getKey() == null)
                {
                    return "error";
                }
                serializer.startTag("", (String)entry.getKey());
                serializer.text((String)entry.getValue());
                serializer.endTag("", (String)entry.getKey());
            }
            serializer.endTag("", "EPOSPROTOCOL");
            serializer.endDocument();
            // Turns the single-quoted version and encoding in the declaration into double-quoted
            // ones; text in any other form passes through unchanged.
            return writer.toString().replace("encoding='UTF-8' ?", "encoding=\"UTF-8\"?").replace("version='1.0'", "version=\"1.0\"");
        }
        catch (XmlPullParserException e)
        {
            Log.e("createXML", e.getMessage());
            return null;
        }
        catch (IllegalArgumentException e)
        {
            Log.e("createXML", e.getMessage());
            return null;
        }
        catch (IllegalStateException e)
        {
            Log.e("createXML", e.getMessage());
            return null;
        }
        catch (IOException e)
        {
            Log.e("createXML", e.getMessage());
            return null;
        }
    }
}
