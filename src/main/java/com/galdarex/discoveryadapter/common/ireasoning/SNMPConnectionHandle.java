/*
 * Runs SNMP GET, GETNEXT and WALK requests against one configured device and returns each answer
 * as "name.index=value" strings. The constructor reads the MIB directory, the MIB file names and
 * the walk setting from the XPath configuration under the connection's name. openConnection then
 * builds the session from the inherited host, port and additionalParams and loads those MIBs.
 * execute dispatches on the command's action to get, getNext or walk, which look up the OID, send
 * the request through the shared snmpSession and pass each variable binding through
 * formatResultString and addToResults. closeConnection drops the session, so openConnection must
 * run before any execute.
 */
package com.galdarex.discoveryadapter.common.ireasoning;

import com.ireasoning.protocol.snmp.MibUtil;
import com.ireasoning.protocol.snmp.SnmpOID;
import com.ireasoning.protocol.snmp.SnmpPdu;
import com.ireasoning.protocol.snmp.SnmpSession;
import com.ireasoning.protocol.snmp.SnmpVarBind;
import com.galdarex.discoveryadapter.common.Command;
import com.galdarex.discoveryadapter.common.ConnectionHandle;
import com.galdarex.discoveryadapter.common.DiscoveryException;
import com.galdarex.discoveryadapter.common.DiscoveryExceptionType;
import com.galdarex.discoveryadapter.common.SNMPCommand;
import com.galdarex.discoveryadapter.common.XPathHelper;

import java.io.IOException;
import java.net.SocketException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class SNMPConnectionHandle extends ConnectionHandle {

	private static Logger logger = Logger.getLogger(SNMPConnectionHandle.class);
	
	/**
	 * Read from the MaxTryForWalk setting, with 5000 used when that setting is absent.
	 */
	private int iMaxTryForWalk = 5000;
	
	/**
	 * Directory prefix that loadMibs joins directly to each MIB file name, so it must end with its
	 * own separator.
	 */
	private String mibPath = "";
	
	private ArrayList<String> mibFiles = new ArrayList<String>();
	
    /**
     * Created by initializeConnection and set back to null by closeConnection; get, getNext and
     * walk all send through it.
     */
    private SnmpSession snmpSession;

	public SNMPConnectionHandle(XPathHelper cfg, String name) {
	    super(cfg, name);
	    	    
	    try {
	        String strVer = cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MibVersion");
	        mibPath = cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MibPath");
	        
	        ArrayList mfList = cfg.getNodeList("Galdarex/Application/Connections/" + getName() + "/Interface/MibFiles/MibFile");
	        
	        // The node list is used only for its size; each MibFile value is then fetched by its
	        // 1-based XPath position, so the files are kept in document order.
	        for (int i = 0; i < mfList.size(); i++) {
	        	String mibFile = cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MibFiles/MibFile" + "[" + (i + 1) + "]");
	        	
	        	mibFiles.add(mibFile);
	        }
	        
	        // If any read above throws, control jumps to the catch and this field keeps its 5000
	        // initial value.
	        iMaxTryForWalk = Integer.parseInt(cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MaxTryForWalk", "5000"));

	    } catch(Exception ex) {
	        //Unexpected
	    }
	}

	@Override
	public boolean closeConnection() throws DiscoveryException {
		if (snmpSession != null) {
			snmpSession.close();
			// Clearing the field makes a second close a no-op, which lets openConnection call this
			// before every open.
			snmpSession = null;
		}
		return true;
	}

	@Override
	public String[] execute(String command) throws DiscoveryException {
		SNMPCommand cmd = new SNMPCommand();

		/* assume GET as a default if not given */
		cmd.setAction("GET");
		// The whole string becomes the OID; GETNEXT and WALK are reachable only through the
		// Command form.
		cmd.setOID(command);
		
		return execute((Command) cmd);
	}

	@Override
	public String[] execute(Command command) throws DiscoveryException {
		List<String> 	res;
		String			action;
		String			oid;
		
		SNMPCommand snmpCommand = (SNMPCommand)command;
		
		res = new ArrayList<String>();
		action = snmpCommand.getAction();
		oid  = snmpCommand.getOID();
		Integer indexCount = snmpCommand.getIndexCount();
		
		// An action other than GET, GETNEXT or WALK falls through with res still empty, so the
		// caller gets a zero-length array rather than an error.
		if ((action != null) && (oid != null)) {
			try {
				if (action.equals("GET")) {
					res = get(oid, indexCount);
				} else if (action.equals("GETNEXT")) {
					res = getNext(oid, indexCount);
				} else if (action.equals("WALK")) {
					res = walk(oid, indexCount);
				}
			} catch (IOException e) {
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
			} catch (RuntimeException e) {
				throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
			}
		} else {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_UNABLE_TO_COMPLY, "DSCOM.0029");
		}
		
		return res.toArray(new String[0]);
	}
	
	protected List<String> walk(String oid, Integer indexCount) throws IOException, DiscoveryException {
		List<String> results = new ArrayList<String>();
		
		// find target SNMP value type and retrieve if it is supported values
		SnmpOID startOID = MibUtil.lookupOID(oid);
		// A name that no loaded MIB defines looks up as null and is rejected here, before any
		// request is sent.
		validateOID(oid, startOID);
        // The GET is sent on a copy, while the untouched startOID seeds snmpGetSubtree below.
        SnmpOID snmpOID = (SnmpOID) startOID.copy();
		
		logger.debug("Doing WALK operation...[oid=" + MibUtil.translateOID(startOID, true) + "]");
		
		// A plain GET first picks up the value when the OID names a single instance; for a table
		// or subtree the agent answers noSuchObject or noSuchInstance, which the loop drops, and
		// the subtree call supplies the rows.
		SnmpPdu snmpPdu = snmpSession.snmpGetRequest(snmpOID);
		
		// A nonzero error status from this first GET aborts the walk with the agent's error text.
		if (snmpPdu.getErrorStatus() > 0) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, snmpPdu.getErrorString());
		}
		
		for (SnmpVarBind varBind : snmpPdu.getVarBinds()) {
			// skip noSuchObject (128) / noSuchInstance (129) values
			if (128 == varBind.getValue().getType() || 129 == varBind.getValue().getType()) {
				continue;
			}
			
			logger.debug("SNMP value type: " + varBind.getValue().getType());
			addToResults(results, formatResultString(varBind, indexCount));
		}
		
		// Subtree results are appended after any GET result, and duplicates are not removed.
		SnmpVarBind[] varBinds = snmpSession.snmpGetSubtree(startOID);
		for (SnmpVarBind varBind : varBinds) {
			addToResults(results, formatResultString(varBind, indexCount));
		}
		
		return results;
	}
	
	protected List<String> getNext(String oid, Integer indexCount) throws IOException, DiscoveryException {
		List<String> results = new ArrayList<String>();
		
		// find target SNMP value type and retrieve if it is supported values
        SnmpOID snmpOID = MibUtil.lookupOID(oid);
        validateOID(oid, snmpOID);
		
		logger.debug("Doing GETNEXT operation...[oid=" + MibUtil.translateOID(snmpOID, true) + "]");
		
		SnmpPdu snmpPdu = snmpSession.snmpGetNextRequest(snmpOID);
		for (SnmpVarBind varBind : snmpPdu.getVarBinds()) {
			addToResults(results, formatResultString(varBind, indexCount));
		}
		
		return results;
	}

	/**
	 * Attaches the requested text under the "OID" key so the caller can see which input failed.
	 */
	private void validateOID(String oid, SnmpOID snmpOID) throws DiscoveryException {
		if (null == snmpOID) {
			DiscoveryException exception = new DiscoveryException(DiscoveryExceptionType.EXCPT_INVALID_INPUT, "Requested OID is invalid");
			exception.put("OID", oid);
			throw exception;
		}
	}
	
	protected List<String> get(String oid, Integer indexCount) throws IOException, DiscoveryException {
		List<String> results = new ArrayList<String>();

		// find target SNMP value type and retrieve if it is supported values
        SnmpOID snmpOID = MibUtil.lookupOID(oid);
        validateOID(oid, snmpOID);
		
		logger.debug("Doing GET operation...[oid=" + MibUtil.translateOID(snmpOID, true) + "]");
		
		SnmpPdu snmpPdu = snmpSession.snmpGetRequest(snmpOID);
		for (SnmpVarBind varBind : snmpPdu.getVarBinds()) {
			addToResults(results, formatResultString(varBind, indexCount));
		}
		
		return results;
	}

	@Override
	public boolean init() {
		return true;
	}

	@Override
	protected void openConnection() throws DiscoveryException {
		if (logger.isInfoEnabled())
			logger.info("openConnection()");
		
		// The session must exist before the MIBs load. Validate failures are
		// IllegalArgumentException, so missing host, port or MIB settings also surface as
		// EXCPT_COMM_FAILURE. A session opened before is closed first.
		closeConnection();
		try {
			initializeConnection();
			loadMibs();
		} catch (SocketException e) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
		} catch (IOException e) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
		} catch (ParseException e) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
		} catch (RuntimeException e) {
			throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, e);
		}
	}

	private void loadMibs() throws IOException, ParseException {
		// Files load in configuration order, and each path is mibPath followed directly by the
		// file name.
		Validate.notEmpty(mibPath);
		
		Validate.notEmpty(mibFiles);
		Validate.noNullElements(mibFiles);
		
		for (String mibFile : mibFiles) {
			logger.debug("Loading mib file: " + mibPath + mibFile);
			SnmpSession.loadMib(mibPath + mibFile);
		}
	}

	protected void initializeConnection() throws IOException, SocketException
	{
		// SNMP version: 1 = v2c (default), 0 = v1
		int version = 1;
	    String communityString = "";
	    int timeout = 1000;
	    final int retries = 3;
	    
	    Validate.notEmpty(host);
	    Validate.isTrue(port > 0);
	    
	    if (additionalParams.containsKey("version")) {
	    	String versionString = additionalParams.getProperty("version");
	    	// matches needs the whole string to fit, so "1" and "1.0" select v1 (0), while "2c" or
	    	// any other value keeps v2c.
	    	if (versionString.matches("1.*")) {
	    		version = 0;
	    	}
	    }
	    
	    if (additionalParams.containsKey("readcommunity")) {
	    	communityString = additionalParams.getProperty("readcommunity");
	    }
	    
	    if (additionalParams.containsKey("TimeoutInSec")) {
	    	// TimeoutInSec wins over TimeoutInMillisec when both are set, so "5" gives 5000 ms;
	    	// with neither set the default is 1000 ms.
	    	timeout = Integer.parseInt(additionalParams.getProperty("TimeoutInSec")) * 1000;
	    } else if (additionalParams.containsKey("TimeoutInMillisec")) {
	    	timeout = Integer.parseInt(additionalParams.getProperty("TimeoutInMillisec"));
	    }
	    
        // The single community string goes into both community arguments, and it is the empty
        // string when readcommunity is not configured.
        snmpSession = new SnmpSession(host, port, communityString, communityString, version);
        snmpSession.setTimeout(timeout);
        snmpSession.setRetries(retries);
	}
	
	/**
	 * Keeps the last name component plus indexCount trailing indices. For "a.b.c.5.7" with
	 * indexCount 2, indexDot starts at 7, the loop moves it to 5, secondLastDot is 3, and the
	 * result is "c.5.7=value". For "ifDescr.3" with indexCount 1 there is no earlier dot, so
	 * secondLastDot is -1 and the whole name is kept.
	 */
	protected String formatResultString(String name, String value, Integer indexCount) {
		String tmp;

		// remove leading OIDs, leaving only requested count of indices
		int indexDot = name.lastIndexOf(".");
		for (int i = 1; i < indexCount; i++) {
			// Subtracting one skips the character before the current dot, so the search finds the
			// dot ahead of the next index.
			indexDot = name.substring(0, indexDot - 1).lastIndexOf(".");
		}

		int secondLastDot = name.substring(0, indexDot).lastIndexOf(".");
		tmp = name.substring(secondLastDot + 1) + "=" + value;
		logger.info("SNMP Response: " + tmp);

		return tmp;
	}
	
	protected String formatResultString(SnmpVarBind var, Integer indexCount) {
		String name;
		String value = null;
		
		// An OID that no loaded MIB covers translates to an empty name, and returning null then
		// drops the binding, because addToResults ignores null.
		name = MibUtil.translateOID(var.getName(), true);
		
		if (StringUtils.isEmpty(name)) {
			logger.warn("OID wasn't defined by any of MIB files loaded: " + var.getName() + ". Skipping this data.");
			return null;
		}

		logger.debug("SNMP result before formatting: " + var.getValue().toString());
		switch (var.getValue().getType()) {
		case 6: // OBJECT IDENTIFIER
			logger.debug("SNMP result has value of type OID, trying to translate..");
			value = MibUtil.translateOID((SnmpOID)var.getValue(), true);
			if (null == value) {
				logger.debug("Was unable to translate OID result, returning OID result as is.");
				value = var.getValue().toString();
			}
			break;
		case 2: // INTEGER
			// MibUtil.translateValue is given the variable's OID together with the raw number, so
			// the value is mapped using that variable's MIB definition.
			value = MibUtil.translateValue(var.getName(), var.getValue().toString());
			break;
		default:
			value = var.getValue().toString();
		}
		
		return formatResultString(name, value, indexCount);
	}

	/**
	 * Filters out the null that formatResultString returns for untranslatable OIDs, so callers
	 * only ever see formatted entries.
	 */
	private void addToResults(List<String> results, String resultString) {
		if (StringUtils.isNotEmpty(resultString)) {
			results.add(resultString);
		}
	}

}
