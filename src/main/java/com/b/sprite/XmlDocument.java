/*
 * Groups a parsed DOM document with the input streams and source that closeXml releases.
 */
package com.b.sprite;

import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public final class XmlDocument
{

    FileInputStream assetStream;
    Document document;
    FileInputStream fileStream;
    InputSource source;
}
