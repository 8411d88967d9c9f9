package com.galdarex.discoveryadapter.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** 
 * Test Class for the DiscoveryAdapter Common Classes.
 * <p>
 * The class creates a Discovery Request Context from the configuration file as a first argument to the run-time 
 * parameters, and runs a discovery request specified by the second argument, which is an XML formated GSD
 * discovery Inquiry Message Body.
 * The result is saved into a file with the input file's path and name, with 'Result.xml' appended.
 */
public class TestClass {

	private static TimeUtils timer = null;

	/**
	 * This class takes two parameters, the name of the configuration file, and the input XML request
	 * to run. The processRequest method will be run for the configuration file and the 
	 * results will be send to a file cotaining the same input file location and name, with
	 * "Result.xml" appended.
	 */
	public static void main(String[] args) {

		// Exactly two arguments are required; any other count exits with status 1.
		if(args.length != 2){
			System.out.println("Usage:  TestClass <config_file> <xml_request_file>");
			System.exit(1);
		}
		
		String configFile = args[0];
		String xmlRequestFile = args[1];

		System.out.println("configFile is : " + configFile + "\n and request file is: " + xmlRequestFile);

		DiscoveryRequestContext context = null;
                
		try {
			// The printed time covers reading the request, building the context, processing and
			// writing the result.
			timer = new TimeUtils();
			timer.reset();
			timer.resume();
			XMLString xmlReq;
			try (FileInputStream requestStream = new FileInputStream(xmlRequestFile)) {
				xmlReq = new XMLString(requestStream);
			}
			context = new DiscoveryRequestContext(configFile);
        	String resultXML = context.processRequest(xmlReq.toString());
        	
			// Write into the file:
        	String outputFile = new String(xmlRequestFile + "Result.xml");
        	Writer result = new OutputStreamWriter(new FileOutputStream(outputFile), StandardCharsets.UTF_8);
        	result.write(resultXML);
        	result.close();
		    
        	System.out.println(timer.toString());
		} 
		catch (Exception e) 
		{
			System.out.println("TestClass - Exception detected: " + e.getMessage());	
			e.printStackTrace(System.out);
			return;
		} finally {
			// Cleanup runs on success and on failure, once the context has been built.
			if (context != null) {
				context.cleanup();
			}
		}
	}

}
