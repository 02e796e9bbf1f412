/*
 * Drives BrewClientImpl against a BrewHubStub that verifies Kerberos tickets issued by an
 * in-process KDC. The hub's data comes from a tab-separated temp file written once per class. Each
 * test gets a fresh hub on a free port (port 0) and a client that logs in with the client keytab,
 * and the hub counts logins so tests can check that a session is reused. Tests cover targets,
 * package search and lookup, image builds with their task, login from a ticket cache, and failure
 * when the hub holds the wrong keys.
 */
package com.redhat.engineering.brew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.redhat.engineering.stubs.BrewHubStub;
import com.redhat.engineering.stubs.Kdc;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.kerby.kerberos.kerb.client.KrbClient;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logs in through a real KDC (Kerby) to the Brew hub stand-in.
 */
public class BrewClientImplTest {

    private static Path data;
    private BrewHubStub hub;
    private BrewClient client;

    @BeforeClass
    public static void startKdc() throws Exception {
        Kdc.start();
        data = Files.createTempFile("brew", ".txt");
        // Rows are a type followed by fields: one target, and packages carrying id, name, an
        // unasserted number, owner, tag id and tag name, as the assertions in
        // searchesPackagesOfTag show.
        Files.writeString(data, String.join("\n",
                "target\t1\trhel-9-candidate",
                "package\t10\tbash\t5\tann\t2\trhel-9-build",
                "package\t11\tbc\t5\tann\t3\trhel-8-build",
                "package\t12\tcoreutils\t6\tbob\t2\trhel-9-build"));
    }

    @Before
    public void start() throws Exception {
        hub = new BrewHubStub(0, Kdc.keytab(Kdc.SERVICE), data);
        client = new BrewClientImpl(hub.url(), Kdc.SERVICE, Kdc.keytab(Kdc.CLIENT).getPath(), Kdc.CLIENT);
    }

    @After
    public void stop() {
        hub.stop();
    }

    @Test
    public void logsInOnceAndKeepsSession() throws Exception {
        client.getBuildTargets();
        client.getPackage("bash");
        // Two calls count one login, so the client keeps its session after the first call; the hub
        // is new per test, so the count starts at zero.
        assertEquals(1, hub.logins());
    }

    @Test
    public void logsInFromTicketCache() throws Exception {
        KrbClient kerberos = Kdc.start().getKrbClient();
        // Requests a TGT for the user by password and stores it in the cache file named by
        // KRB5CCNAME, which the two-argument constructor then logs in from; that variable must be
        // set in the environment.
        kerberos.storeTicket(kerberos.requestTgt(Kdc.USER, Kdc.PASSWORD), new File(System.getenv("KRB5CCNAME")));

        BrewClient fromCache = new BrewClientImpl(hub.url(), Kdc.SERVICE);
        assertEquals("bash", fromCache.getPackage("bash").getName());
        assertEquals(1, hub.logins());
    }

    @Test
    public void buildsImageAndReadsItsTask() throws Exception {
        Integer taskId = client.buildImage("rhel-guest", "9.4", "x86_64", "rhel-9-candidate", "guest.ks", "qcow2", null);

        TaskInfo task = client.getTaskInfo(taskId);
        assertEquals(taskId, task.getId());
        assertEquals("image", task.getMethod());
        assertEquals("x86_64", task.getArch());

        // The task result is a string holding the image build's id, so it is parsed before looking
        // up the image.
        ImageInfo image = client.getImageInfo(Integer.valueOf(client.getTaskResult(taskId)), taskId);
        assertEquals("rhel-guest-9.4.x86_64.qcow2", image.getFileName());
        assertEquals("qcow2", image.getMediaType());
    }

    @Test
    public void getsBuildTargets() throws Exception {
        List<Target> targets = client.getBuildTargets();
        assertEquals(1, targets.size());
        assertEquals("rhel-9-candidate", targets.get(0).getName());
    }

    @Test
    public void searchesPackagesOfTag() throws Exception {
        // Only bash qualifies: bc sits in tag 3, and coreutils does not start with "ba".
        List<Package> packages = client.searchPackages("2", "ba");
        assertEquals(1, packages.size());
        assertEquals("bash", packages.get(0).getName());
        assertEquals(Integer.valueOf(10), packages.get(0).getId());
        assertEquals("ann", packages.get(0).getOwnerName());
        assertEquals("rhel-9-build", packages.get(0).getTagName());
    }

    @Test
    public void getsPackage() throws Exception {
        assertEquals(Integer.valueOf(12), client.getPackage("coreutils").getId());
        assertNull(client.getPackage("nothing"));
    }

    @Test
    public void getsPackageConfig() throws Exception {
        assertEquals("bc", client.getPackageConfig("rhel-8-build", "bc").getName());
        // bc exists only under rhel-8-build, so asking under rhel-9-build gives null rather than
        // an exception.
        assertNull(client.getPackageConfig("rhel-9-build", "bc"));
    }

    @Test
    public void failsWhenHubCannotVerifyTicket() throws Exception {
        // This hub holds the client keytab instead of the service one, so it cannot verify the
        // service ticket and the first call throws. The finally stops this extra hub, since @After
        // only stops the shared one.
        BrewHubStub wrongKeys = new BrewHubStub(0, Kdc.keytab(Kdc.CLIENT), data);
        try {
            BrewClient rejected = new BrewClientImpl(wrongKeys.url(), Kdc.SERVICE, Kdc.keytab(Kdc.CLIENT).getPath(), Kdc.CLIENT);
            assertThrows(Exception.class, rejected::getBuildTargets);
        } finally {
            wrongKeys.stop();
        }
    }
}
