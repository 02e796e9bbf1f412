/*
 * Stand-in support: the HTTP side of the XML-RPC stand-ins in stubs/ (Bugzilla, OrgChart, Brew hub).
 * It serves XML-RPC on loopback with Apache's XML-RPC server (nil enabled) and hands each call,
 * with the query of the request URL, to call(); an exception thrown there answers as a fault.
 */
package com.redhat.engineering.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.common.XmlRpcStreamRequestConfig;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

public abstract class XmlRpcStub extends XmlRpcStreamServer {

    private final HttpServer http;
    private HttpExchange exchange;

    protected XmlRpcStub(int port) throws IOException {
        ((XmlRpcServerConfigImpl) getConfig()).setEnabledForExtensions(true);
        setHandlerMapping(method -> request -> {
            Object[] params = new Object[request.getParameterCount()];
            for (int i = 0; i < params.length; i++) {
                params[i] = request.getParameter(i);
            }
            try {
                return call(method, params, exchange.getRequestURI().getQuery());
            } catch (Exception e) {
                throw new org.apache.xmlrpc.XmlRpcException(e.getMessage(), e);
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** @return the URL that clients call */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Answers one XML-RPC call.
     * @param query the query of the request URL, or null
     */
    protected abstract Object call(String method, Object[] params, String query) throws Exception;

    private synchronized void handle(HttpExchange ex) throws IOException {
        exchange = ex;
        XmlRpcHttpRequestConfigImpl config = new XmlRpcHttpRequestConfigImpl();
        config.setEnabledForExtensions(true);
        try {
            execute(config, new ServerStreamConnection() {
                public InputStream newInputStream() {
                    return ex.getRequestBody();
                }

                public OutputStream newOutputStream() {
                    return ex.getResponseBody();
                }

                public void close() {
                    ex.close();
                }
            });
        } catch (Exception e) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        }
    }

    @Override
    protected void logError(Throwable t) {
        // a fault goes back to the client; nothing to log here
    }

    @Override
    protected boolean isContentLengthRequired(XmlRpcStreamRequestConfig config) {
        return true;
    }

    @Override
    protected OutputStream getOutputStream(XmlRpcStreamRequestConfig config, ServerStreamConnection connection,
            int size) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, size);
        return connection.newOutputStream();
    }
}
