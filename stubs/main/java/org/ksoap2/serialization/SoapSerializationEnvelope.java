/*
 * Stand-in for the ksoap2 SOAP client (not served by Maven Central): writes the SOAP 1.1 request
 * envelope and reads the return value of the reply.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private SoapObject request;
    private Object response;

    /**
     * The version is ignored, so every envelope is SOAP 1.1. ksoap2 keeps the version and chooses
     * the envelope namespace from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public Object getResponse() {
        return response;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        xml.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>');
            xml.append(escape(String.valueOf(property.value)));
            xml.append("</").append(property.name).append('>');
        }
        xml.append("</n0:").append(request.name).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    /** Reads the first value inside the reply's operation element; a fault is thrown. */
    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(in)
                .getElementsByTagNameNS(ENV, "Body").item(0);
        Element operation = firstElement(body);
        // A fault is thrown as a plain Exception here. ksoap2 instead keeps the fault and throws a
        // SoapFault from getResponse.
        if (operation == null || "Fault".equals(operation.getLocalName())) {
            throw new Exception(operation == null ? "Empty SOAP body" : operation.getTextContent());
        }
        Element value = firstElement(operation);
        response = new SoapPrimitive(value == null ? "" : value.getTextContent());
    }

    private static Element firstElement(Node parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        return null;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
