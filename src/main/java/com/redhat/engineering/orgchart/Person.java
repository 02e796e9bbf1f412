/*
 * Plain record for one person: a username, a real name, an array of email addresses, job and
 * employment details as strings, and a link to a Group. The manager is kept only as a username,
 * not as a Person. Every field starts null except through the username constructor.
 */
package com.redhat.engineering.orgchart;

/**
 * A person in the OrgChart.
 */
public class Person {

  /**
   * The getter and setter pass this array by reference, so a change a caller makes to it is a
   * change to this Person.
   */
  private String[] emailAddresses;
  private String username;
  private String realName;
  /**
   * Naming the manager by username means finding the manager's Person needs a separate lookup.
   */
  private String managerUsername;
  private String jobTitle;
  private String employeeType;
  private String employeeNumber;
  private String oracleId;
  private String title;
  private String location;
  /**
   * Hire and term dates are kept as unparsed strings, so no date checks or arithmetic happen here.
   */
  private String hireDate;
  private String termDate;
  private String product;
  /**
   * Nothing keeps this link in step with the Group's own members list.
   */
  private Group group;

  public Person() {
  }

  /**
   * Sets only the username; every other field starts null.
   */
  public Person(String username) {
    this.username = username;
  }

  public String[] getEmailAddresses() {
    return emailAddresses;
  }

  public void setEmailAddresses(String[] emailAddresses) {
    this.emailAddresses = emailAddresses;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getManagerUsername() {
    return managerUsername;
  }

  public void setManagerUsername(String managerUsername) {
    this.managerUsername = managerUsername;
  }

  public String getJobTitle() {
    return jobTitle;
  }

  public void setJobTitle(String jobTitle) {
    this.jobTitle = jobTitle;
  }

  public String getEmployeeType() {
    return employeeType;
  }

  public void setEmployeeType(String employeeType) {
    this.employeeType = employeeType;
  }

  public String getEmployeeNumber() {
    return employeeNumber;
  }

  public void setEmployeeNumber(String employeeNumber) {
    this.employeeNumber = employeeNumber;
  }

  public String getOracleId() {
    return oracleId;
  }

  public void setOracleId(String oracleId) {
    this.oracleId = oracleId;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getHireDate() {
    return hireDate;
  }

  public void setHireDate(String hireDate) {
    this.hireDate = hireDate;
  }

  public String getTermDate() {
    return termDate;
  }

  public void setTermDate(String termDate) {
    this.termDate = termDate;
  }

  public String getProduct() {
    return product;
  }

  public void setProduct(String product) {
    this.product = product;
  }

  public Group getGroup() {
    return group;
  }

  public void setGroup(Group group) {
    this.group = group;
  }
}
