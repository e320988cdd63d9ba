package com.velronia.core.util.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A settings file in XML: each value is the text of a child of the root element.
 *
 */
public class XmlConfigFile {

	private Document document;

	/**
	 * @return false when the file cannot be read or is not XML
	 */
	protected final boolean load(File file) {
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the text of the root element's child of that name, null when absent
	 */
	protected final String getValue(String name) {
		Node node = findNode(name, 2);
		return node == null ? null : node.getTextContent();
	}

	protected final String getValueOrDefault(String name, String defaultValue) {
		String value = getValue(name);
		return value == null ? defaultValue : value;
	}

	protected final int getIntValue(String name, int defaultValue) {
		String value = getValue(name);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @return the first element of that name at that depth, the root element being depth 1; null when none
	 */
	protected final Node findNode(String name, int depth) {
		return document == null ? null : findNode(document.getDocumentElement(), name, depth);
	}

	private Node findNode(Node node, String name, int depth) {
		if (depth == 1) {
			return node.getNodeName().equals(name) ? node : null;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			Node found = child.getNodeType() == Node.ELEMENT_NODE ? findNode(child, name, depth - 1) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

}
