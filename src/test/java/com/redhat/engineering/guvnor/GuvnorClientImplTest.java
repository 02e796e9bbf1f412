/*
 * Runs GuvnorClientImpl against a GuvnorStub that serves a temp directory as its repository: each
 * subdirectory is a package and each file an asset. The stub is recreated before each test with
 * admin/admin credentials. Tests cover reachability, package and process listing, the
 * built-package probe, fetching a process definition and image, form template lookup, and
 * change-set XML including credential escaping. The last test shows that requests fail softly once
 * the server is gone.
 */
package com.redhat.engineering.guvnor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.redhat.engineering.stubs.GuvnorStub;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class GuvnorClientImplTest {

  /**
   * A short byte array, used to check that the image comes back byte for byte.
   */
  private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G' };

  private GuvnorStub guvnor;
  private GuvnorClient client;

  @Before
  public void start() throws Exception {
    Path root = Files.createTempDirectory("guvnor");
    Path hr = Files.createDirectories(root.resolve("hr"));
    // Package "hr" holds a bpmn2 process, its image, a task form and a rule. Assets are addressed
    // by file name without extension, as the later assertions show.
    Files.writeString(hr.resolve("onboard.bpmn2"), "<definitions id=\"onboard\"/>");
    Files.write(hr.resolve("onboard-image.png"), PNG);
    Files.writeString(hr.resolve("approve-taskform.ftl"), "<form>${name}</form>");
    Files.writeString(hr.resolve("rules.drl"), "rule \"r\" when then end");
    // "empty" has no assets, and the stub reports it as not buildable (tellsBuiltPackages).
    Files.createDirectories(root.resolve("empty"));
    guvnor = new GuvnorStub(0, root.toFile(), "admin", "admin");
    client = new GuvnorClientImpl(guvnor.url(), "admin", "admin");
  }

  @After
  public void stop() {
    guvnor.stop();
  }

  @Test
  public void existsWhenReachable() {
    assertTrue(client.guvnorExists());
    // A wrong password gets a non-200 answer, which the client reports as false.
    assertFalse(new GuvnorClientImpl(guvnor.url(), "admin", "wrong").guvnorExists());
  }

  @Test
  public void listsPackages() {
    // Sorted, because the order in which the stub lists packages is not what is under test.
    assertEquals(List.of("empty", "hr"), client.getPackageNames().stream().sorted().collect(Collectors.toList()));
  }

  @Test
  public void tellsBuiltPackages() {
    assertTrue(client.canBuildPackage("hr"));
    assertFalse(client.canBuildPackage("empty"));
    assertEquals(List.of("hr"), client.getBuiltPackageNames());
  }

  @Test
  public void listsProcesses() {
    // Only the bpmn2 asset counts as a process; the form, image and rule are filtered out by
    // format.
    assertEquals(List.of("onboard"), client.getAllProcessesInPackage("hr"));
  }

  @Test
  public void getsProcessDefinitionAndImage() {
    assertEquals("<definitions id=\"onboard\"/>", client.getProcessDefinition("hr", "onboard"));
    assertArrayEquals(PNG, client.getProcessImage("hr", "onboard"));
    // There is no "approve-image" asset, so the missing binary comes back as null.
    assertNull(client.getProcessImage("hr", "approve"));
  }

  @Test
  public void getsFormTemplate() {
    assertEquals("<form>${name}</form>", client.getFormTemplate("task", "approve"));
    // "reject-taskform" is absent from every built package, so the search ends with null.
    assertNull(client.getFormTemplate("task", "reject"));
  }

  @Test
  public void findsTemplate() throws Exception {
    assertTrue(client.templateExistsInRepo("hr", "approve-taskform"));
    assertFalse(client.templateExistsInRepo("hr", "reject-taskform"));
  }

  @Test
  public void createsChangeSets() {
    String all = new BufferedReader(client.createChangeSet()).lines().collect(Collectors.joining("\n"));
    assertTrue(all.contains("<resource source=\"" + guvnor.url() + "/org.drools.guvnor.Guvnor/package/hr/LATEST\" type=\"PKG\""
        + " basicAuthentication=\"enabled\" username=\"admin\" password=\"admin\"/>"));
    // The default change set lists built packages only, whereas an explicit list is used as given,
    // even for the unbuildable "empty".
    assertFalse(all.contains("package/empty/"));
    String named = new BufferedReader(client.createChangeSet(List.of("empty"))).lines().collect(Collectors.joining("\n"));
    assertTrue(named.contains("/package/empty/LATEST"));
  }

  @Test
  public void quotesCredentialsInChangeSets() throws Exception {
    // A real XML parser reads the attributes back, proving that the apostrophe, ampersand, quote
    // and angle brackets were escaped and then restored.
    Element resource = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new GuvnorClientImpl(guvnor.url(), "o'neil", "a&\"<b>").createChangeSet(List.of("hr"))))
        .getElementsByTagName("resource").item(0);
    assertEquals("o'neil", resource.getAttribute("username"));
    assertEquals("a&\"<b>", resource.getAttribute("password"));
  }

  @Test
  public void answersEmptyWhenNothingListens() {
    // Once the stub is stopped, connections fail; get logs the failure and returns null, so the
    // client reports false and an empty list instead of throwing.
    guvnor.stop();
    assertFalse(client.guvnorExists());
    assertTrue(client.getPackageNames().isEmpty());
  }
}
