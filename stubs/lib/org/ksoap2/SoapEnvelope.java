// Stand-in for ksoap2's SoapEnvelope: a SOAP 1.1 envelope that writes its header (kdom elements) and body, and reads a reply.
package org.ksoap2;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public int version;
	public Element[] headerOut;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the request as UTF-8; the body is written dotNet style: the parameters take the method's namespace. */
	public void write(OutputStream out) throws IOException {
		KXmlSerializer ser = new KXmlSerializer();
		ser.setOutput(out, "UTF-8");
		ser.startDocument("UTF-8", null);
		ser.setPrefix("v", ENV);
		ser.startTag(ENV, "Envelope");
		ser.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element element : headerOut) {
				element.write(ser);
			}
		}
		ser.endTag(ENV, "Header");
		ser.startTag(ENV, "Body");
		if (bodyOut instanceof SoapObject) {
			SoapObject rpc = (SoapObject) bodyOut;
			String ns = rpc.getNamespace();
			ser.setPrefix("", ns);
			ser.startTag(ns, rpc.getName());
			for (PropertyInfo pi : rpc.getProperties()) {
				// A parameter that never got a name is left out.
				if (pi.getName() == null) {
					continue;
				}
				ser.startTag(ns, pi.getName());
				if (pi.getValue() != null) {
					ser.text(pi.getValue().toString());
				}
				ser.endTag(ns, pi.getName());
			}
			ser.endTag(ns, rpc.getName());
		}
		ser.endTag(ENV, "Body");
		ser.endTag(ENV, "Envelope");
		ser.endDocument();
	}

	/**
	 * Reads a reply envelope: bodyIn becomes the text of the first element inside the body's first
	 * element, as a SoapPrimitive (null when there is none). A soap:Fault throws.
	 */
	public void parse(InputStream in, String encoding) throws IOException, XmlPullParserException {
		KXmlParser p = new KXmlParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, encoding);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if (ENV.equals(p.getNamespace()) && "Header".equals(p.getName())) {
			skip(p);
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (p.nextTag() == XmlPullParser.END_TAG) {
			return;
		}
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			throw new IOException("SOAP fault: " + faultString(p));
		}
		if (p.nextTag() == XmlPullParser.END_TAG) {
			return;
		}
		bodyIn = new SoapPrimitive(p.getNamespace(), p.getName(), p.nextText());
	}

	private static void skip(XmlPullParser p) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

	private static String faultString(XmlPullParser p) throws IOException, XmlPullParserException {
		String text = null;
		int depth = 1;
		while (depth > 0) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG && "faultstring".equals(p.getName())) {
				text = p.nextText();
			} else if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
		return text;
	}
}
