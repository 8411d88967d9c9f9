package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.w3c.dom.Node;

/**
 * Reference Data Class.
 */
public class ReferenceData {
	
	// for logging..
	private static Logger logger = Logger.getLogger(ReferenceData.class.getName());

    /**
     * Maps a table name to a list of Properties, each holding a "name" regex and its "value", kept
     * in document order.
     */
    private Hashtable refs;
    
    // Property keys of the from/to pairs stored in each reference table.
    private static final String MAPS_TO_PROPERTY = "value";
    private static final String MAPS_FROM_PROPERTY = "name";


    /**
     * Constructor.
     * @param file Reference Data Location.
     * @throws DiscoveryException Discovery errors, please refer Galdarex error codes.
     */
    public ReferenceData(XPathHelper file) throws DiscoveryException {

    	refs = new Hashtable();

        // Get ReferenceData File Path.
        String refDataFile = "";
    	try {
    		// If the configuration includes a ReferenceDataFile node under Application, use that file.
    		refDataFile = file.getNodeValue("/Galdarex/Application/ReferenceDataFile");
    		// A missing or blank path keeps the given helper as the reference source.
    		if(refDataFile != null && refDataFile.trim().length() != 0)
    			file = new XPathHelper(refDataFile);
    	} catch (Exception e) {
    		DiscoveryException de = new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0024",
    				refDataFile,
    				e.getMessage());
    		throw de;
    	}

        // Initialize from the reference document.
    	try {
	    	ArrayList array = file.getNodeList("/Galdarex/ReferenceData/*");
	    	for(int i = 0 ; i < array.size() ; i++) {
	    		Node n = (Node)array.get(i);
	    		String nname = n.getNodeName();
	    		// Creates the table on first use, so repeated elements with the same name append
	    		// to one list.
	    		ArrayList ref = getReferenceTable(nname);
	    		ArrayList refArray = file.getNodeList("/Galdarex/ReferenceData/" + nname + "/*");
	    		for(int j = 0 ; j < refArray.size() ; j++) {
	    			// XPath indexes start at 1, so child j reads Mapping[j+1]. For example, j = 0
	    			// reads Mapping[1]. The count comes from all children, so every child is
	    			// expected to be a Mapping.
	    			String refName = file.getNodeValue("/Galdarex/ReferenceData/" + nname + "/Mapping[" + (j+1) + "]" + "/From");
	    			String refValue = file.getNodeValue("/Galdarex/ReferenceData/" + nname + "/Mapping[" + (j+1) + "]" + "/To");
	    			
	        		Properties tmp = new Properties();
	        		tmp.setProperty(MAPS_FROM_PROPERTY, refName);
	        		tmp.setProperty(MAPS_TO_PROPERTY, refValue);
	        		ref.add(tmp);
	    		}
	    	}
    	} catch (Exception e) {
    		throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0025", e.getMessage() + "]");
    	}
    }

    /**
     * Get Reference Data.
     * @param lookupTableName keyword of table name.
     * @return Reference data table including from and to value.
     */
    public ArrayList getReferenceTable(String lookupTableName) {
    	// An absent table is created empty and registered. Later lookups on that name return no
    	// match instead of throwing DSCOM.0026.
    	ArrayList ref = (ArrayList) refs.get(lookupTableName);
    	if (ref == null) {
    		ref = new ArrayList();
    		refs.put(lookupTableName, ref);
    	}
    	return ref;
    }
    
    /**
     * Get Reference Data.
     * @param lookupTableName keyword of table name.
     * @param lookupEntry Reference Data.
     * @param defaultValue defaultValue to return when "lookupEntry" is not found in Reference data table.
     * @return Reference value, if there is no value for "lookupEntry" it will return default value.
     * @throws DiscoveryException Discovery errors, please refer Galdarex error codes.
     */
    public String lookupReference(String lookupTableName, String lookupEntry, String defaultValue) throws DiscoveryException {
    	String ret = lookupReference(lookupTableName, lookupEntry);
    	// A mapping whose To value is empty is treated the same as no match and also yields
    	// defaultValue.
    	if (ret == null || ret.length() == 0)
    		ret = defaultValue;
    	return ret;    	
    }

    /**
     * Get Reference Data.
     * @param lookupTableName keyword of table name.
     * @param lookupEntry Reference Data.
     * @return Reference value, if found, otherwise empty string.
     * @throws DiscoveryException Discovery errors, please refer Galdarex error codes.
     */
    public String lookupReference(String lookupTableName, String lookupEntry) throws DiscoveryException {
    	ArrayList refTable = (ArrayList) refs.get(lookupTableName);
    	// An unknown table is an error, while an unknown entry is not.
    	if(refTable == null) {
    		throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0026", lookupTableName);
    	}

    	logger.debug("Looking for Reference Data: " + lookupTableName + "/" + lookupEntry);
    	String value = null;
    	for(int i = 0 ; i < refTable.size() ; i++) {
    		Properties tmp = (Properties)refTable.get(i);
    		String pattern = tmp.getProperty(MAPS_FROM_PROPERTY);
    		// From is a regular expression that must match the whole entry, and the first matching
    		// mapping wins, so mapping order matters. For example, "OC.*" matches "OC48" but not
    		// "xOC48".
    		if(lookupEntry.matches(pattern)) {
    			value = tmp.getProperty(MAPS_TO_PROPERTY);
    			break;
    		}
    	}
    	if(value == null) {
    		logger.debug("Reference Data not found.");
    		// Returns "" rather than null when nothing matches. Callers test the length.
    		value = "";
    	}
    	else
    		logger.debug("Reference Data found: " + value);

    	return value;
    }
    
    /**
     * Get Reference Data.
     * @param lookupTableName keyword of table name.
     * @param lookupEntry Reference Data.
     * @return Reference values matching lookupEntry. Returns empty list if no values found.
     * @throws DiscoveryException Discovery errors, please refer Galdarex error codes.
     */
    public List<String> lookupReferences(String lookupTableName, String lookupEntry) throws DiscoveryException {
		final List<Properties> refTable = (List<Properties>) refs.get(lookupTableName);
		if(refTable == null) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0026", lookupTableName);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Looking for Reference Table '" + lookupTableName + "' entries matched: " + lookupEntry);
		}
		final List<String> result = new ArrayList<String>();
		// Unlike lookupReference, this collects every matching value, in table order. The list may
		// contain duplicates and is empty when nothing matches.
		for (final Properties toFromPair : refTable) {
			final String pattern = toFromPair.getProperty(MAPS_FROM_PROPERTY);
			if (lookupEntry.matches(pattern)) {
				result.add(toFromPair.getProperty(MAPS_TO_PROPERTY));
			}
		}

		if (logger.isDebugEnabled() && result.isEmpty()) {
			logger.debug("> Reference Data entries were not found. Returning empty list");
		} else {
			logger.debug("> Reference Data entries matched: " + result);
		}
		return result;
	}
}
