/*
 * Wraps an SnmpTarget from the AdventNet SNMP beans to run GET, GETNEXT and WALK requests for one
 * configured connection. The constructor reads the MIB version, MIB path, MIB file list and walk
 * limit from the configuration under this connection's name. openConnection builds the target
 * through initConnection, which loads the MIBs and applies host, port, community, timeout, retry
 * and v3 credentials. execute turns a command into a get or walk call, and each response is turned
 * into an "index=value" string by formatResultString. closeConnection releases the target and
 * clears it, so the next open builds a fresh one.
 */
package com.galdarex.discoveryadapter.common;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This is a connection handle for SNMP access
 */
public class SNMPConnectionHandle extends  ConnectionHandle {
  
  private static Logger logger = Logger.getLogger(SNMPConnectionHandle.class.getName());
  private SnmpTarget target = null;
  private ArrayList mibFiles = new ArrayList();
  private String mibPath="";
  /**
   * Upper bound on the GETNEXT requests one walk may send.
   */
  private int iMaxTryForWalk=5000;
  /**
   * Integer code passed to setSnmpVersion: config "3" gives 3, "2C" gives 1, "1" gives 0, and any
   * other text keeps 1.
   */
  private int version = 1 ;
  
  public SNMPConnectionHandle (XPathHelper cfg, String name) { 
    super(cfg, name);
    // Any exception in this block, including a failed parseInt, is swallowed, so every field read
    // after the failing step keeps its default.
    try {
      String ver = cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MibVersion");
      if ( ver.equals("3") )
        version = 3;
      else if ( ver.equals("2C"))
        version = 1;
      else if (ver.equals("1") )
        version = 0;

      mibPath = cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MibPath");

      ArrayList mfList = cfg.getNodeList("Galdarex/Application/Connections/" + getName() + "/Interface/MibFiles/MibFile");
      for(int i=0; i < mfList.size(); i++) {
        // XPath positions are 1-based, so the i-th node of mfList is fetched as MibFile[i+1].
        String mibFile = cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MibFiles/MibFile["+ (i+1) + "]");
        mibFiles.add(mibFile);
      }
      // A non-numeric value makes parseInt throw, and the catch below then leaves the limit at
      // 5000.
      iMaxTryForWalk = Integer.parseInt(cfg.getNodeValue("Galdarex/Application/Connections/" + getName() + "/Interface/MaxTryForWalk", "5000"));
    }
    catch (Exception e) {}
  }


  public boolean init() {
    return true;
  }

  protected void openConnection()  throws DiscoveryException {
    initConnection();
  }


  /**
   * Returns true both when no target exists and after a successful release; the target is nulled
   * so a later initConnection builds and configures a new one.
   */
  public boolean closeConnection() throws DiscoveryException {
    logger.debug("SNMPConnectionHandle.closeConnection() ...ENTER...");
    if (this.target != null) {
      logger.debug("About to call releaseResources()...");
      try
      {
	    this.target.releaseResources();
	    this.target = null;
      }
      catch(Exception ex)
      {
	    logger.debug("Exception caught while calling releaseResources(), "+ 
			  ex.getLocalizedMessage());
	    // The target is still set here because the nulling step did not run, so the failure is
	    // reported with the target's own error string.
	    if(this.target != null)
	    {
	      throw new DiscoveryException(DiscoveryExceptionType.EXCPT_ENTITY_NOT_FOUND,"DSCOM.0035", this.target.getErrorString());
	    }
      }
    }
    logger.debug("SNMPConnectionHandle.closeConnection() ...EXIT...");
    return true;
  }


  private void initConnection() throws DiscoveryException {
    
    java.io.File file = new File(".");
    String absolutePath = file.getAbsolutePath();
    logger.debug("[initConnection] value of absolutePath: " + absolutePath );
    
    logger.debug("Initialize connection...");
    // An existing target is reused with only its host updated; MIBs, version, port, timeout and
    // retries keep their earlier values.
    if(this.target != null) {
      this.target.setTargetHost(host);
      return;
    }
    
    this.target = new SnmpTarget();
    /*
     * The following code sets the mib path only if technology's cfg contains 'MibPath' xpath.
     */
    if ((mibPath != null) && (mibPath.length() != 0)) {
      // setMibPath is looked up by reflection so the code also runs on SNMP library builds without
      // it; a missing method only logs a warning, while any other failure is wrapped as an
      // internal error naming the path.
      Class[] arg = new Class[1];
      arg[0] = String.class;
      try {
        Method method = this.target.getClass().getMethod("setMibPath", arg);
        Object[] marg = new Object[1];
        marg[0] = mibPath;
        method.invoke(this.target, marg);
      }
      catch(NoSuchMethodException e) {
        logger.warn("Current SNMP API is an older version. It doesn't have 'setMibPath()'.");
      }
      catch (Exception e) {
        throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0031", mibPath, e.getMessage());
      }
    }
    
    // Holds the file currently loading, so the error names the MIB that failed; it stays "N/A"
    // only if the failure comes before the first file.
    String mibBeingLoaded = "N/A";
    try {
      logger.debug("Loading mibs...");
      for(int i = 0 ; i < mibFiles.size(); i++) {
        mibBeingLoaded = (String) mibFiles.get(i);
        logger.debug("mib: " + mibBeingLoaded + "...");
        this.target.loadMibs(mibBeingLoaded);
      }
    }
    catch (Exception e) {
      DiscoveryException discoveryException = new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, "DSCOM.0032", mibBeingLoaded, e.getMessage());
      logger.error(discoveryException.getMessage());
      e.printStackTrace(System.out);
      throw discoveryException;
    }

    // host, port, additionalParams, username and password are inherited fields filled outside this
    // class.
    this.target.setSnmpVersion(version);
    this.target.setTargetHost(host);
    this.target.setTargetPort(port);
    if (additionalParams.containsKey("readcommunity"))
        this.target.setCommunity(additionalParams.getProperty("readcommunity"));

    // TimeoutInSec wins over TimeoutInMillisec; "5" becomes 5000 ms. With neither key the
    // library's timeout is left unchanged, and a non-numeric value throws NumberFormatException
    // out of this method.
    if (additionalParams.containsKey("TimeoutInSec"))
    {
        target.setTimeout(Integer.parseInt(additionalParams.getProperty("TimeoutInSec")) * 1000);
    }
    else if (additionalParams.containsKey("TimeoutInMillisec"))
    {
        target.setTimeout(Integer.parseInt(additionalParams.getProperty("TimeoutInMillisec")));
    }
    
    /*
     * If we have any additional SNMP parameters for retries, override the defaults value in SNMPTarget.
     * Otherwise, use a single retry.
     */
    if (additionalParams.containsKey("Retries")) {
      target.setRetries(Integer.parseInt(additionalParams.getProperty("Retries")));
    }
    else {
      target.setRetries(1);
    }
    
    if (version == 3)
      {
	// The principal and password are set before the v3 tables are created from them.
	this.target.setPrincipal(this.username);
	this.target.setAuthPassword(this.password);
	this.target.create_v3_tables();
      }

    logger.debug("Retry is set to " + this.target.getRetries());
  }
    
  
  /**
   * Treats a bare OID string as a GET request and runs it through the command-based execute.
   */
  public String[] execute(String command) throws DiscoveryException {
    SNMPCommand cmd = new SNMPCommand();
    cmd.setAction("GET");
    cmd.setOID(command);
    return execute(cmd);
  }
        

  public String[] execute(Command command) throws DiscoveryException {
    // A command that is not an SNMPCommand fails this cast before the try block, so the
    // ClassCastException is not wrapped.
    SNMPCommand snmpCommand = (SNMPCommand) command;
    logger.debug("Executing command : ");
    ArrayList res = new ArrayList();
    
    String action = snmpCommand.getAction();
    String oid = snmpCommand.getOID();
    Integer indexCount = snmpCommand.getIndexCount();

    if (action == null || oid == null)
      throw new DiscoveryException(DiscoveryExceptionType.EXCPT_UNABLE_TO_COMPLY, "DSCOM.0029");
    
    // SET and unknown actions leave res empty, so the caller gets an empty array;
    // DiscoveryExceptions get host, port and parameters attached, and any other exception is
    // wrapped as an internal error.
    try {
      if (action.equals("GET")) 
	res = get(oid,indexCount, false);
      else if (action.equals("GETNEXT"))
	res = get(oid,indexCount,true);      
      else if (action.equals("WALK"))
	res = walk(oid,indexCount);
      else if (action.equals("SET")) {
        // -- Currently not supported --
      }
    }
    catch(DiscoveryException e) {
      addExceptionVariables(e);
      throw e;
    }
    catch(Exception e) {
      throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, e);
    }

    return (String[])res.toArray(new String[] {});
  }


  /**
   * When the library cannot resolve the OID, getSnmpOIDList returns null and an empty list comes
   * back without error; a null response, by contrast, throws.
   */
  protected ArrayList get(String oid, Integer indexCount, boolean getNext)  throws DiscoveryException {
    logger.debug("Doing GET/GETNEXT operation...[oid=" + oid + "]");

    ArrayList res = new ArrayList();
    try {
      this.target.setObjectID(oid);
      SnmpOID[] oidList = (SnmpOID[])this.target.getSnmpOIDList();
      if (oidList == null) {
           logger.debug("Invalid OID has been specified / Check if the OID is present in the MIB loaded." );
           return res;
      }
      String[] result = (getNext)?this.target.snmpGetNextList():this.target.snmpGetList();
      if(result == null)
	throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INVALID_INPUT, "DSCOM.0030");
     
	
      // Response i is paired with the object ID at position i of the target so each value keeps
      // its own index.
      for(int i=0; i<result.length; i++){	  
        String targetOID = this.target.getObjectID(i);
	String tmp = formatResultString(targetOID, indexCount, result[i]);
	res.add(tmp);
      }

    }
    catch(DiscoveryException e) {
         throw e;
    }
    
    return res;
  }


  /**
   * Sends GETNEXT repeatedly starting at the given OID, reading back the OID the target moved to
   * after each reply. It stops when a reply leaves the subtree of the first resolved OID, when the
   * OID fails to advance, or after iMaxTryForWalk requests, and then returns what was collected.
   */
  protected ArrayList walk(String oid, Integer indexCount)  throws DiscoveryException {
    logger.debug("Doing WALK operation...[oid=" + oid + "]");

    ArrayList res = new ArrayList();
  
    try {
      
      this.target.setObjectID(oid);
      SnmpOID[] oidList = (SnmpOID[])this.target.getSnmpOIDList();
      if (oidList == null) {
           logger.debug("Invalid OID has been specified / Check if the OID is present in the MIB loaded ." );
           return res;
      }
      SnmpOID rootoid = oidList[0];
      
      String lastOid = "";
      int maxtry = 0;
      boolean commError = false;
      // With the default 5000 at most 5000 requests are sent; a limit of 0 sends none and returns
      // an empty list.
      while(maxtry++ < iMaxTryForWalk) {	
	String[] result = null;
	result = this.target.snmpGetNextList();
	if(result == null) {
	    logger.error("error in snmpGetNextList: " + this.target.getErrorString());
            throw new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, 
                                                this.target.getErrorString());
	}
	
	// This check comes before the results are appended, so the first reply outside the subtree is
	// dropped, not returned.
	if(!SnmpTarget.isInSubTree(rootoid, this.target.getSnmpOID())) {
            logger.debug("___Not in sub tree___[rootoid=" + rootoid + ";target=" + this.target.getSnmpOID());
            return res;
        }

        String thisOid = this.target.getSnmpOID().toString();
        logger.debug("This Oid = " + thisOid + "; Last Oid = " + lastOid);

        // Stops an agent that keeps answering with the same OID from spinning until the try limit.
        if(thisOid.equals(lastOid)) {
            logger.debug("GetNext not advanced to the next Oid [oid=" + lastOid + "]");
            return res;
        }
        else {
            lastOid = thisOid;
        }

	for(int i=0; i<result.length; i++) {
	  String targetOID = this.target.getObjectID(i);
	  String tmp = formatResultString(targetOID, indexCount, result[i]);
	  res.add(tmp);
	}
      }
      if (commError) throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INVALID_INPUT, "DSCOM.0030");
      else return res;
    }
    catch (DiscoveryException e) {
      throw e;
    }
    catch (Exception e) {
        // Non-DiscoveryException failures, such as a runtime error from the library, are all
        // reported as invalid input.
        throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INVALID_INPUT, "DSCOM.0030");
    }
  }


  /**
   * Keeps the last indexCount+1 dot-separated components of the OID and appends "=" and the value.
   * Example: "1.2.33.44.55" with indexCount 2 has its last dot before "55"; the loop moves back to
   * the dot before "44", and the next search finds the dot before "33", giving "33.44.55=value".
   * An indexCount of 1 or less keeps two components, e.g. "44.55".
   */
  private String formatResultString(String targetOID, Integer indexCount, String result) {
    int indexDot = targetOID.lastIndexOf(".");
    for(int i=1; i<indexCount.intValue(); i++) {
      indexDot = targetOID.substring(0, indexDot-1).lastIndexOf(".");
    }
    int secondLastDot = targetOID.substring(0, indexDot).lastIndexOf(".");
    String tmp = targetOID.substring(secondLastDot+1) + "="+ result;
    logger.info("SNMP Response: " + tmp);
    return tmp;
  }


  /**
   * closeConnection runs when the object is collected; the finally block still reaches
   * super.finalize if it throws.
   */
  protected void finalize() throws Throwable {
    try {
       closeConnection();
    }
    finally {
      super.finalize();
    }
  }
  
   
    /**
     * Adds connection details to the exception so the error report shows which host and settings
     * failed.
     */
    private void addExceptionVariables(DiscoveryException e) {
	e.put("host", host);
	e.put("port", Integer.toString(port));
	e.put("additional parameters", additionalParams);
    }    
  
}
