package rs.lib.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import rs.lib.D;
import rs.lib.util.RsUtil;

/**
 * Static helpers for W3C DOM elements, in the manner of JsonUtil: missing values give null or NaN.
 */
public class XmlUtil {

	/**
	 * Parses the text, or makes an empty document when xml is null.
	 */
	public static Document createDom(String xml) {
		// Only a null argument gives an empty document; an empty string goes to the parser.
		if (xml != null) {
			return loadFromString(xml);
		}
		try {
			return createBuilder().newDocument();
		} catch (Exception e) {
			D.severe(e);
			return null;
		}
	}

	/**
	 * Returns null and logs when the text does not parse.
	 */
	public static Document loadFromString(String xml) {
		try {
			// A new factory each call, with the JAXP defaults: not namespace aware and not
			// validating.
			return createBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			D.severe("XmlUtil.loadFromString(), parse error: " + e.getMessage());
			return null;
		}
	}

	static DocumentBuilder createBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/**
	 * Element as XML text without declaration, for logs.
	 */
	public static String format(Element el) {
		// Null in, null out, so a missing child can be logged without a check.
		if (el == null) return null;
		try {
			// An identity transform that keeps the default of no indentation.
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			t.transform(new DOMSource(el), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			D.severe(e);
			return null;
		}
	}

	/**
	 * Walks child elements by "/" separated tag names, the first match at each step; with create
	 * set, missing ones are appended.
	 */
	public static Element getChild(Element el, String path, boolean create) {
		if (el == null) return null;
		// "a/b" finds the first "a" child, then the first "b" under that one.
		String[] names = path.split("/");
		for (int i = 0; i < names.length; i++) {
			Element child = null;
			// Only direct children are matched, never deeper descendants.
			for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && names[i].equals(n.getNodeName())) {
					child = (Element) n;
					break;
				}
			}
			if (child == null) {
				// Without create, nothing is appended on the way, even when some leading steps
				// matched.
				if (!create) return null;
				child = el.getOwnerDocument().createElement(names[i]);
				el.appendChild(child);
			}
			el = child;
		}
		return el;
	}

	/**
	 * Null when the element or the attribute is missing.
	 */
	public static String getAttribute(Element el, String attr) {
		// DOM getAttribute gives "" for a missing attribute, so the check is needed to tell it
		// apart from an empty value.
		if (el == null || !el.hasAttribute(attr)) return null;
		return el.getAttribute(attr);
	}

	/**
	 * Attribute of the child found by childPath.
	 */
	public static String getAttribute(Element el, String childPath, String attr) {
		return getAttribute(getChild(el, childPath, false), attr);
	}

	/**
	 * NaN when missing or not a number.
	 */
	public static float getNumber(Element el, String attr) {
		return RsUtil.parseFloat(getAttribute(el, attr));
	}

	/**
	 * A null value removes the attribute.
	 */
	public static void setAttribute(Element el, String attr, String value) {
		// el must not be null.
		if (value == null) {
			el.removeAttribute(attr);
		} else {
			el.setAttribute(attr, value);
		}
	}
}
