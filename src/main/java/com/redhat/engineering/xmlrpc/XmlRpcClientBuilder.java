package com.redhat.engineering.xmlrpc;

/**
 * Builds {@link XmlRpcClient}s: {@code XmlRpcClientBuilder.xmlrpcclient().url(serverURL)}.
 */
public final class XmlRpcClientBuilder {

    private XmlRpcClientBuilder() {
    }

    public static XmlRpcClientBuilder xmlrpcclient() {
        return new XmlRpcClientBuilder();
    }

    /**
     * @param url the server URL, which may carry a query
     * @return a client that sends its calls to that URL
     */
    public XmlRpcClient url(String url) {
        return new XmlRpcClient(url);
    }
}
