// Stand-in for ksoap2's SoapSerializationEnvelope: carries the request SoapObject and hands back the reply's result.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Set by the app for a .NET service; the body is always written in that style. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The reply's result (a SoapPrimitive), or null when the reply carried none. */
	public Object getResponse() {
		return bodyIn;
	}
}
