/*
 * Chooses and builds the handler for a request from the configured RequestHandlerMapping entries.
 * Mappings are tried in configuration order, and the first whose path attribute matches at least
 * one node in the request XML wins, so order decides between overlapping paths.
 */
package com.galdarex.discoveryadapter.common;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class RequestHandlerFactory {
    public static RequestHandler makeRequestHandler(
            DiscoveryRequestContext context, Request request)
            throws DiscoveryException {
        try {
            RequestHandler rh = null;
            XPathHelper config = context.getConfiguration();
            ArrayList mappings = config.getNodeList(
                    "/Galdarex/Application/RequestHandlerMapping/Mapping");

            for (int i = 0; i < mappings.size(); i++) {
                // XPath positions start at 1, hence i + 1.
                String path = config.getNodeAttribute(
                        "/Galdarex/Application/RequestHandlerMapping/Mapping["
                        + (i + 1) + "]", "path");
                String handlerclass = config.getNodeAttribute(
                        "/Galdarex/Application/RequestHandlerMapping/Mapping["
                        + (i + 1) + "]", "handlerclass");

                // Entries missing either attribute are skipped.
                if ((path != null) && (handlerclass != null)) {
                    ArrayList pathsInReqXML = request.getRequestXMLXPath()
                                                     .getNodeList(path);

                    if ((pathsInReqXML != null) && (pathsInReqXML.size() != 0)) {
                        // The class must be a RequestHandler with a public no-argument
                        // constructor. A failure to load, construct or cast it is wrapped as
                        // invalid input.
                        Class handler = Class.forName(handlerclass);
                        Constructor constructor = handler.getConstructor();
                        rh = (RequestHandler) constructor.newInstance();

                        break;
                    }
                }
            }

            // If no mapping matched, error DSCOM.0028 is raised.
            if (rh == null) {
                throw new DiscoveryException(
                        DiscoveryExceptionType.EXCPT_INVALID_INPUT,
                        "DSCOM.0028");
            } else {
                return rh;
            }
        } catch (DiscoveryException e) {
            throw e;
        } catch (Exception e) {
            throw new DiscoveryException(
                    DiscoveryExceptionType.EXCPT_INVALID_INPUT, e);
        }
    }
}
