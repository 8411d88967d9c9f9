/*
 * Listens on a JMS topic as a message-driven bean, turns each text request into a response XML
 * string and publishes it to a topic chosen by the request itself. onMessage answers a
 * test-connection request with an empty body; otherwise it reads the configurationFile env entry,
 * lets a fresh DiscoveryRequestContext process the text, and converts any failure into error XML.
 * publish builds a JNDI context from the request's properties through getInitialContext, which
 * admits only provider URLs and context factories listed in the deployment's env entries, then
 * looks up the topic and factory the request names and sends one text message. The correlation ID
 * stored by onMessage is what publish stamps on the reply, so it must be set before publish runs.
 */
package com.galdarex.discoveryadapter.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.ejb.ActivationConfigProperty;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Message driven Bean.
 *
 * This bean listens for messages on a JMS topic. Then the
 * message is processed by a new instance of DiscoveryRequestContext and the
 * response XML document is published to the response topic.
 *
 */
@TransactionManagement(value = TransactionManagementType.CONTAINER)
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@MessageDriven(
    name = "DiscoveryAdapter",
    activationConfig = {
    @ActivationConfigProperty(
        propertyName = "destinationType", propertyValue =
            "javax.jms.Topic")
})

public class DiscoveryAdapter implements javax.jms.MessageListener {



    private static final String ADAPTER_STATUS_ACTIVE = "Active";
    private static final String ADAPTER_STATUS_PROPERTY_NAME = "adapterStatus";
    private static final String TEST_CONNECTION_PROPERTY_NAME = "testConnection";
    private static final Logger logger =
        Logger.getLogger(DiscoveryAdapter.class);

    // Written by onMessage for each request and read by publish to set the reply's correlation ID;
    // it stays null when the request had none, and then no ID is set on the reply.
    String correlationid;

    /**
     * Accepts a JMS Message, extracts a request XML, uses the
     * DiscoveryRequestContext object to process the request and post the
     * response by using publish method (on TopicPublisher).
     */
    public void onMessage(Message msg) {
        if(logger.isInfoEnabled()) {
            logger.info("onMessage(msg)");
        }
        DiscoveryRequestContext context = null;
        TextMessage tm=(javax.jms.TextMessage) msg;

        try {
            // Read first, so the error responses built in the catch blocks below can still carry
            // the requester's correlation ID.
            correlationid = msg.getJMSCorrelationID();
            if(logger.isInfoEnabled()) {
                logger.info("START process timestamp in onMesage for request with correlationId "+correlationid+": "
                        + System.currentTimeMillis());
            }

            String text=tm.getText();
            log("Received Discovery Request : \n"+text);

           // A test-connection request skips all processing; publish sends an empty body and adds
           // adapterStatus=Active because it checks the same property again.
           if (wasTestConnectionRequested(msg)) {
                publish(msg, "");
            } else {
                // Get the configuration file

                Context initContext = new InitialContext();
                // The configuration file name comes from the component's env entry
                // configurationFile, not from the message.
                Context myEnv = (Context) initContext.lookup("java:comp/env");
                String configFile = (String) myEnv.lookup("configurationFile");
                log("Configruation file from env: '"+configFile+"'");

                // The canonical working directory is only logged at debug level; nothing else
                // reads currentDir.
                File currentDir = new File (".");
                log("Current dir : " + currentDir.getCanonicalPath());

                String reqMsg = tm.getText();
                // A new context is built for each message and released in the finally block below.
                context = new DiscoveryRequestContext(configFile);
                publish(msg, context.processRequest(reqMsg));
            }
        }
        catch (Exception ex)  {
            log("Exception detected: ", ex);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            ex.printStackTrace(ps);
            publish(msg, Response.makeErrorXML(ex, correlationid));

        }
        catch (Throwable th)  {
            log("Throwable detected: ", th);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            th.printStackTrace(ps);
            publish(msg, Response.makeErrorXML(
                new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, new Exception(th)), correlationid));
        }
        finally
        {
            if(logger.isInfoEnabled()) {
                logger.info("END process timestamp in onMesage for request with correlationId "+correlationid
                        +": " + System.currentTimeMillis());
            }
            // context is null when the test-connection branch ran or when the
            // DiscoveryRequestContext constructor threw, so cleanup runs only for a context that
            // was actually built.
            if (context != null) {
                context.cleanup();
            }
        }
    }

    /**
     * responsible for publishing the response.
     * @param messageResponse A Text message containing response XML document.
     */
    public void publish(Message reqMsg, String messageResponse) {
        if (logger.isInfoEnabled()) {
            logger.info("publish(messageResponse)");
        }

        log(messageResponse);
        InitialContext context = null;
        TopicConnectionFactory factory = null;
        Topic topic = null;

        try
        {
            // Null means the JNDI parameters were missing, malformed or not in the allowed lists;
            // getInitialContext has already logged why.
            context = getInitialContext(reqMsg);
            if (context == null) {
                logger.error("Fatal Error: Unable to fetch JNDI initial context needed to send response.");
                return;
            }

            // responseDestination and responseConnectionFactory are JNDI names supplied by the
            // requester and looked up in the context built above.
            String respDestRefName = reqMsg.getStringProperty("responseDestination");
            topic = (Topic)context.lookup(respDestRefName);
            logger.info("responseDestination is:" + respDestRefName);
            if (topic == null) {
                logger.info("lookup of responseDestibation in context returned null");
            }

            String factoryRefName = reqMsg.getStringProperty("responseConnectionFactory");
            factory = (TopicConnectionFactory)context.lookup(factoryRefName);
            logger.info("response connection factory is:" + factoryRefName);
            if (factory == null) {
                logger.info("lookup of resp connection factory  in context returned null");
            }
        }
        catch(NamingException ex)
        {
            logger.error("Fatal Error. Cannot lookup object reference on JNDI context: ", ex);
            closeInitialContext(context);
            return;
        }
        catch(JMSException ex)
        {
            logger.error("Fatal Error. Unable to fetch needed properties from JMS request: ", ex);
            closeInitialContext(context);
            return;
        }
        catch(Exception ex)
        {
            logger.error("Fatal error in publish mathod: ", ex);
            closeInitialContext(context);
            return;
        }
        catch (Throwable thr) {
            logger.error("Fatal error in publish mathod: ", thr);
            closeInitialContext(context);
            return;
        }

        // Without a factory no connection can be made; the JNDI context is still closed before
        // returning.
        if (factory == null)
        {
            logger.info("Connection factory lookup returned null");
            closeInitialContext(context);
            return;
        }
        TopicConnection topicConn = null;
        TopicSession topicSession = null;
        TopicPublisher publisher = null;
        try

        {
            topicConn = factory.createTopicConnection();
            // The session is non-transacted with automatic acknowledgement, so the publish below
            // is not part of any transaction.
            topicSession = topicConn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            logger.info("Created topic connection");
            publisher = topicSession.createPublisher( topic );
            logger.info("Created publisher... ");
            topicConn.start();
            TextMessage txtMsg = topicSession.createTextMessage();
            txtMsg.setText(messageResponse);
            logger.info("Creating text mesg");
            // Copying the request's correlation ID lets the requester match this reply to its
            // request.
            if (correlationid != null) {
                txtMsg.setJMSCorrelationID(correlationid);
            }

            // To support test connection
            if (wasTestConnectionRequested(reqMsg)) {
                txtMsg.setStringProperty(ADAPTER_STATUS_PROPERTY_NAME, ADAPTER_STATUS_ACTIVE);
            }
            publisher.publish(txtMsg);
            logger.info("Published response... ");
        }
        catch (JMSException ex)
        {
            logger.error("Unable to publish message: ", ex);
            return;
        }
        finally
        {
            // Closes the publisher, session and connection in the reverse order of their creation;
            // a close error is logged at debug level and ignored, and the JNDI context is closed
            // on every path through this block.
            if (topicConn != null)
            {
                try
                {
                    logger.info("Closing publisher and session in finally block...");
                    if (publisher != null) {
                        publisher.close();
                    }
                    if (topicSession != null) {
                        topicSession.close();
                    }
                    topicConn.close();
                }
                catch (JMSException ex)
                {
                    log("Ignored error: ", ex);
                }
                topicConn = null;
            }

            closeInitialContext(context);
        }
    }//endpublish

    private void closeInitialContext(InitialContext context) {
        if (context != null) {
            try {
                context.close();
            }
            catch (NamingException ex) {
                log("Ignored error when closing context: ", ex);
            }
            context = null;
        }
    }

    /**
     * <p><b> InitialContext getInitialContext(javax.jms.Message msg) </b></p>
     *
     * <p>Message properties required for Discovery Response Queue</p>
     */
    InitialContext getInitialContext(Message msg) {
        if(logger.isInfoEnabled()) {
            logger.info( "getInitialContext(msg)");
        }
        InitialContext context = null;
        try
        {

            Hashtable<String, String>  env = new Hashtable<String, String> ();
            String parms =  msg.getStringProperty("responseJndiInitialContextParameters");
            StringTokenizer ts = new StringTokenizer(parms,",");
            while (ts.hasMoreElements()) {
                String [] nvPair = ((String)ts.nextElement()).split("=");

                String name = nvPair[0];
                String value = nvPair[1];

                // Map short names to the JNDI property names
                if (name.equalsIgnoreCase("providerURL")){
                    name = Context.PROVIDER_URL;
                }
                else if (name.equalsIgnoreCase("initialContextFactory")){
                    name = Context.INITIAL_CONTEXT_FACTORY;
                } else if (name.equalsIgnoreCase(Context.PROVIDER_URL)) {
                    name = Context.PROVIDER_URL;
                } else if (name.equalsIgnoreCase(Context.INITIAL_CONTEXT_FACTORY)) {
                    name = Context.INITIAL_CONTEXT_FACTORY;
                }

                // Add the initial env itme to hastable
                env.put(name, value);
            }
            // Check required values does it have everything needed, and that each is one the
            // deployment allows (space-separated env-entries allowedProviderURLs and
            // allowedInitialContextFactories)
            String [] keys = {Context.PROVIDER_URL, Context.INITIAL_CONTEXT_FACTORY};
            String [] allowed = {"allowedProviderURLs", "allowedInitialContextFactories"};
            Context myEnv = (Context) new InitialContext().lookup("java:comp/env");
            for (int i = 0; i < keys.length; i++) {
                // Both keys are required. Each value must equal, case-sensitively, one
                // whitespace-separated word of the matching env entry: with allowedProviderURLs
                // "P1 P2", the value P2 passes and p2 fails.
                if (!env.containsKey(keys[i])) {
                    log("Error. The " + keys[i] + " was not specified in the JMS request properties.");
                    return null;
                }
                if (!Arrays.asList(((String) myEnv.lookup(allowed[i])).split("\\s+")).contains(env.get(keys[i]))) {
                    logger.error("The " + keys[i] + " '" + env.get(keys[i]) + "' is not one of " + allowed[i] + ".");
                    return null;
                }
            }

            context = new InitialContext(env);

            return context;
        }
        catch (NamingException ex) {
            log("Unable to fetch the JNDI to locate topic to send the response to: "+ex.getMessage());
        }
        catch (JMSException ex)
        {
            log("Unable to fetch needed properties from JMS request: "+ex.getMessage());
        }
        // Reached only after an exception is caught, and context is then still null, because a
        // successful construction returns above.
        return context;
    }

    // True only when the property is present and its boolean value is true.
    private boolean wasTestConnectionRequested(Message msg) throws JMSException {
        return msg.propertyExists(TEST_CONNECTION_PROPERTY_NAME)
            && msg.getBooleanProperty(TEST_CONNECTION_PROPERTY_NAME);
    }

    private void log(String s) {
        if (logger.isDebugEnabled()) {
            logger.debug(s);
        }
    }

    // The throwable's message is appended to the text, and the stack trace goes to the logger;
    // nothing is logged unless debug is enabled.
    private  void log( String message, Throwable throwable ) {
        if (logger.isDebugEnabled()) {
            logger.debug( message + throwable.getMessage() , throwable );
        }
    }

}
