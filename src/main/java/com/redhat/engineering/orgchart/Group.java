/*
 * Node of a group tree: each group names its owner and members as Person objects, points up to a
 * parent Group and down to a list of sub-groups. Parent and child links are separate fields, and
 * nothing here keeps them in step. The example reads a group's owner, its parent's name and its
 * first member.
 */
package com.redhat.engineering.orgchart;

import java.util.ArrayList;
import java.util.List;

/**
 * A group in the OrgChart.
 */
public class Group {

  private Long id;
  private String name;
  private String description;
  private String category;
  private String emailAddress;
  private List<Person> members;
  private Person owner;
  private Group parent;
  /**
   * Stays null until setSubGroups or addSubGroup runs, so getSubGroups can answer null.
   */
  private List<Group> subGroups;

  public Group() {
  }

  /**
   * Sets only the name; every other field starts null.
   */
  public Group(String name) {
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getEmailAddress() {
    return emailAddress;
  }

  public void setEmailAddress(String emailAddress) {
    this.emailAddress = emailAddress;
  }

  public List<Person> getMembers() {
    return members;
  }

  public void setMembers(List<Person> members) {
    this.members = members;
  }

  public Person getOwner() {
    return owner;
  }

  public void setOwner(Person owner) {
    this.owner = owner;
  }

  public Group getParent() {
    return parent;
  }

  public void setParent(Group parent) {
    this.parent = parent;
  }

  public List<Group> getSubGroups() {
    return subGroups;
  }

  /**
   * The list is stored by reference, so later addSubGroup calls add into the caller's list and
   * fail if that list can't be changed.
   */
  public void setSubGroups(List<Group> subGroups) {
    this.subGroups = subGroups;
  }

  /**
   * Creates the list on first use and appends without checks: adding the same group twice lists it
   * twice, and the child's parent is not set.
   */
  public void addSubGroup(Group group) {
    if (subGroups == null) {
      subGroups = new ArrayList<Group>();
    }
    subGroups.add(group);
  }

}
