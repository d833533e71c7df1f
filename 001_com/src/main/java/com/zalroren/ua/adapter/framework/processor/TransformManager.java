package com.zalroren.ua.adapter.framework.processor;

import com.zalroren.ua.adapter.exceptions.TransformException;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Applies XSLT rules to XML text.
 */
public class TransformManager {

	public static final int TRANSFORM_FAILED = 100;

	/**
	 * @param xmlString the XML text
	 * @param rule the XSLT stylesheet file
	 * @return the transformed text
	 */
	public static String transform(String xmlString, String rule) throws TransformException {
		try {
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer(new StreamSource(new File(rule)))
				.transform(new StreamSource(new StringReader(xmlString)), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new TransformException(e.getMessage(), TRANSFORM_FAILED);
		}
	}
}
