/*
 * Exercises BugzillaClientImpl against an in-process BugzillaStub started fresh on a free port
 * before each test, holding one user and the product "Backend". Tests file bugs through the file
 * helper and read them back by id or alias. They also read the stub's stored maps directly,
 * through bug(id) and object(type, id), to see what the client actually sent. Coverage spans
 * updates, comments, flags, list-field change sets, creating and updating components, milestones,
 * versions and releases, the fluent bugRequest builder, and refusal of a bad login and of
 * incomplete requests.
 */
package com.redhat.engineering.bugzilla;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.redhat.engineering.bugzilla.BugzillaClient.ListFieldChangeSet;
import com.redhat.engineering.bugzilla.BugzillaClient.ListFieldKey;
import com.redhat.engineering.bugzilla.BugzillaClient.ListFieldOperation;
import com.redhat.engineering.stubs.BugzillaStub;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BugzillaClientImplTest {

    private BugzillaStub bugzilla;
    private BugzillaClientImpl client;

    @Before
    public void start() throws Exception {
        bugzilla = new BugzillaStub(0);
        bugzilla.addUser("dev@example.com", "secret", "Dev One");
        bugzilla.addProduct("Backend", "The back end");
        client = new BugzillaClientImpl(bugzilla.url(), "dev@example.com", "secret");
    }

    @After
    public void stop() {
        bugzilla.stop();
    }

    private Integer file(String summary, String... aliases) throws Exception {
        Bug bug = new Bug();
        bug.setSummary(summary);
        bug.setProduct(new Product());
        bug.getProduct().setName("Backend");
        bug.setComponents(asList("core"));
        bug.setVersions(asList("1.0"));
        bug.setAliases(asList(aliases));
        bug.setTargetRelease(asList("1.1"));
        bug.setCc(asList("qa@example.com"));
        bug.setAssignedTo("dev@example.com");
        bug.setQAContact("qa@example.com");
        bug.setOperatingSystem("Linux");
        bug.setDevelWhiteboard("triaged");
        bug.setTargetMilestone("beta");
        return client.create(bug);
    }

    @Test
    public void filesAndReadsBugByIdAndAlias() throws Exception {
        Integer id = file("Crash on start", "BE-1");

        Bug bug = client.getBug(id);
        assertEquals(id, bug.getId());
        assertEquals("Crash on start", bug.getSummary());
        assertEquals("Backend", bug.getProduct().getName());
        assertEquals(asList("core"), bug.getComponents());
        assertEquals(asList("1.0"), bug.getVersions());
        assertEquals(asList("BE-1"), bug.getAliases());
        assertEquals(asList("1.1"), bug.getTargetRelease());
        assertEquals("qa@example.com", bug.getQAContact());
        assertEquals("Linux", bug.getOperatingSystem());
        assertEquals("triaged", bug.getDevelWhiteboard());
        assertEquals("beta", bug.getTargetMilestone());
        // The reporter was never set on the bug; it comes from the logged-in user.
        assertEquals("dev@example.com", bug.getReporter());
        assertEquals(id, client.getBug("BE-1").getId());
        // An unknown id gives null rather than an exception.
        assertNull(client.getBug(9999));
    }

    @Test
    public void readsUser() throws Exception {
        User user = client.getUser("dev@example.com");
        assertEquals("Dev One", user.getRealName());
        assertEquals(Boolean.TRUE, user.getCanLogin());
        assertNull(client.getUser("nobody@example.com"));
    }

    @Test
    public void listsProducts() throws Exception {
        List<Product> products = client.getProducts();
        assertEquals(1, products.size());
        assertEquals("Backend", products.get(0).getName());
        assertEquals(Boolean.TRUE, products.get(0).getActive());
        assertEquals("---", products.get(0).getDefaultMilestone());
    }

    @Test
    public void updatesBug() throws Exception {
        // The bug carries only an id, summary and keywords. The cc check below shows that update
        // leaves fields it was not given as stored.
        Bug bug = new Bug();
        bug.setId(file("Old"));
        bug.setSummary("New");
        bug.setKeywords(asList("Regression"));
        client.update(bug);

        Bug read = client.getBug(bug.getId());
        assertEquals("New", read.getSummary());
        assertEquals(asList("Regression"), read.getKeywords());
        assertEquals(asList("qa@example.com"), read.getCc());
    }

    @Test
    public void addsComments() throws Exception {
        Integer id = file("Commented");
        Comment comment = new Comment();
        comment.setText("seen on 1.0");
        client.addComment(id, comment);
        // The same Comment object is reused: the second call now sends is_private true and goes
        // through the String id overload.
        comment.setPrivate(true);
        client.addComment(id.toString(), comment);

        // Stored comments keep the order of the calls.
        assertEquals(asList(Map.of("text", "seen on 1.0", "is_private", false),
                Map.of("text", "seen on 1.0", "is_private", true)), bugzilla.bug(id).get("comments"));
    }

    @Test
    public void setsFlags() throws Exception {
        Integer id = file("Flagged");
        Flag flag = new Flag();
        flag.setName("needinfo");
        flag.setStatus("?");
        client.setFlag(id, flag);
        flag.setName("qa_ack");
        flag.setStatus("+");
        // The flag object is reused with a new name and status, and both flags are kept in the
        // order they were set.
        client.setFlag(id.toString(), flag);

        List<Flag> flags = client.getBug(id).getFlags();
        assertEquals(2, flags.size());
        assertEquals("needinfo", flags.get(0).getName());
        assertEquals("?", flags.get(0).getStatus());
        assertEquals("qa_ack", flags.get(1).getName());
        assertEquals("+", flags.get(1).getStatus());
    }

    @Test
    public void changesListFields() throws Exception {
        Integer id = file("Listed", "BE-2");
        Integer other = file("Other");
        // A single change goes through updateListField; the five below go in one updateListFields
        // call, addressed by String id.
        client.updateListField(id, ListFieldKey.BLOCKS, ListFieldOperation.ADD, asList(other));
        client.updateListFields(id.toString(),
                new ListFieldChangeSet(ListFieldKey.CC, ListFieldOperation.REMOVE, asList("qa@example.com")),
                new ListFieldChangeSet(ListFieldKey.KEYWORDS, ListFieldOperation.SET, asList("Triaged")),
                new ListFieldChangeSet(ListFieldKey.DEPENDS_ON, ListFieldOperation.ADD, asList(other)),
                new ListFieldChangeSet(ListFieldKey.SEE_ALSO, ListFieldOperation.ADD, asList("http://example.com/1")),
                new ListFieldChangeSet(ListFieldKey.ALIAS, ListFieldOperation.ADD, asList("BE-3")));

        // Reading by the newly added alias BE-3 shows the ALIAS change landed, and the next
        // assertions show ADD appended it after BE-2.
        Bug bug = client.getBug("BE-3");
        assertEquals(asList(other), bug.getBlocks());
        assertEquals(asList(other), bug.getDependsOn());
        // REMOVE of the only cc set by file leaves the list empty, while SET replaces the keywords
        // outright.
        assertTrue(bug.getCc().isEmpty());
        assertEquals(asList("Triaged"), bug.getKeywords());
        assertEquals(asList("BE-2", "BE-3"), bug.getAliases());
        // see_also is checked on the stub's stored map rather than through the Bug read back.
        assertEquals(asList("http://example.com/1"), bugzilla.bug(id).get("see_also"));
    }

    @Test
    public void createsAndUpdatesProductObjects() throws Exception {
        Component component = new Component();
        component.setName("core");
        component.setProduct("Backend");
        component.setDescription("The core");
        // create returns the new object's id, which is stored back so that update can target it.
        component.setId(client.create(component));
        component.setDescription("The new core");
        client.update(component);
        assertEquals(Map.of("id", component.getId(), "name", "core", "product", "Backend", "description", "The new core"),
                bugzilla.object("Component", component.getId()));

        Milestone milestone = new Milestone();
        milestone.setName("beta");
        milestone.setProduct("Backend");
        milestone.setId(client.create(milestone));
        milestone.setName("GA");
        client.update(milestone);
        assertEquals("GA", bugzilla.object("Milestone", milestone.getId()).get("name"));

        Version version = new Version();
        version.setName("1.0");
        version.setProduct("Backend");
        version.setId(client.create(version));
        // The version is updated unchanged, so this only checks that the call succeeds and the
        // name stays "1.0".
        client.update(version);
        assertEquals("1.0", bugzilla.object("Version", version.getId()).get("name"));

        Release release = new Release();
        release.setName("1.1");
        release.setProduct("Backend");
        release.setId(client.create(release));
        release.setName("1.2");
        client.update(release);
        assertEquals("1.2", bugzilla.object("Release", release.getId()).get("name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendsBugRequests() throws Exception {
        Integer other = file("Other");
        // Keywords accumulate across calls, flag takes a name and a status, and create returns the
        // new bug's id.
        Integer id = client.bugRequest().product("Backend").component("core").version("1.0").summary("Request")
                .keyword("Triaged").keyword("Blocker").group("devel").flag("needinfo", "?").comment("first").create();

        Bug bug = client.getBug(id);
        assertEquals("Request", bug.getSummary());
        assertEquals("devel", bug.getGroups().get(0).getName());
        assertEquals("needinfo", bug.getFlags().get(0).getName());

        // An update needs bugId. keyword adds "Regression" and deleteKeyword removes "Blocker",
        // leaving the ["Triaged", "Regression"] asserted below.
        client.bugRequest().bugId(id).status("ASSIGNED").keyword("Regression").deleteKeyword("Blocker")
                .dependsOn(other).cc("qa@example.com").comment("second", false).update();

        Map<String, Object> stored = bugzilla.bug(id);
        assertEquals("ASSIGNED", stored.get("status"));
        assertEquals(asList("Triaged", "Regression"), stored.get("keywords"));
        assertEquals(asList(other), stored.get("depends_on"));
        assertEquals(asList("qa@example.com"), stored.get("cc"));
        List<Map<String, Object>> comments = (List<Map<String, Object>>) stored.get("comments");
        assertEquals(asList("first", "second"), asList(comments.get(0).get("text"), comments.get(1).get("text")));
        // The one-argument comment("first") was stored private; the second comment passes its
        // privacy flag explicitly.
        assertEquals(true, comments.get(0).get("is_private"));
    }

    @Test
    public void refusesWrongPasswordAndInvalidRequests() throws Exception {
        BugzillaClientImpl intruder = new BugzillaClientImpl(bugzilla.url(), "dev@example.com", "wrong");
        // A wrong password fails on the first call.
        assertThrows(Exception.class, () -> intruder.getBug(1));
        // An update without bugId and a create carrying deleteCc are both refused with a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> client.bugRequest().summary("no id").update());
        assertThrows(RuntimeException.class, () -> client.bugRequest().deleteCc("qa@example.com").create());
    }
}
