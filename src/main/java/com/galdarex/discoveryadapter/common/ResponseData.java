/*
 * Holds the top-level object of a response, chosen by message type. ME_LIST gives a Site,
 * MLNS_LIST gives an MLSN, and any other type gives an IPConfiguration, each named by the given
 * name. The object is stored as highLevelObject and in its typed field; the other two typed fields
 * stay null.
 */
package com.galdarex.discoveryadapter.common;

import org.apache.log4j.Logger;

public class ResponseData {
    //REMEMBER on *EVERY* subclass of commonobject add the object to set in this class
    //data
    private CommonObject highLevelObject;
    private Site site;
    private MLSN mlsn;
    private IPConfiguration ipConfiguration;
    private DiscoveryRequestContext requestContext;
    private static Logger logger = Logger.getLogger(ResponseData.class);

    public ResponseData(String messageType, String name) {
    	logger.debug("messageType= " + messageType);
        if (messageType.equals("ME_LIST")) {
            highLevelObject = site = new Site(name);
        } else if (messageType.equals("MLNS_LIST")) {
            highLevelObject = mlsn = new MLSN(name);
        } else {
            highLevelObject = ipConfiguration = new IPConfiguration(name);
        }
    }

    public Site getSite() {
        return site;
    }

    /**
     * The setters change only their own field, so after setSite or setHighLevelObject the typed
     * field and highLevelObject can refer to different objects.
     */
    public void setSite(Site site) {
        this.site = site;
    }

    public MLSN getMLSN() {
        return mlsn;
    }

    public IPConfiguration getIpConfiguration() {
        return ipConfiguration;
    }

    public void setIpConfiguration(IPConfiguration ipConfiguration) {
        this.ipConfiguration = ipConfiguration;
    }

    public CommonObject getHighLevelObject() {
        return highLevelObject;
    }

    public void setHighLevelObject(CommonObject object) {
        highLevelObject = object;
    }

	public DiscoveryRequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(DiscoveryRequestContext context) {
		this.requestContext = context;
	}
}
