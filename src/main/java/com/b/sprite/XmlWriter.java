/*
 * Pairs an XmlSerializer with the StringWriter that buffers its text until saveFile writes it out.
 */
package com.b.sprite;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public final class XmlWriter
{

    XmlSerializer serializer;
    public StringWriter output;

    public XmlWriter()
    {
        serializer = Xml.newSerializer();
        output = new StringWriter();
    }
}
