/*
 * Runs OrgChartClientImpl against an OrgChartStub that serves users and groups from a
 * tab-separated file, rewritten before each test. Each line is a record type followed by key=value
 * fields. The fixture holds three users and a three-level tree eng, eng/backend, eng/backend/db,
 * plus a separate sales group. Tests check user and group fields, navigation up and down the tree,
 * and the full listings.
 */
package com.redhat.engineering.orgchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.redhat.engineering.stubs.OrgChartStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OrgChartClientImplTest {

  private OrgChartStub orgChart;
  private OrgChartClient client;

  @Before
  public void start() throws Exception {
    Path data = Files.createTempFile("orgchart", ".txt");
    // mail is comma-separated and comes back as an array of two addresses; bob and cid carry only
    // name, realname and mail.
    Files.writeString(data, String.join("\n",
        "user\tname=ann\trealname=Ann Lee\tmail=ann@example.com,al@example.com\tmanager=bob\trole=Developer\t"
            + "type=Employee\tuid_number=1001\ttitle=Senior\tlocation=Brno\thire_date=2020-01-01\toracle_id=77\t"
            + "product=RHEL\tterm_date=20261231",
        "user\tname=bob\trealname=Bob Stone\tmail=bob@example.com",
        "user\tname=cid\trealname=Cid Roe\tmail=cid@example.com",
        "group\tname=eng\tid=1\towner=bob\tmembers=bob",
        "group\tname=eng/backend\tid=2\tparent=eng\towner=ann\tgroup_mail=be@example.com\tdescription=Back end"
            + "\tcategory=Team\tmembers=ann",
        "group\tname=eng/backend/db\tid=3\tparent=eng/backend\tmembers=cid",
        "group\tname=sales\tid=4"));
    orgChart = new OrgChartStub(0, data);
    client = new OrgChartClientImpl(orgChart.url());
  }

  @After
  public void stop() {
    orgChart.stop();
  }

  private static List<String> names(List<Group> groups) {
    return groups.stream().map(Group::getName).collect(Collectors.toList());
  }

  @Test
  public void getsUser() throws Exception {
    Person ann = client.getUser("ann");
    assertEquals("ann", ann.getUsername());
    assertEquals("Ann Lee", ann.getRealName());
    assertArrayEquals(new String[] { "ann@example.com", "al@example.com" }, ann.getEmailAddresses());
    assertEquals("bob", ann.getManagerUsername());
    assertEquals("Developer", ann.getJobTitle());
    assertEquals("Employee", ann.getEmployeeType());
    assertEquals("1001", ann.getEmployeeNumber());
    assertEquals("Senior", ann.getTitle());
    assertEquals("Brno", ann.getLocation());
    assertEquals("2020-01-01", ann.getHireDate());
    assertEquals("20261231", ann.getTermDate());
    assertEquals("77", ann.getOracleId());
    assertEquals("RHEL", ann.getProduct());
    // ann's group is the one listing her among its members, and its name comes back with dashes in
    // place of slashes.
    assertEquals("eng-backend", ann.getGroup().getName());
    // An unknown username gives null.
    assertNull(client.getUser("zed"));
  }

  @Test
  public void getsGroup() throws Exception {
    Group group = client.getGroup("eng/backend");
    assertEquals(Long.valueOf(2), group.getId());
    // The group is asked for as "eng/backend" but getName returns "eng-backend", just as in
    // getAllGroups.
    assertEquals("eng-backend", group.getName());
    assertEquals("Back end", group.getDescription());
    assertEquals("Team", group.getCategory());
    assertEquals("be@example.com", group.getEmailAddress());
    assertEquals("ann", group.getOwner().getUsername());
    assertEquals("eng", group.getParent().getName());
    assertEquals("ann", group.getMembers().get(0).getUsername());
    // The direct child eng/backend/db appears as a subgroup, with its own members filled in.
    Group db = group.getSubGroups().get(0);
    assertEquals("eng-backend-db", db.getName());
    assertEquals("cid", db.getMembers().get(0).getUsername());
    assertNull(client.getGroup("nowhere"));
  }

  @Test
  public void getsGroupAncestors() throws Exception {
    // Ancestors come nearest first and exclude the group itself, with names keeping their slashes.
    assertEquals(List.of("eng/backend", "eng"), names(client.getGroupAncestors("eng/backend/db")));
  }

  @Test
  public void getsGroupDescendants() throws Exception {
    // Descendants cover every level below eng but not eng itself.
    assertEquals(List.of("eng/backend", "eng/backend/db"), names(client.getGroupDescendants("eng")));
  }

  @Test
  public void getsTopLevelGroups() throws Exception {
    // Top-level groups are those without a parent, here eng and sales.
    assertEquals(List.of("eng", "sales"), names(client.getTopLevelGroups()));
  }

  @Test
  public void getsAllGroups() throws Exception {
    // Every group is listed, names in dashed form.
    assertEquals(List.of("eng", "eng-backend", "eng-backend-db", "sales"), names(client.getAllGroups()));
  }

  @Test
  public void getsAllUsers() throws Exception {
    // Every user is listed, including those with only a few fields set.
    assertEquals(List.of("ann", "bob", "cid"),
        client.getAllUsers().stream().map(Person::getUsername).collect(Collectors.toList()));
  }
}
