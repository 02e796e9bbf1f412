/*
 * Not a stand-in: starts a real Kerberos KDC (Apache Kerby) once in this JVM, on loopback over TCP,
 * for the Brew tests and the example. It creates the Brew client's principal (type "service/host"),
 * the hub's service principal and a user with a password, exports a keytab for each of the first two,
 * and points the JDK's Kerberos code at the KDC's krb5.conf.
 */
package com.redhat.engineering.stubs;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.kerby.kerberos.kerb.request.KrbIdentity;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.kerby.kerberos.kerb.type.base.NameType;

public final class Kdc {

    public static final String REALM = "EXAMPLE.COM";
    public static final String CLIENT = "brewclient/localhost@" + REALM;
    public static final String SERVICE = "brewhub/localhost@" + REALM;
    public static final String USER = "dev@" + REALM;
    public static final String PASSWORD = "secret";

    private static SimpleKdcServer kdc;

    private Kdc() {
    }

    /** Starts the KDC on the first call; later calls answer the same one. */
    public static synchronized SimpleKdcServer start() throws Exception {
        if (kdc == null) {
            File dir = Files.createTempDirectory("kdc").toFile();
            kdc = new SimpleKdcServer();
            kdc.setWorkDir(dir);
            kdc.setKdcRealm(REALM);
            kdc.setKdcHost("localhost");
            kdc.setAllowUdp(false);
            try (ServerSocket socket = new ServerSocket(0)) {
                kdc.setKdcTcpPort(socket.getLocalPort());
            }
            kdc.init();
            kdc.start();
            kdc.createPrincipals(CLIENT, SERVICE);
            kdc.createPrincipal(USER, PASSWORD);
            // the client principal is of type "service/host" (3), as BrewClientImpl asks for it
            KrbIdentity client = kdc.getIdentityService().getIdentity(CLIENT);
            client.getPrincipal().setNameType(NameType.NT_SRV_HST);
            kdc.getIdentityService().updateIdentity(client);
            kdc.exportPrincipal(CLIENT, keytab(CLIENT));
            kdc.exportPrincipal(SERVICE, keytab(SERVICE));
            System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());
        }
        return kdc;
    }

    /** @return the keytab file of the client or the service principal */
    public static File keytab(String principal) {
        return new File(kdc.getWorkDir(), principal.replaceAll("\\W", "_") + ".keytab");
    }
}
