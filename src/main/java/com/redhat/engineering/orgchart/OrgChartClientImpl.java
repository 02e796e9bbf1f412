/*
 * Wraps an XML-RPC client to query an org chart service for people and groups, and turns the
 * untyped maps and arrays it returns into Person and Group objects. Each public query builds a
 * small request map and hands it to sendRequest. That method sets the remote method name and the
 * parameters on the one shared client, executes the call, and the query then converts the result.
 * Group and user structs are unpacked by two mutually recursive helpers: a group unpacks its
 * member users and subgroups, and a user unpacks its nested group. Queries that return only group
 * names yield Group objects built from the name alone.
 */
package com.redhat.engineering.orgchart;

import com.redhat.engineering.xmlrpc.XmlRpcClient;
import com.redhat.engineering.xmlrpc.XmlRpcClientBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrgChartClientImpl implements OrgChartClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(OrgChartClientImpl.class);

  /**
   * Returned by copyArray for absent values, so callers get a zero-length array rather than null.
   */
  private final String[] EMPTY_ARRAY = new String[0];

  /**
   * Shared by every request; sendRequest reconfigures it with a method and parameters right before
   * each execute, so a request's setup and execute belong together.
   */
  private XmlRpcClient client;

  public OrgChartClientImpl(String serverURL) {
    LOGGER.info("Starting OrgChart client for server url: {}", serverURL);
    this.client = XmlRpcClientBuilder.xmlrpcclient().url(serverURL);
  }


  /**
   * Parameters are passed positionally in argument order; a call with no varargs, as
   * getTopLevelGroups makes, sets only the method name before executing.
   */
  private <T> T sendRequest(String command, Object... params) throws Exception {

    LOGGER.debug("Calling OrgChart command: {} with the following parameters: {}", command, Arrays.deepToString(params));

    client.method(command);

    if (ArrayUtils.isNotEmpty(params)) {
      for (Object param : params) {
        client.parameter(param);
      }
    }

    return client.execute();
  }

  @Override
  public Person getUser(String username) throws Exception {

    // The server takes a single struct argument keyed by name; an empty reply map means no such
    // user and yields null.
    Map<String, String> request = Collections.singletonMap("name", username);
    Map<String, Object> response = sendRequest("OrgChart.getUser", request);

    if (response.isEmpty())
      return null;

    return unpackOrgUser(response);
  }

  @Override
  public Group getGroup(String groupname) throws Exception {
    Map<String, String> request = Collections.singletonMap("name", groupname);
    Map<String, Object> response = sendRequest("OrgChart.getGroup", request);

    // MapUtils.isEmpty treats a null reply like an empty one, so either yields null.
    if (MapUtils.isEmpty(response))
      return null;

    return unpackOrgGroup(response);
  }

  @Override
  public List<Group> getGroupAncestors(String groupname) throws Exception {
    // The request carries a recursive flag set to true alongside the name; the reply is read as a
    // flat array of group names.
    Map<String, Object> request = new HashMap<String, Object>();
    request.put("name", groupname);
    request.put("recursive", true);

    Object[] response = sendRequest("OrgChart.getGroupAncestors", request);

    // An empty or null reply gives null, not an empty list, so callers must check for null.
    if (ArrayUtils.isEmpty(response))
      return null;

    List<Group> groups = new ArrayList<Group>();
    // Each name becomes a Group holding only its name; id, members and other fields stay unset.
    for (Object entry : response)
      groups.add(new Group((String) entry));

    return groups;
  }

  @Override
  public List<Group> getGroupDescendants(String groupname) throws Exception {
    Map<String, Object> request = new HashMap<String, Object>();
    request.put("name", groupname);
    request.put("recursive", true);

    Object[] response = sendRequest("OrgChart.getGroupDescendants", request);

    if (ArrayUtils.isEmpty(response))
      return null;

    List<Group> groups = new ArrayList<Group>();
    for (Object entry : response)
      groups.add(new Group((String) entry));

    return groups;
  }

  @Override
  public List<Group> getTopLevelGroups() throws Exception {
    Object[] response = sendRequest("OrgChart.getTopLevelGroups");

    if (ArrayUtils.isEmpty(response))
      return null;

    List<Group> groups = new ArrayList<Group>();
    for (Object entry : response)
      groups.add(new Group((String) entry));

    return groups;
  }

  @Override
  public List<Group> getAllGroups() throws Exception {
    // Unlike the name-only queries, this asks for full group structs under the orgchart key, and
    // it returns an empty list rather than null when there are none.
    Map<String, String> request = Collections.singletonMap("category", "All");
    Map<String, Object> response = sendRequest("OrgChart.getOrgChart", request);

    Object[] chart = (Object[]) response.get("orgchart");

    if (ArrayUtils.isEmpty(chart))
      return Collections.emptyList();

    List<Group> groups = new ArrayList<Group>();
    for (Object entry : chart) {

      // Each entry is unpacked in depth, including its members and nested subgroups.
      groups.add(unpackOrgGroup((Map) entry));
    }

    return groups;
  }

  @Override
  public List<Person> getAllUsers() throws Exception {
    // Same remote call as getAllGroups with another category; here the orgchart array holds user
    // structs.
    Map<String, String> request = Collections.singletonMap("category", "All Users");
    Map<String, Object> response = sendRequest("OrgChart.getOrgChart", request);

    Object[] orgChart = (Object[]) response.get("orgchart");
    if (ArrayUtils.isEmpty(orgChart))
      return Collections.emptyList();

    List<Person> allUsers = new ArrayList<Person>();
    for (Object entry : orgChart) {

      Person person = unpackOrgUser((Map) entry);
      allUsers.add(person);
    }
    return allUsers;
  }

  /**
   * Turns an Object[] of strings into a String[]; a null input yields the shared empty array, so
   * the result is never null, while a non-array input or non-string element throws
   * ClassCastException.
   */
  private String[] copyArray(Object inputObject) {
    Object[] input = (Object[]) inputObject;
    String[] result = EMPTY_ARRAY;
    if (input != null) {
      result = new String[input.length];
      for (int i = 0; i < input.length; i++) {
        result[i] = (String) input[i];
      }
    }
    return result;
  }

  private Group unpackOrgGroup(Map<String, Object> entry) {
    Group group = new Group();

    String name = (String) entry.get("name");
    // Slashes become dashes, so a group named a/b is stored as a-b; nested subgroups get the same
    // treatment as they are unpacked.
    name = name.replace('/', '-');
    // The id arrives as a string; Long.valueOf throws NumberFormatException if it is missing or
    // not numeric, which aborts the whole unpack.
    Long id = Long.valueOf((String) entry.get("id"));
    String description = (String) entry.get("description");
    String category = (String) entry.get("category");
    String owner = (String) entry.get("owner");
    String emailAddress = (String) entry.get("group_mail");

    String parent = (String) entry.get("parent");
    Object[] subGroups = (Object[]) entry.get("groups");
    Object[] users = (Object[]) entry.get("users");

    // Without a users array the group gets an immutable empty list.
    List<Person> members = Collections.emptyList();
    if (users != null) {
      members = new ArrayList<Person>();
      for (Object objUser : users) {
        Person user = unpackOrgUser((Map) objUser);
        if (user != null) {
          members.add(user);
        } else {
          LOGGER.warn("Could not find group member {} for group {}", objUser, name);
        }
      }
    }

    group.setId(id);
    group.setName(name);
    group.setDescription(description);
    group.setCategory(category);
    group.setEmailAddress(emailAddress);
    group.setMembers(members);

    // Owner and parent arrive only as names, so they become stub objects carrying just the name;
    // blank or missing values leave them unset.
    if (StringUtils.isNotBlank(owner))
      group.setOwner(new Person(owner));

    if (StringUtils.isNotBlank(parent))
      group.setParent(new Group(parent));

    if (subGroups != null) {
      for (Object objGroup : subGroups) {
        // Recurses for each nested group struct, so the depth of the result follows the depth of
        // the reply.
        Group child = unpackOrgGroup((Map) objGroup);

        if (child != null) {
          group.addSubGroup(child);
        } else {
          LOGGER.warn("Could not find subgroup member {} for group {}", objGroup, name);
        }
      }
    }

    return group;
  }

  /**
   * A string name is used as is. An integer name is combined with the real name, so name 42 and
   * realname Ann give Ann(42), or just 42 if no real name is readable. Anything else goes through
   * String.valueOf, so a missing name becomes the text null.
   */
  private String extractName(Map<String, Object> user) {
    Object nameObject = user.get("name");

    if (nameObject instanceof String) {
      return (String) nameObject;
    } else if (nameObject instanceof Integer) {
      String realName = extractRealName(user.get("realname"));
      if (realName != null) {
        return realName + "(" + nameObject + ")";
      } else {
        return String.valueOf(nameObject);
      }
    } else {
      return String.valueOf(nameObject);
    }
  }

  /**
   * The real name may arrive as text or as raw bytes decoded as UTF-8; any other type, or null,
   * gives null.
   */
  private String extractRealName(Object object) {
    if (object instanceof String) {
      return (String) object;
    } else if (object instanceof byte[]) {
      try {
        return new String((byte[]) object, "utf-8");
      } catch (UnsupportedEncodingException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  private Person unpackOrgUser(Map<String, Object> user) {
    Person person = new Person();
    // copyArray never returns null, so the fallback to user_mail happens when mail is missing or
    // an empty array.
    String[] addresses = copyArray(user.get("mail"));
    if (addresses == null || addresses.length == 0) {
      addresses = copyArray(user.get("user_mail"));
    }
    String manager = (String) user.get("manager");
    String name = extractName(user);
    String realName = extractRealName(user.get("realname"));
    String type = (String) user.get("type");

    Object uidObject = user.get("uid_number");
    String uid = null;
    // uid_number may arrive as an integer or a string; an integer is rendered in decimal, so 1234
    // becomes "1234".
    if (uidObject instanceof Integer) {
      uid = Integer.toString((Integer) uidObject);
    } else {
      uid = (String) uidObject;
    }

    String product = (String) user.get("product");

    String role = (String) user.get("role");

    // A non-empty nested group struct is unpacked in full, which in turn unpacks that group's
    // members and subgroups.
    Map<String, Object> groupMap = (Map) user.get("group");

    if (MapUtils.isNotEmpty(groupMap))
      person.setGroup(unpackOrgGroup(groupMap));

    String title = (String) user.get("title");

    // This value and hire_date go through String.valueOf, so an absent key yields the text null
    // rather than a null reference; term_date below instead stays null when absent.
    String oracleId = String.valueOf(user.get("oracle_id"));

    String location = (String) user.get("location");

    String term_date = null;
    Integer iTermDate = (Integer) user.get("term_date");
    if (iTermDate != null) {
      term_date = String.valueOf(iTermDate);
    }
    String hire_date = String.valueOf(user.get("hire_date"));

    person.setEmailAddresses(addresses);
    person.setUsername(name);
    person.setRealName(realName);
    person.setManagerUsername(manager);
    // The reply's role feeds the job title, and its title goes to a separate title field.
    person.setJobTitle(role);
    person.setEmployeeType(type);
    person.setEmployeeNumber(uid);
    person.setOracleId(oracleId);
    person.setTitle(title);
    person.setLocation(location);
    person.setHireDate(hire_date);
    person.setTermDate(term_date);
    person.setProduct(product);

    return person;
  }

}
