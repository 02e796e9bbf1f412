/*
 * Plain mutable bean for one ticket: strings for people, queue and status, Integer priorities,
 * java.util.Date timestamps and string time counts. create sends only what RTMapper maps to
 * non-null, so the example's ticket with just queue, subject and requestors set goes out as those
 * lines after the id line. getTicket leaves out "Not set" fields, so the matching properties come
 * from a map without them.
 */
package com.redhat.engineering.rt;

import java.util.Date;

/**
 * An RT ticket, mapped to and from RT's REST 1.0 fields by {@link RTMapper}.
 */
public class Ticket {

  /**
   * Left unset when a ticket is built for create; a ticket answered by getTicket has its id parsed
   * from "ticket/<n>" with the prefix stripped.
   */
  private Integer id;
  private String queue;
  private String owner;
  private String creator;
  private String subject;
  private String status;
  /**
   * Priorities are Integer wrappers, so an unset priority reads as null rather than zero.
   */
  private Integer priority;
  private Integer initialPriority;
  private Integer finalPriority;
  /**
   * Requestors, cc and adminCc are each a single String, not a list.
   */
  private String requestors;
  private String cc;
  private String adminCc;
  /**
   * The Date getters and setters pass the object by reference, so changing a returned Date changes
   * this ticket.
   */
  private Date created;
  private Date starts;
  private Date started;
  private Date due;
  private Date resolved;
  private Date told;
  private Date lastUpdated;
  /**
   * Time counts are kept as unparsed strings, so no arithmetic is done on them here.
   */
  private String timeEstimated;
  private String timeWorked;
  private String timeLeft;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getQueue() {
    return queue;
  }

  public void setQueue(String queue) {
    this.queue = queue;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public Integer getPriority() {
    return priority;
  }

  public void setPriority(Integer priority) {
    this.priority = priority;
  }

  public Integer getInitialPriority() {
    return initialPriority;
  }

  public void setInitialPriority(Integer initialPriority) {
    this.initialPriority = initialPriority;
  }

  public Integer getFinalPriority() {
    return finalPriority;
  }

  public void setFinalPriority(Integer finalPriority) {
    this.finalPriority = finalPriority;
  }

  public String getRequestors() {
    return requestors;
  }

  public void setRequestors(String requestors) {
    this.requestors = requestors;
  }

  public String getCc() {
    return cc;
  }

  public void setCc(String cc) {
    this.cc = cc;
  }

  public String getAdminCc() {
    return adminCc;
  }

  public void setAdminCc(String adminCc) {
    this.adminCc = adminCc;
  }

  public Date getCreated() {
    return created;
  }

  public void setCreated(Date created) {
    this.created = created;
  }

  public Date getStarts() {
    return starts;
  }

  public void setStarts(Date starts) {
    this.starts = starts;
  }

  public Date getStarted() {
    return started;
  }

  public void setStarted(Date started) {
    this.started = started;
  }

  public Date getDue() {
    return due;
  }

  public void setDue(Date due) {
    this.due = due;
  }

  public Date getResolved() {
    return resolved;
  }

  public void setResolved(Date resolved) {
    this.resolved = resolved;
  }

  public Date getTold() {
    return told;
  }

  public void setTold(Date told) {
    this.told = told;
  }

  public Date getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(Date lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public String getTimeEstimated() {
    return timeEstimated;
  }

  public void setTimeEstimated(String timeEstimated) {
    this.timeEstimated = timeEstimated;
  }

  public String getTimeWorked() {
    return timeWorked;
  }

  public void setTimeWorked(String timeWorked) {
    this.timeWorked = timeWorked;
  }

  public String getTimeLeft() {
    return timeLeft;
  }

  public void setTimeLeft(String timeLeft) {
    this.timeLeft = timeLeft;
  }
}
