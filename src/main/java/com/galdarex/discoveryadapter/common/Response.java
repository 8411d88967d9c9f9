/*
 * Builds the MTOSI getInventoryResponse XML for a request. The constructor picks a message type
 * from the request type and creates the ResponseData whose high-level object the handlers fill in.
 * makeXML then wraps that object's own XML in the envelope and header. The static makeErrorXML
 * methods build a FAILURE envelope with an error code or class name and a message, without a
 * Response instance.
 */
package com.galdarex.discoveryadapter.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * This class represents an Inventory Response.
 * 
 */
public class Response {
    private Logger logger = Logger.getLogger(
            Response.class.getName());
    private ResponseData responseData = null;
    private Request request;
    /**
     * This is the default for every request type not matched in the constructor.
     */
    private String messageType = "ME_LIST";
    private static final String MINIMIZE_XML_XPATH = "Galdarex/Application/MinimizeXml";

    /**
     * Constructor to create the ResponseData object.
     */
    public Response(Request req) {
        request = req;

        // "TL" names the result by the request's mlsnNm, and every other type uses the location
        // parsed from meNm. SNC and MLSN map to MLNS_LIST, VO maps to MPLSIPVPN_LIST, and anything
        // else, including an empty type, keeps ME_LIST. getType must not return null here.
        if (req.getType().equals("TL")) // TL, tunnel request
        {
            messageType = "MLNS_LIST";
            responseData = new ResponseData(messageType, req.getMlsnNm());
        } else {
            if (req.getType().equals(Request.SNC)
                    || req.getType().equals(Request.MLSN)) {
                // SN, VC trail request
                messageType = "MLNS_LIST";
            } else {
                // VO, MPLS VPN
                if (req.getType().equals(Request.VO)) {
                    messageType = "MPLSIPVPN_LIST";
                }
            }

            responseData = new ResponseData(messageType, req.getLocation());
        }

        // set request context into the high level object
        responseData.getHighLevelObject().setRequestContext(req.getRequestContext());
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * @param xml
     *            represents the XML response buffer.
     */
    private void makeHeader(XMLString xml) {
        // Successful responses echo the request's correlationId with status SUCCESS.
        String correlationId = request.getCorrelationId();
        makeHeader(xml, correlationId, "SUCCESS");
    }

    /**
     * @param xml
     *            represents the XML response buffer.
     */
    private static void makeHeader(XMLString xml, String correlationId,
            String operationStatus) {
        // The timestamp is the current local time as fourteen digits, from year down to seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // Each 'O' call on a tag is matched by a 'C' call on the same tag, in nested order, and
        // the elements added between them sit inside it.
        xml.addElement('O', "MTOSI_Header");
        xml.addElement("domain", "Inventory");
        xml.addElement("activityName", "getInventoryResponse");
        xml.addElement("msgName", "getInventoryResponse");
        xml.addElement("msgType", "RESPONSE");
        xml.addElement("payloadVersion", "1.0");
        xml.addElement("operationStatus", operationStatus);
        xml.addElement("correlationId", correlationId);
        xml.addElement("communicationPattern", "SimpleResponse");
        xml.addElement("communicationStyle", "MSG");
        xml.addElement("timestamp", sdf.format(new Date()));
        xml.addElement('C', "MTOSI_Header");
    }

    /**
     * This overload is chosen when the argument's static type is DiscoveryException; it reports
     * the error code rather than a class name.
     */
    public static String makeErrorXML(DiscoveryException e,
            String correlationalId) {
        XMLString xml = new XMLString();
        xml.addElement('O', "MTOSI_Envelope");
        makeHeader(xml, correlationalId, "FAILURE");
        xml.addElement('O', "MTOSI_Body");
        xml.addElement('O', "processingFailureException");
        e.printStackTrace();
        xml.addElement("exception", e.getErrorCode());
        xml.addElement("reason", e.getMessage());
        xml.addElement('C', "processingFailureException");
        xml.addElement('C', "MTOSI_Body");
        xml.addElement('C', "MTOSI_Envelope");
        xml.parse();

        return xml.toString();
    }

    public static String makeErrorXML(Exception e, String correlationalId) {
        XMLString xml = new XMLString();
        xml.addElement('O', "MTOSI_Envelope");
        makeHeader(xml, correlationalId, "FAILURE");
        xml.addElement('O', "MTOSI_Body");
        xml.addElement('O', "processingFailureException");
        e.printStackTrace();
        // Walks the cause chain so that a DiscoveryException nested inside another exception
        // supplies the message; otherwise a generic internal error replaces the original. The
        // exception element then holds the class name of that DiscoveryException.
        e = wrapDiscoveryException(e);
        xml.addElement("exception", e.getClass().getName());
        xml.addElement("reason", e.getMessage());
        xml.addElement('C', "processingFailureException");
        xml.addElement('C', "MTOSI_Body");
        xml.addElement('C', "MTOSI_Envelope");
        xml.parse();

        return xml.toString();
    }

    private static DiscoveryException wrapDiscoveryException(Exception e) {
        // Returns the first DiscoveryException found, starting with e itself.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof DiscoveryException) {
                return (DiscoveryException) cause;
            }
        }

        return new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR,
                "The adapter encountered an internal error and could not complete the request." + 
                "Please contact a system administrator.");
    }

    public String makeXML() {
        XMLString xml = new XMLString();
        xml.addElement('O', "MTOSI_Envelope");
        makeHeader(xml);
        xml.addElement('O', "MTOSI_Body");
        xml.addElement('O', "getInventoryResponse");
        xml.addElement('O', "inventoryData");
        responseData.getHighLevelObject().makeResponseXML(request, xml);
        xml.addElement('C', "inventoryData");
        xml.addElement('C', "getInventoryResponse");
        xml.addElement('C', "MTOSI_Body");
        xml.addElement('C', "MTOSI_Envelope");
        xml.parse();

        String result = xml.toString();
        try {
            String value = request.getRequestContext().getConfiguration()
                    .getNodeValue(MINIMIZE_XML_XPATH);
            // Only the exact value "true" turns minimizing on. The regex removes whitespace-only
            // runs between tags, so "</a>\n  <b>" becomes "</a><b>", while text holding other
            // characters is left as is.
            if ("true".equals(value)) {
                result = result.replaceAll(">((\\s)*?)<", "><");
            }
        } catch (Exception e) {
            // Any failure reading the setting is logged at debug level, and the unminimized XML is
            // returned.
            logger.debug(e.getMessage());
        }

        return result;
    }

}
