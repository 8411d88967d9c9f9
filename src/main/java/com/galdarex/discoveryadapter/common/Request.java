/*
 * Parses one MTOSI getInventory request XML and keeps the values that later stages read. The
 * constructor does all the work once. It loads the XML into an XPathHelper, reads header and
 * filter fields and unescapes them, and splits the '^'-separated meNm into regional database,
 * location and ME name. It also gathers header properties into commParms and fills mdNm and
 * manufacturer from the configuration in the request context. Shelf and equipment values come from
 * the ';' and '=' separated propNm and from the ehNm shelf path. After construction only type
 * changes, through setType.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class represents an Inventory Request.
 * 
 */
public class Request {
    private static final Logger LOGGER = Logger.getLogger(
            Request.class);
    /**
     * Type codes that callers store with setType and compare with getType; for example, Response
     * picks its message type from SNC, MLSN and VO.
     */
    public static final String ME = "ME"; // MPLS or Provisionable EMS
    public static final String EH = "EH"; // EMS Host
    public static final String EQ = "EQ"; // Shelf
    public static final String PTP = "PTP"; // Router Port
    public static final String CC = "CC"; // PVC
    public static final String MLSN = "MLSN"; // Physical MPLS Tunnel
    public static final String SNC = "SNC"; // VC Trail
    public static final String CTP = "CTP"; // Virtual Port / MPLS Port
    public static final String VO = "VO"; // MplsIpVpn
    public static final String ECFG = "ECFG"; // EquipmentConfiguration
    /**
     * The parsed request document is kept so that the propNm and ehNm getters, and
     * RequestHandlerFactory, can run further XPath queries after construction.
     */
    private XPathHelper requestXMLXPath = null;
    /**
     * Empty until setType is called; Response treats this empty default like any type it does not
     * match, as an ME list request.
     */
    private String type = "";
    private String correlationId = "";
    private String meNm = "";
    private String regional_database = "";
    private String networkAccessDomain = "";
    private String location = "";
    private String discoveredName = "";
    private String me_name = "";
    private String aliasValue = "";
    private String manufacturer = "";
    private String mdNm = "";
    private String mlsnNm = "";
    private String aidNm = "";
    /**
     * Holds the shelf name with the "/shelf=" prefix removed; stays null unless ehNm is non-empty.
     */
    private String externalShelfName = null;
    private String equipmentNetworkName = null;
    /**
     * Set only from a non-empty second propNm parameter; filterType and requestFiltered are set
     * along with it.
     */
    private String filterValue = null;
    private String filterType = null;
    private Boolean requestFiltered = Boolean.FALSE;
    private String ehNm = null;
    private String propNm = null;
    private String osNm = null;
    /**
     * True when the propNm value and the unescaped ehNm value both differ from the empty string.
     */
    private boolean shelfLevelRequest = false;
    private Map commParms;
    private DiscoveryRequestContext requestContext;

    public DiscoveryRequestContext getRequestContext() {
        return requestContext;
    }

    /**
     * @param reqXmlData
     *            request xml file's content
     * @throws DiscoveryException
     */
    public Request(DiscoveryRequestContext context, String reqXmlData)
            throws DiscoveryException {
        try {
            requestContext = context;
            // initialize the XPath engine
            requestXMLXPath = new XPathHelper();
            requestXMLXPath.initialize(reqXmlData);
            correlationId = requestXMLXPath.getNodeValue(
                    "/MTOSI_Envelope/MTOSI_Header/correlationId");
            meNm = stripEscapeChars(requestXMLXPath.getNodeValue(
                    "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/meNm"));
            // Must follow the meNm assignment above, because it tokenizes that field.
            parseMeNm();
            mlsnNm = stripEscapeChars(requestXMLXPath.getNodeValue(
                    "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/mlsnNm"));
                   
            aidNm = stripEscapeChars(requestXMLXPath.getNodeValue(
                    "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/aidNm"));
            osNm = stripEscapeChars(requestXMLXPath.getNodeValue(
                    "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/osNm"));
            mdNm = stripEscapeChars(requestXMLXPath.getNodeValue(
                    "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/mdNm"));
            discoveredName = aidNm;
            setCommParms(requestXMLXPath.getNodeList(
                    "/MTOSI_Envelope/MTOSI_Header/msgSpecificProperties/property"));
            // propNm keeps the raw, still escaped node value, while ehNm is unescaped by
            // getExternalShelfName.
            propNm = getPropNmNodeValue();
            ehNm = getExternalShelfName();

            // get manufacturer name from the configuration
            XPathHelper config = requestContext.getConfiguration();
            manufacturer = config.getNodeValue(
                    "/Galdarex/Application/DeviceInformation/Manufacturer");

            // A missing or empty mdNm in the request falls back to the configured default.
            if ((mdNm == null) || (mdNm.length() == 0)) {
                mdNm = config.getNodeValue(
                        "/Galdarex/Application/DeviceInformation/MdNm");
            }

            // get the shelf name from ehNm
            if (isSetExternalShelfName()) {
                // Example: an ehNm of "/shelf=3" leaves externalShelfName as "3".
                externalShelfName = getShelfValue(getExternalShelfName());
            }

            // get equipment network name from prop

            String equipmentNetworkNameFromPropValue = getEquipmentNetworkNameFromPropValue(getPropNmNodeValue());

            // An empty first parameter leaves equipmentNetworkName null rather than "".
            if (StringUtils.isNotEmpty(equipmentNetworkNameFromPropValue)) {
                equipmentNetworkName = equipmentNetworkNameFromPropValue;
            }

            // get shelf network name from prop value.

            String shelfNeworkName = getShelfNeworkNameFromPropValue(getPropNmNodeValue());

            // Example: a propNm of "eqNm=NE1;shelfNm=S\;2" gives equipmentNetworkName "NE1" and
            // filterValue "S;2". The escaped ';' is not treated as a separator and is unescaped
            // only afterwards.
            if (StringUtils.isNotEmpty(shelfNeworkName)) {
                filterValue = shelfNeworkName;
                requestFiltered = Boolean.TRUE;
            }

            if (filterValue != null) {
                filterType = "Shelf";
            }

            if (!"".equals(getPropNmNodeValue())
                    && !"".equals(getExternalShelfName())) {
                shelfLevelRequest = true;
            }
        } catch (DiscoveryException e) {
            throw e;
        } catch (Exception e) {
            throw new DiscoveryException(
                    DiscoveryExceptionType.EXCPT_INVALID_INPUT, e);
        }
    }

    /**
     * Each property node's propName and propValue children give one entry. A node lacking either
     * child is skipped, and a repeated propName overwrites the earlier value. If a node has
     * several propName children, the last one read is used.
     */
    private void setCommParms(ArrayList nodeList) {
        commParms = new HashMap();

        for (Iterator iterator = nodeList.iterator(); iterator.hasNext();) {
            Node node = (Node) iterator.next();
            NodeList childNodeList = node.getChildNodes();
            String name = null;
            String value = null;

            for (int i = 0; i < childNodeList.getLength(); i++) {
                Node child = childNodeList.item(i);

                if ("propName".equals(child.getNodeName())) {
                    name = child.getTextContent();
                }

                if ("propValue".equals(child.getNodeName())) {
                    value = child.getTextContent();
                }
            }

            if ((name != null) && (value != null)) {
                commParms.put(name, value);
            }
        }
    }

    /**
     * The following method removes all occurring of an escape character (a
     * backslash - ) that directly precedes any of the following characters:
     * <ul>
     * <li/>/
     * <li/>\
     * <li/>;
     * <li/>=
     * </ul>
     * 
     * @return the given input string with all above escapings replaced;
     *         guaranteed not to be null.
     */
    protected String stripEscapeChars(String name) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("stripping escape character (backslash - '')  from: "
                    + name);
        }

        // trivial case
        if (StringUtils.isEmpty(name)) {
            return "";
        }

        // A backslash followed by '/', '=', ';' or another backslash is replaced by that
        // character, matching left to right without overlap. So "a\/b" becomes "a/b", a doubled
        // backslash becomes one, and "a\x" is unchanged.
        String result = name.replaceAll("\\\\([/=;\\\\])", "$1");

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("unescaped result: " + result);
        }

        return result;
    }

    /**
     * Splits a String that has delimiters in it into a List of each part
     * between delmiters. The special thing about this is that it ignores all
     * delimiters that are escaped (=preceeded by a backslash).
     * 
     * @param input
     *            string to split into parts
     * @pre input != null
     * @post return.length > 0
     * @return List<String> list of all substrings (taken from input) that are
     *         delimited by a delimiting character (escaped characters are
     *         ignored). Guaranteed to be at least of length 1, even if 'input'
     *         does not contain any delimeter characters.
     */
    protected List<String> splitString(String input, char delimiter) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Going to split string '" + input
                    + "' using delimeter '" + delimiter + "'..");
        }

        List<String> result = new LinkedList<String>();
        int startIndex = 0;

        for (int delimeterIndex = input.indexOf(delimiter);
                delimeterIndex >= 0;
                delimeterIndex = input.indexOf(delimiter, delimeterIndex + 1)) {
            // first, we need to test for escaping (note: an even number of
            // precedings backslashes
            // does not indicate escaping (e.g. \\/ is taken literally) )
            int backslashCounter = 0;

            // Counts the run of backslashes directly before the delimiter, and an odd run escapes
            // it. In "a\;b" the ';' stays inside the single part, while "a\\;b" splits into "a\\"
            // and "b".
            for (int prev = delimeterIndex - 1;
                    (prev >= 0) && (input.charAt(prev) == '\\');
                    prev--) {
                backslashCounter++;
            }

            if ((backslashCounter != 0) && ((backslashCounter % 2) != 0)) {
                // odd number of backslashes - the delimiter is escaped
                continue;
            }

            // now add the substring to the result
            String part = input.substring(startIndex, delimeterIndex);
            // Consecutive delimiters yield empty parts, so "a;;b" gives "a", "" and "b".
            result.add(part);
            startIndex = delimeterIndex + 1;
        }

        // finally, we still need to copy the last part
        String part = input.substring(startIndex);
        result.add(part);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Splitting result: " + result);
        }

        return result;
    }

    public String getPropNmNodeValue() throws SAXException {
        return requestXMLXPath.getNodeValue(
                "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/propNm");
    }

    /**
     * Uses the same lookup as getPropNmNodeValue, but a SAXException is reported as not set
     * instead of being thrown.
     */
    public boolean isPropNmNodeValueSet() {
        boolean isSet = false;
        String nodeValue = null;

        try {
            nodeValue = requestXMLXPath.getNodeValue(
                "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/propNm");
            isSet = ((nodeValue != null) && !"".equals(nodeValue));
        } catch (SAXException e) {
            isSet = false;
        }

        return isSet;
    }

    /**
     * A SAXException counts as not set. Otherwise only an empty name gives false, since
     * stripEscapeChars never returns null.
     */
    public boolean isSetExternalShelfName() {
        boolean isSetted = false;
        String shelf = null;

        try {
            shelf = getExternalShelfName();
            isSetted = (!"".equals(shelf) && (shelf != null));
        } catch (SAXException e) {
            // do nothing
        }

        return isSetted;
    }

    public String getExternalShelfName() throws SAXException {
        String shelf = requestXMLXPath.getNodeValue(
                "/MTOSI_Envelope/MTOSI_Body/getInventory/filter/baseInstance/ehNm");

        return stripEscapeChars(shelf);
    }

    /**
     * Returns the second propNm parameter, unescaped. It gives "" rather than null when propNm is
     * empty or the parameter is absent, because stripEscapeChars maps null to "".
     */
    public String getShelfNeworkNameFromPropValue(String propNm) {
        int parameterNumber = 1;

        return stripEscapeChars(getParamFromString(propNm, parameterNumber));
    }

    public String getEquipmentNetworkNameFromPropValue(String propNm) {
        int parameterNumber = 0;

        return stripEscapeChars(getParamFromString(propNm, parameterNumber));
    }

    /**
     * Splits inputString on unescaped ';', takes the part at the zero-based parameterNumber,
     * splits that part on unescaped '=' and returns its second piece, still escaped. Null or empty
     * input gives null, and a missing part or missing '=' gives "". For "a=b=c" only "b" is
     * returned.
     */
    public String getParamFromString(String inputString, int parameterNumber) {
        String retString = null;

        if ((null != inputString) && !"".equals(inputString)) {
            List<String> splitResult = splitString(inputString, ';');

            if (splitResult.size() > parameterNumber) {
                String string = splitResult.get(parameterNumber);
                List<String> strings = splitString(string, '=');

                if (strings.size() > 1) {
                    retString = strings.get(1);
                } else {
                    retString = new String("");
                }
            } else {
                retString = new String("");
            }
        }

        return retString;
    }

    /**
     * Drops as many leading characters as "/shelf=" has, seven, whatever they are, so "/shelf=12"
     * gives "12". shelf must be non-null and at least that long, or substring throws.
     */
    public static String getShelfValue(String shelf) {
        return new String(shelf.substring("/shelf=".length()));
    }

    /**
     * The first token fills regional_database and networkAccessDomain, the second fills location,
     * and the third fills me_name and aliasValue; further tokens are ignored. StringTokenizer
     * skips empty tokens, so "RDB^^ME1" puts ME1 into location, and an empty meNm leaves all of
     * these fields as "".
     */
    private void parseMeNm() {
        StringTokenizer st = new StringTokenizer(meNm, "^");
        int count = 0;

        while (st.hasMoreTokens()) {
            String token = st.nextToken();

            switch (count) {

            case 0:
                regional_database = token;
                networkAccessDomain = token;

                break;

            case 1:
                location = token;

                break;

            case 2:
                me_name = token;
                aliasValue = token;

                break;
            }

            count++;
        }
    }

    public XPathHelper getRequestXMLXPath() {
        return requestXMLXPath;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOsNm() {
        return osNm;
    }


    public String getMdNm() {
        return mdNm;
    }


    public String getMeNm() {
        return meNm;
    }

    public String getAidNm() {
        return aidNm;
    }

    public String getRegionalDatabase() {
        return regional_database;
    }

    public String getNetworkAccessDomain() {
        return networkAccessDomain;
    }

    public String getLocation() {
        return location;
    }

    public String getDiscoveredName() {
        return discoveredName;
    }

    public String getMeName() {
        return me_name;
    }

    public String getAliasValue() {
        return aliasValue;
    }

    public String getPropNm() {
        return propNm;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public String getFilterType() {
        return filterType;
    }

    public Boolean isRequestFiltered() {
        return requestFiltered;
    }

    public String getEquipmentNetworkName() {
        return equipmentNetworkName;
    }

    public String getEhNm() {
        return ehNm;
    }

    public String getMlsnNm() {
        return mlsnNm;
    }

    public boolean isShelfLevelRequest() {
        return shelfLevelRequest;
    }


	public Map getCommParms() {
		return commParms;
	}
}
