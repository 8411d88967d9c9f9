package com.galdarex.discoveryadapter.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Provides SNMP communication handle that is tailored for use with SNMP4J
 * library.
 */
public class SNMP4JConnectionHandle extends ConnectionHandle {

    private static Logger logger = Logger.getLogger(SNMP4JConnectionHandle.class);

    private String mibPath ="" ;
    private ArrayList mibFiles=new ArrayList();

    /**
     * SNMP4J uses Address object to represent host and port as a network
     * address.
     * 
     * @see Address
     */
    private Address address;

    /**
     * SNMP4J uses Transport object to create communication in different
     * network transports.
     * 
     * @see TransportMapping
     */
    private TransportMapping transport;

    /**
     * Snmp is base object of API, which wraps all used classes together in one
     * object.
     * 
     * @see Snmp
     */
    private Snmp snmp;

    /**
     * Target defines address as well the parameters that are needed for
     * communication with the target device.
     * 
     * @see CommunityTarget
     */
    private CommunityTarget target;

    /**
     * Constructs instance of <code>SNMP4JConnectionHandle</code> using the
     * given configuration file and device type.
     * 
     * @param config XPath flavored DOM configuration
     * @param deviceType device type for which a handle is needed
     */
    public SNMP4JConnectionHandle(XPathHelper config, String deviceType) throws  DiscoveryException  {
        super(config, deviceType);

        if (logger.isInfoEnabled()) {
            logger.info("SNMP4JConnectionHandle(cfg, name)");
        }
    }

    /**
     * Close the connection.
     * 
     * @return the <code>boolean</code> value indicating success or failure
     *         for closing the connection
     * @throws DiscoveryException
     */
    public boolean closeConnection() throws DiscoveryException {
        if (logger.isInfoEnabled()) {
            logger.info("closeConnection()");
        }

        try {
            // snmp is assigned only in openConnection; a handle that is not open has nothing to
            // close.
            if (snmp != null) {
                snmp.close();
                snmp = null;
            }
        } catch (IOException ioe) {
        	throw new DiscoveryException( DiscoveryExceptionType.EXCPT_COMM_FAILURE, ioe );
        } 
        return true;
    }

    public String[] execute( Command command ) throws DiscoveryException {

        if( logger.isInfoEnabled() ) {
            logger.info( "execute(command)" );
        }

        // command must be an SNMPCommand, or the cast throws ClassCastException.
        SNMPCommand snmpCommand = ( SNMPCommand )command;
        List resultList = new ArrayList();

        try {
            // Only WALK is carried out. GET and GETNEXT throw NOT_IMPLEMENTED, and any other action
            // gives an empty array.
            if( "GET".equals( snmpCommand.getAction() ) )
            	throw new DiscoveryException(DiscoveryExceptionType.EXCPT_NOT_IMPLEMENTED, "GET_ACTION not supported");
            else if( "GETNEXT".equals( snmpCommand.getAction() ) )
                throw new DiscoveryException(DiscoveryExceptionType.EXCPT_NOT_IMPLEMENTED, "GETNEXT_ACTION not supported");
            else if( "WALK".equals( snmpCommand.getAction() ) )
                resultList = walk( snmpCommand );
        } catch( DiscoveryException de ) {
            // Host, port and parameters are attached to every DiscoveryException before it is
            // rethrown, to give failures their connection context.
            addExceptionVariables( de );
            throw de;
        }

        return( String[] )resultList.toArray( new String[resultList.size()] );
    }

	public String[] execute( String command ) throws DiscoveryException {

		if( logger.isInfoEnabled() ) {
			logger.info( "execute(command)" );
		}

            SNMPCommand cmd = new SNMPCommand();

            cmd.setAction( "GET" );
            cmd.setOID( command );

            return( execute( cmd ) );
    	}
    
	// Keeps the last indexCount + 1 components of the OID and pairs them with the result
	private String formatResultString(String oid, String result, Integer indexCount){
		// For an oid of 1.3.6.1.2.1.2.2.1.2.5 and a result of eth0, indexCount 1 gives 2.5=eth0
		// and indexCount 2 gives 1.2.5=eth0. Counts below 1 act like 1.
		int indexDot = oid.lastIndexOf(".");
		for(int i=1;i < indexCount.intValue(); i++)
			indexDot = oid.substring(0, indexDot-1).lastIndexOf(".");
		int secondLastDot = oid.substring(0, indexDot).lastIndexOf(".");
		return oid.substring( secondLastDot + 1 ) + "=" + result;
	}    

    /**
     * Initializes the handle; nothing needs to be done here.
     * 
     */
    public boolean init() {
        if (logger.isInfoEnabled()) {
            logger.info("init()");
        }

        return true;
    }

    /**
     * Opens the connection that is used by this ConnectionHandle, using the
     * host, port and additional parameters of this handle.
     * 
     * @see CommunityTarget
     * @throws DiscoveryException
     */
    protected void openConnection() throws DiscoveryException {
        if (logger.isInfoEnabled()) {
            logger.info("openConnection()");
        }

        // A session opened before is closed first.
        closeConnection();
        try {
            // Create SNMP Address
            address = new UdpAddress(InetAddress.getByName(host), port);

            // Create Transport Mapping
            transport = new DefaultUdpTransportMapping();

            // Create the Snmp object
            snmp = new Snmp(transport);

            // Start listening in the transport Mapping
            transport.listen();

            // Community key
            target = new CommunityTarget();
            target.setAddress(address);

            // Set default values
            target.setVersion(1);
            
            // Without readcommunity, the community is left at the CommunityTarget default.
            if(additionalParams.containsKey("readcommunity"))
            	target.setCommunity(new OctetString(additionalParams.getProperty("readcommunity")));
            if(additionalParams.containsKey("Retries"))
            	target.setRetries(Integer.parseInt(additionalParams.getProperty("Retries")));
            
            // TimeoutInSec takes precedence over TimeoutInMillisec, and "5" becomes 5000 ms. A
            // non-numeric value throws NumberFormatException, which is not caught here.
            if(additionalParams.containsKey("TimeoutInSec"))
            	target.setTimeout(Integer.parseInt(additionalParams.getProperty("TimeoutInSec")) * 1000); 
            else if(additionalParams.containsKey("TimeoutInMillisec"))
            	target.setTimeout(Integer.parseInt(additionalParams.getProperty("TimeoutInMillisec")) ); 
        } catch (UnknownHostException uhe) {
        	throw new DiscoveryException( DiscoveryExceptionType.EXCPT_COMM_FAILURE, uhe );
        } catch (IOException ioe) {
        	throw new DiscoveryException( DiscoveryExceptionType.EXCPT_COMM_FAILURE, ioe );
        }

    }

    private List walk( SNMPCommand snmpCommand ) throws DiscoveryException {

        if( logger.isInfoEnabled() ) {
            logger.info( "walk(snmpCommand)" );
        }

        List resultList = new ArrayList();
        PDU pdu = new PDU();
        OID oid = new OID( snmpCommand.getOID() );

        pdu.add( new VariableBinding( oid ) );

        VariableBinding variableBinding = null;
        ResponseEvent responseEvent = null;

        try {
            responseEvent = snmp.getNext( pdu, target );

            if( logger.isDebugEnabled() ) {
                logger.debug( pdu );
            }

            // A null response means no reply arrived within the target's timeout and retries.
            if( responseEvent.getResponse() == null ) {
				DiscoveryException discoveryException = new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, "DSCOM.0030");
				discoveryException.put( "request pdu", pdu );
                throw discoveryException;
            }

            Vector variableBindings = responseEvent.getResponse().getVariableBindings();

            for( int i = 0; i < variableBindings.size(); i++ ) {
                variableBinding = ( VariableBinding )variableBindings.get( i );

                if( logger.isDebugEnabled() ) {
                    logger.debug( variableBinding );
                }

                // A first answer outside the requested root means the subtree is empty.
                if( variableBinding.getOid().startsWith( oid ) ) {
                    resultList.add( formatResultString(variableBinding.getOid().toString(), variableBinding.getVariable().toString(), snmpCommand.getIndexCount() ) );
                }
            }

            // The size check comes first, so an empty reply ends the walk before the possibly null
            // variableBinding is read. Each getNext continues from the last OID returned.
            while( ( variableBindings.size() > 0 ) && variableBinding.getOid().startsWith( oid ) ) {
                pdu.clear();
                pdu.add( new VariableBinding( variableBinding.getOid() ) );

                if( logger.isDebugEnabled() ) {
                    logger.debug( pdu );
                }

                responseEvent = snmp.getNext( pdu, target );

                if( responseEvent.getResponse() == null ) {
					DiscoveryException discoveryException = new DiscoveryException(DiscoveryExceptionType.EXCPT_COMM_FAILURE, "DSCOM.0030");
					discoveryException.put( "request pdu", pdu );
	                throw discoveryException;
                }

                variableBindings = responseEvent.getResponse().getVariableBindings();

                for( int i = 0; i < variableBindings.size(); i++ ) {
                    variableBinding = ( VariableBinding )variableBindings.get( i );

                    // Only OIDs under the requested root are kept. The first one outside it also
                    // ends the loop.
                    if( variableBinding.getOid().startsWith( oid ) ) {
                        if( logger.isDebugEnabled() ) {
                            logger.debug( variableBinding );
                        }

                        resultList.add( formatResultString(variableBinding.getOid().toString(), variableBinding.getVariable().toString(), snmpCommand.getIndexCount() ) );
                    }
                }
            }
        } catch( IOException ioe ) {
        	throw new DiscoveryException( DiscoveryExceptionType.EXCPT_COMM_FAILURE, ioe );
        }

        return resultList;
    }

    private void addExceptionVariables( DiscoveryException de ) {
        // Values are stored as strings, so the port is converted.
        de.put( "host", host );
        de.put( "port", Integer.toString( port ) );
        de.put( "additional parameters", additionalParams );
    }

}
