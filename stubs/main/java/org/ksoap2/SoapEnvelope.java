/*
 * Stand-in for the ksoap2 SOAP client (not served by Maven Central): the envelope's SOAP version.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
}
