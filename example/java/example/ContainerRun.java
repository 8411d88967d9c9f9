package example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * The host's part only: boots an embedded OpenEJB container with the adapter deployed and
 * eis/SocketAdapter bound to the stand-in socket adapter, publishes a request file to the topic
 * DiscoveryAdapter, waits for the reply on the response topic and prints it.
 *
 *   ContainerRun <request file> [testConnection]
 */
public class ContainerRun {

	public static final String RESPONSE_TOPIC = "DiscoveryResponse";

	/** Boots the container; the adapter is deployed from the classes directory it was built into. */
	public static Context boot(Properties extra) throws Exception {
		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		p.put("openejb.deployments.classpath.include", ".*/target/classes/?");
		p.put("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
		p.put("eis/SocketAdapter", "new://Resource?type=com.galdarex.xar.socketAdapter.SocketConnectionFactory"
				+ "&class-name=com.galdarex.xar.socketAdapter.SocketConnectionFactoryImpl");
		p.putAll(extra);
		return new InitialContext(p);
	}

	/** The response's JNDI parameters: a provider and factory that the shipped ejb-jar.xml allows. */
	public static final String RESPONSE_JNDI_PARAMETERS =
			"initialContextFactory=org.apache.activemq.jndi.ActiveMQInitialContextFactory,providerURL=vm://localhost";

	/** Publishes the request to the adapter and answers its reply, or null after the timeout. */
	public static Message send(String request, String correlationId, boolean testConnection, long timeoutMillis)
			throws Exception {
		return send(request, correlationId, testConnection, timeoutMillis, RESPONSE_JNDI_PARAMETERS);
	}

	public static Message send(String request, String correlationId, boolean testConnection, long timeoutMillis,
			String responseJndiParameters) throws Exception {
		Connection connection = new ActiveMQConnectionFactory("vm://localhost?create=false").createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer replies = session.createConsumer(session.createTopic(RESPONSE_TOPIC));
			TextMessage msg = session.createTextMessage(request);
			msg.setJMSCorrelationID(correlationId);
			msg.setStringProperty("responseJndiInitialContextParameters", responseJndiParameters);
			msg.setStringProperty("responseConnectionFactory", "TopicConnectionFactory");
			msg.setStringProperty("responseDestination", "dynamicTopics/" + RESPONSE_TOPIC);
			if (testConnection) {
				msg.setBooleanProperty("testConnection", true);
			}
			session.createProducer(session.createTopic("DiscoveryAdapter")).send(msg);
			return replies.receive(timeoutMillis);
		} finally {
			connection.close();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.out.println("Usage:  ContainerRun <xml_request_file> [testConnection]");
			System.exit(1);
		}
		Context context = boot(new Properties());
		String request = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
		Message reply = send(request, "example-1", args.length == 2, 60000);
		if (reply == null) {
			System.out.println("No reply from the adapter.");
		} else {
			System.out.println("adapterStatus: " + reply.getStringProperty("adapterStatus"));
			System.out.println("correlationId: " + reply.getJMSCorrelationID());
			System.out.println(((TextMessage) reply).getText());
		}
		context.close();
		System.exit(reply == null ? 1 : 0);
	}
}
