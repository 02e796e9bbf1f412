/*
 * Runs each client of the library once against a server started in this JVM and prints what comes
 * back. Bugzilla is seeded with a user and a product, then a bug is created and read back.
 * OrgChart reads a group from a data file. Brew needs the Kerberos KDC started first, then builds
 * an image and follows it from task to result to image. RT runs only when the rt.url property is
 * set, and Guvnor reads a package's processes and a form. Each client is built from its server's
 * url(), so every server must exist before its client.
 */
package com.redhat.engineering.example;

import com.redhat.engineering.brew.BrewClient;
import com.redhat.engineering.brew.BrewClientImpl;
import com.redhat.engineering.brew.TaskInfo;
import com.redhat.engineering.bugzilla.Bug;
import com.redhat.engineering.bugzilla.BugzillaClient;
import com.redhat.engineering.bugzilla.BugzillaClientImpl;
import com.redhat.engineering.bugzilla.Product;
import com.redhat.engineering.guvnor.GuvnorClient;
import com.redhat.engineering.guvnor.GuvnorClientImpl;
import com.redhat.engineering.orgchart.Group;
import com.redhat.engineering.orgchart.OrgChartClient;
import com.redhat.engineering.orgchart.OrgChartClientImpl;
import com.redhat.engineering.rt.RTClient;
import com.redhat.engineering.rt.RTClientImpl;
import com.redhat.engineering.rt.Ticket;
import com.redhat.engineering.stubs.BrewHubStub;
import com.redhat.engineering.stubs.BugzillaStub;
import com.redhat.engineering.stubs.GuvnorStub;
import com.redhat.engineering.stubs.Kdc;
import com.redhat.engineering.stubs.OrgChartStub;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * How a caller joins the library: it starts the stand-ins from stubs/ (and a real Kerberos KDC) on
 * loopback, points the real clients at them and calls a job or two of each. RT is the real server
 * named by -Drt.url, left out when that is empty.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        BugzillaStub bugzillaServer = new BugzillaStub(0);
        // The client below logs in with this same user and password, so the two calls must stay in
        // step.
        bugzillaServer.addUser("dev@example.com", "secret", "Dev One");
        bugzillaServer.addProduct("Backend", "The back end");
        BugzillaClient bugzilla = new BugzillaClientImpl(bugzillaServer.url(), "dev@example.com", "secret");
        Bug bug = new Bug();
        bug.setSummary("Crash on start");
        bug.setProduct(new Product());
        bug.getProduct().setName("Backend");
        bug.setComponents(Arrays.asList("core"));
        Integer bugId = bugzilla.create(bug);
        // The local Bug never sets a reporter; the reporter printed below comes only from the copy
        // that getBug answers.
        bug = bugzilla.getBug(bugId);
        // get(0) needs the read-back bug to carry at least one component, as set above.
        System.out.println("Bugzilla: bug " + bugId + " '" + bug.getSummary() + "' in " + bug.getProduct().getName()
                + "/" + bug.getComponents().get(0) + ", reported by " + bug.getReporter());

        OrgChartStub orgChartServer = new OrgChartStub(0, Paths.get("stubs/data/orgchart.txt"));
        OrgChartClient orgChart = new OrgChartClientImpl(orgChartServer.url());
        // The group named here must exist in orgchart.txt with an owner, a parent and at least one
        // member, or the print below fails on a null or an empty list.
        Group group = orgChart.getGroup("eng/backend");
        System.out.println("OrgChart: group " + group.getName() + " owned by " + group.getOwner().getUsername()
                + ", parent " + group.getParent().getName() + ", member " + group.getMembers().get(0).getRealName());

        // The KDC must be running before its keytabs are asked for on the next two lines.
        Kdc.start();
        BrewHubStub hub = new BrewHubStub(0, Kdc.keytab(Kdc.SERVICE), Paths.get("stubs/data/brew.txt"));
        // The hub gets the service keytab file and the client gets the client keytab's path, and
        // both name the same service principal.
        BrewClient brew = new BrewClientImpl(hub.url(), Kdc.SERVICE, Kdc.keytab(Kdc.CLIENT).getPath(), Kdc.CLIENT);
        Integer taskId = brew.buildImage("rhel-guest", "9.4", "x86_64", "rhel-9-candidate", "guest.ks", "qcow2", null);
        TaskInfo task = brew.getTaskInfo(taskId);
        // getTaskResult answers a String, which is parsed into the image id that getImageInfo
        // takes together with the task id.
        System.out.println("Brew: task " + taskId + " (" + task.getMethod() + ", " + task.getArch() + ") made image "
                + brew.getImageInfo(Integer.valueOf(brew.getTaskResult(taskId)), taskId).getFileName());

        // Defaults to an empty string, so without -Drt.url the whole RT block is skipped.
        String rtUrl = System.getProperty("rt.url", "");
        if (!rtUrl.isEmpty()) {
            RTClient rt = new RTClientImpl(rtUrl, "root", "password");
            Ticket ticket = new Ticket();
            ticket.setQueue("General");
            ticket.setSubject("Printer jam");
            ticket.setRequestors("dev@example.com");
            Integer ticketId = rt.create(ticket);
            ticket = rt.getTicket(ticketId);
            System.out.println("RT: ticket " + ticketId + " '" + ticket.getSubject() + "' is " + ticket.getStatus()
                    + ", created " + ticket.getCreated());
        }

        GuvnorStub guvnorServer = new GuvnorStub(0, new File("stubs/data/guvnor"), "admin", "admin");
        GuvnorClient guvnor = new GuvnorClientImpl(guvnorServer.url(), "admin", "admin");
        System.out.println("Guvnor: processes in hr: " + guvnor.getAllProcessesInPackage("hr")
                + ", task form: " + guvnor.getFormTemplate("task", "approve").trim());

        // Ends the JVM even if threads started by the servers above are still running.
        System.exit(0);
    }
}
