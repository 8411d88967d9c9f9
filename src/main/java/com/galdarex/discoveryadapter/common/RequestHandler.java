package com.galdarex.discoveryadapter.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Subclasses implement the protected processRequest; the final public overload fixes the order of
 * the pre-, main and post-processing steps.
 */
public abstract class RequestHandler implements Constants {
    private static Logger logger = Logger.getLogger(
            RequestHandler.class);
    private DiscoveryRequestContext requestContext;

    /**
     * typically, the implementation needs to:
     * <ol>
     * <li/>getConnection
     * <li/>Topology.getTopology
     * <li/>collectParticipantResponses
     * <li/>Topology.getInventory
     * <li/>Response.makeResponse
     * <li/>returnConnection
     * </ol>
     * 
     * @param req
     *            Request context / data in the request
     * @param response
     *            Response object to populate
     * @throws DiscoveryException
     */
    protected abstract void processRequest(Request req, Response response)
            throws DiscoveryException;

    public abstract String getType();

    /**
     * Must run before returnConnection, which uses the request context stored here.
     */
    public final Response processRequest(Request req)
            throws DiscoveryException {
        Response response = new Response(req);
        response.getResponseData();
        requestContext = req.getRequestContext();
        
        // the following enables better code reuse
        preProcessRequest(req, response);
        // An exception from any step propagates at once, so the later steps, including
        // postProcessRequest, do not run.
        processRequest(req, response);
        postProcessRequest(req, response);

        return response;
    }

    /**
     * override this method in subclasses to setup context / do preparations for
     * long running discovery processes
     * 
     * @param req
     *            Request context / data in the request response
     * @param response
     *            Response object to populate
     * 
     * @throws DiscoveryException
     */
    protected void preProcessRequest(Request req, Response response)
            throws DiscoveryException {
    } // NOOP

    /**
     * Override this method if you need to perform some cleanup after the
     * request has been processed.
     * 
     * @param req
     *            Request context / data in the request response
     * @param response
     *            Response object to populate
     * 
     * @throws DiscoveryException
     */
    protected void postProcessRequest(Request req, Response response)
            throws DiscoveryException {
    } // NOOP

    /**
     * This method returns the default connection of the request's pool,
     * opened with the request's COMM-PARMS.
     * 
     * @param req
     * @return
     * @throws DiscoveryException
     */
    public ConnectionHandle getConnection(Request req)
            throws DiscoveryException {
        if (logger.isInfoEnabled()) {
            logger.info("getConnection(req)");
        }
        
        Map commParams = null;

        try {
            commParams = getCommParms(req);
            
            if (logger.isDebugEnabled()) {
                logger.debug("commParams: " + commParams);
            }
        } catch (DiscoveryException e) {
            throw e;
        } catch (Exception t) {
            // rethrow - this is in fact a very serious error
            String commParamsMessage = "";

            if (commParams != null){
            	commParamsMessage = commParams.toString();
            }
            
            // The message identifies the ME as database^location^name.
            throw new DiscoveryException(
                    DiscoveryExceptionType.EXCPT_INTERNAL_ERROR,
                    "DSCOM.0027",
                    req.getRegionalDatabase() + "^" + req.getLocation() + "^"
                    + req.getMeName() + commParamsMessage);
        }

        ConnectionHandle conn = req.getRequestContext()
                                   .getConnectionPoolManager()
                                   .getDefaultConnection();	
	
		// Hashtable-based Properties reject null keys and values; the map built by Request never
		// holds either.
		Properties args = new Properties();
		
		args.putAll(commParams);
		
        conn.openConnection(args);

        return conn;
    }

    /**
     * Every key is applied as a regular expression and every value as a replacement string, so '$'
     * and '\' in values are special. Hashtable key order is unspecified, so keys that overlap give
     * order-dependent results. Example: "RTRV-EQPT:TID:AID;" with TID=NODE1 and AID=1-1 gives
     * "RTRV-EQPT:NODE1:1-1;".
     */
    public static String getTL1Command(String pattern, Hashtable params) {
        String tl1Command = pattern;
        Enumeration enm = params.keys();

        while (enm.hasMoreElements()) {
            String attr = (String) enm.nextElement();
            String value = (String) params.get(attr);
            tl1Command = tl1Command.replaceAll(attr, value);
        }

        return tl1Command;
    }

    /**
     * returns the given connection object to the connection pool manager of
     * the request context.
     * 
     * @param conn
     */
    public void returnConnection(ConnectionHandle conn) {
        if (logger.isInfoEnabled()) {
            logger.info("returnConnection(conn)");
        }
        
        requestContext.getConnectionPoolManager().returnConnection(conn);
    }

    /**
     * Retreives map with COMM-PARMS parameters.
     * 
     * @param req
     *            Request instance
     * @return Map with COMM-PARMS key-value pairs
     * @throws DiscoveryException
     */
    public Map getCommParms(Request req) throws DiscoveryException {
		return req.getCommParms();
    }

    /**
     * Returns the last '^' token: "DB^LOC^NODE" gives "NODE". Empty or delimiter-only input gives
     * "".
     */
    protected String parseNetworkName(String meName) {
        String network_name = "";
        StringTokenizer st = new StringTokenizer(meName, "^");

        int count = 0;

        while (st.hasMoreTokens()) {
            network_name = st.nextToken();
            count++;
        }

        return network_name;
    }
}
