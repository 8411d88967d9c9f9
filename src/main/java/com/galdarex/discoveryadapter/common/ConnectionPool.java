/*
 * Hands out ConnectionHandles for one named system, reusing returned handles before asking the
 * factory for new ones. Handed-out handles are counted by their hash codes, so getConnection,
 * returnConnection and removeConnection must each see the same handle. The methods that change the
 * lists are synchronized on the pool, and their notify() calls wake a caller blocked in
 * getConnection.
 */
package com.galdarex.discoveryadapter.common;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class ConnectionPool {
	static Logger logger = Logger.getLogger(ConnectionPool.class.getName());

	private String name = null;
	private ArrayList availableConnections = null;
	/**
	 * Holds Integer hash codes of handed-out handles, not the handles themselves.
	 */
	private ArrayList usedConnections = null;
	private ConnectionFactory connectionFactory = null;
	private int minConnNbr;
	private int maxConnNbr;
	
	public ConnectionPool() {
		availableConnections = new ArrayList();
		usedConnections = new ArrayList();
	}
	
	/**
	 * Only idle handles are closed; handed-out ones are left alone, and neither list is cleared. A
	 * failure on one handle is logged and the loop moves on.
	 */
	public synchronized void closeAll() {
		logger.debug("ConnectionPool.closeAll() ...ENTER...");
		Iterator e = availableConnections.iterator();
		while (e.hasNext()) {
			ConnectionHandle ch = (ConnectionHandle)e.next();
			try {
				logger.debug("closing connection...");
				ch.closeConnection();
			}
			catch (Exception ex) {
				logger.debug("Exception caught while closing this connection. " + ex);
			}
		}
		logger.debug("ConnectionPool.closeAll() ...EXIT...");
	}
	
	public synchronized ConnectionHandle getConnection() throws DiscoveryException {
		logger.debug("ConnectionPool.getConnection() ...ENTER...");
		ConnectionHandle ch = null;
		
		// The caller waits only when nothing is idle and the in-use count equals the maximum.
		// Otherwise it leaves the loop and creates a new handle: with max 2 and one handle out, a
		// second caller gets a new one, while a third waits for a return or remove.
		while(availableConnections.size() == 0)
		{
			// no connections available
			// check if we can add more
			if (usedConnections.size() == getMaxConnNbr()) {
				try {
					logger.debug("ConnectionPool.getConnection() no conn available...waiting...");
					// An interrupted wait gives up, and the thread keeps its interrupt status.
					wait();
					logger.debug("ConnectionPool.getConnection() waken up to get conn...");
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new DiscoveryException(DiscoveryExceptionType.EXCPT_INTERNAL_ERROR, e);
				}
			}
			else
			{
				break;
			}
		}

		if (availableConnections.size() != 0) {
			ch = (ConnectionHandle)availableConnections.remove(0);
		}
		else {
			ch = connectionFactory.createConnection(this);
		}

		// Records the hash code as a new Integer; the return and remove paths find it again
		// through an equal Integer.
		usedConnections.add(new Integer(ch.hashCode()));
		logger.debug("ConnectionPool.getConnection() ...EXIT...");
		return ch;
	}
	
	public synchronized void returnConnection(ConnectionHandle ch) {
		availableConnections.add(ch);
		notify();
		logger.debug("notifies "+ name);
		// indexOf finds the first Integer equal to the hash code, and remove(int) deletes that
		// position.
		int i = usedConnections.indexOf(new Integer(ch.hashCode()));
		usedConnections.remove(i);
	}
	
	/**
	 * Frees an in-use slot without making the handle idle again, so a woken caller may create a
	 * replacement.
	 */
	public synchronized void removeConnection(ConnectionHandle ch) {
		availableConnections.remove(ch);
		int i = usedConnections.indexOf(new Integer(ch.hashCode()));
		usedConnections.remove(i);
		notify();
	}

	
	public void setMinConnNbr(int nbr) {minConnNbr = nbr;}
	public void setMaxConnNbr(int nbr) {maxConnNbr = nbr;}
	
	public int getConnNbr() {return availableConnections.size() + usedConnections.size();}
	public int getMinConnNbr() {return minConnNbr;}
	public int getMaxConnNbr() {return maxConnNbr;}
	
	public void setName(String cpn) {name = cpn;}
	public String getName() {return name;}
	
	public void setConnFactory(ConnectionFactory cf) {connectionFactory = cf;}
	public ConnectionFactory getConnFactory() {return connectionFactory;}
}
