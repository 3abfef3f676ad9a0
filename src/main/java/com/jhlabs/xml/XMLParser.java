package com.jhlabs.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * An XML parser that reports a document to a SAX DocumentHandler, built on the platform's SAX parser.
 */
public class XMLParser {
	private DocumentHandler handler;

	public void setDocumentHandler(DocumentHandler handler) {
		this.handler = handler;
	}

	public void parse(InputSource source) throws SAXException, IOException {
		Parser parser;
		try {
			parser = SAXParserFactory.newInstance().newSAXParser().getParser();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		if (handler != null)
			parser.setDocumentHandler(handler);
		parser.parse(source);
	}
}
