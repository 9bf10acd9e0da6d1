/*
 * Sends a query string to the server's syncContacts SOAP operation and returns the reply as text.
 * The request carries one string property named "query" in a SOAP 1.1 envelope posted over HTTP to
 * the endpoint built from Globals.serverAddress.
 */
package soltaren.amharic.message.webservice;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import soltaren.amharic.message.utils.Globals;

public class ContactsService {

	// SOAP variables
	private static String NAMESPACE = "http://webservice.message.amharic.soltaren";
	/**
	 * Built once, when the class is first loaded, so serverAddress must be set before then; later
	 * changes are not seen.
	 */
	private static String URL = "http://" + Globals.serverAddress + ":8080/AmharicMessageChatWebService/services/ChatServerService?wsdl";
	private static String SOAP_ACTION = "syncContacts";

	public static String process(String query) {

		SoapObject Request = new SoapObject(NAMESPACE, SOAP_ACTION);

		// set the service arguments
		PropertyInfo p1 = new PropertyInfo();
		p1.setName("query");
		p1.setValue(query);
		p1.setType(String.class);
		Request.addProperty(p1);

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.setOutputSoapObject(Request);

		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt = "";
		try {
			// The action string is the namespace and the method name joined with no separator.
			androidHttpTransport.call(NAMESPACE + SOAP_ACTION, soapEnvelope);
			SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
			resTxt = response.toString();
		} catch (Exception e) {
		}
		System.gc();

		// Any failure, including a reply that is not a SoapPrimitive, leaves resTxt empty, unlike
		// the other services, which return Globals.failed.
		return resTxt;
	}
}
