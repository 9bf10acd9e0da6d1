/*
 * Stand-in for the ksoap2 SOAP client (not served by Maven Central): a simple value of a reply.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    /**
     * Keeps only the text, whereas ksoap2's SoapPrimitive also takes a namespace and a name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
