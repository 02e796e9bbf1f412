package com.redhat.engineering.xmlrpc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * A fluent XML-RPC client: {@code client.method("Bug.get").parameter(params).execute()}.
 * Null parameters and results travel as nil (Apache's extensions are enabled).
 */
public class XmlRpcClient {

    private final org.apache.xmlrpc.client.XmlRpcClient client = new org.apache.xmlrpc.client.XmlRpcClient();

    private String method;
    private List<Object> params = new ArrayList<Object>();

    XmlRpcClient(String url) {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        try {
            config.setServerURL(new URL(url));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Invalid XML-RPC server url: " + url, e);
        }
        config.setEnabledForExtensions(true);
        client.setConfig(config);
    }

    /**
     * Starts a call with no parameters.
     */
    public XmlRpcClient method(String name) {
        method = name;
        params = new ArrayList<Object>();
        return this;
    }

    /**
     * Adds a parameter to the call started by {@link #method(String)}.
     */
    public XmlRpcClient parameter(Object value) {
        params.add(value);
        return this;
    }

    /**
     * Sends the call: a struct comes back as a Map, an array as Object[], nil as null.
     * @throws XmlRpcException the server's fault or a transport error
     */
    @SuppressWarnings("unchecked")
    public <T> T execute() throws XmlRpcException {
        return (T) client.execute(method, params);
    }
}
