/*
 * Declares creating a ticket, which returns its id, and fetching a ticket by id.
 */
package com.redhat.engineering.rt;

public interface RTClient {

  public Integer create(Ticket ticket) throws Exception;

  public Ticket getTicket(Integer id) throws Exception;

}
