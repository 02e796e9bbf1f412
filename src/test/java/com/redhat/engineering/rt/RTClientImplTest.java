/*
 * Exercises RTClientImpl against a live RT as root. Tickets built by the helper are created and
 * read back field by field, and a client with a wrong password must fail on create. Each test
 * makes its own tickets, so no test relies on state left by another.
 */
package com.redhat.engineering.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Runs against the real RT whose REST 1.0 URL the system property rt.url names (see the README).
 */
public class RTClientImplTest {

  /**
   * JUnit builds a new test instance for each test method, so every test gets a fresh client.
   */
  private final RTClient client = new RTClientImpl(System.getProperty("rt.url"), "root", "password");

  private Ticket ticket(String subject, String requestor, String cc, int priority) {
    Ticket ticket = new Ticket();
    ticket.setQueue("General");
    ticket.setSubject(subject);
    ticket.setRequestors(requestor);
    ticket.setCc(cc);
    ticket.setPriority(priority);
    return ticket;
  }

  @Test
  public void createsTickets() throws Exception {
    Integer first = client.create(ticket("Disk full", "ann@example.com", "ops@example.com", 10));
    Integer second = client.create(ticket("Printer jam", "bob@example.com", "desk@example.com", 3));
    assertTrue(first > 0);
    assertNotEquals(first, second);
  }

  @Test
  public void readsTickets() throws Exception {
    // Created and LastUpdated must fall after this mark. It is set two minutes back so that a
    // server clock up to that far behind still passes.
    long before = System.currentTimeMillis() - 120000;
    Integer id = client.create(ticket("Lost badge", "cid@example.com", "sec@example.com", 7));

    Ticket ticket = client.getTicket(id);
    assertEquals(id, ticket.getId());
    assertEquals("General", ticket.getQueue());
    assertEquals("Lost badge", ticket.getSubject());
    assertEquals("new", ticket.getStatus());
    assertEquals("root", ticket.getCreator());
    assertEquals("Nobody", ticket.getOwner());
    assertEquals("cid@example.com", ticket.getRequestors());
    assertEquals("sec@example.com", ticket.getCc());
    assertEquals(Integer.valueOf(7), ticket.getPriority());
    // Only Priority is set on create, so the initial priority is expected to stay at 0 rather than
    // follow it.
    assertEquals(Integer.valueOf(0), ticket.getInitialPriority());
    assertTrue(ticket.getCreated().getTime() > before);
    assertTrue(ticket.getLastUpdated().getTime() > before);
    assertNull(ticket.getDue());
    // An id with no ticket is expected to give null, not an exception.
    assertNull(client.getTicket(Integer.MAX_VALUE));
  }

  @Test
  public void refusesWrongPassword() {
    RTClient intruder = new RTClientImpl(System.getProperty("rt.url"), "root", "wrong");
    // Any exception type satisfies this check.
    assertThrows(Exception.class, () -> intruder.create(ticket("Intrusion", "eve@example.com", "x@example.com", 1)));
  }
}
