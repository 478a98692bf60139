package com.sylelin.dorbezo.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A read-only view of one element of a parsed XML document.
 */
public class Element {
	private org.w3c.dom.Element node;

	private Element(org.w3c.dom.Element node) {
		this.node = node;
	}

	/**
	 * Parses the document and returns its root element.
	 */
	public static Element parse(String xml) throws Exception {
		// Malformed XML throws here, so no element is made from a half-parsed document.
		return new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	public String getTag() {
		return node.getTagName();
	}

	/**
	 * Returns null when the attribute is absent.
	 */
	public String getAttr(String name) {
		// getAttribute alone returns an empty string for an absent attribute; hasAttribute tells
		// that apart from an empty value.
		return node.hasAttribute(name) ? node.getAttribute(name) : null;
	}

	/**
	 * All child nodes, text included; getElements picks the elements.
	 */
	public NodeList getChildren() {
		return node.getChildNodes();
	}

	/**
	 * Returns the child elements in document order; never null.
	 */
	public static Element[] getElements(NodeList children) {
		// Two passes: the first counts elements to size the array, the second fills it; text and
		// comment nodes are skipped.
		int count = 0;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				count++;
			}
		}
		Element[] els = new Element[count];
		count = 0;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
				els[count++] = new Element((org.w3c.dom.Element) children.item(i));
			}
		}
		return els;
	}
}
