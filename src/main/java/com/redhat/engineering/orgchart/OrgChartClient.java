package com.redhat.engineering.orgchart;

import java.util.List;

public interface OrgChartClient {

  /**
   * Get a user by username.
   *
   * @return null if not found, otherwise the user
   */
  Person getUser(String userName) throws Exception;

  /**
   * Get a group by its name.
   *
   * @return null if not found, otherwise the group
   */
  Group getGroup(String groupname) throws Exception;


  List<Group> getGroupAncestors(String groupname) throws Exception;

  List<Group> getGroupDescendants(String groupname) throws Exception;

  List<Group> getTopLevelGroups() throws Exception;

  List<Group> getAllGroups() throws Exception;

  List<Person> getAllUsers() throws Exception;
}
