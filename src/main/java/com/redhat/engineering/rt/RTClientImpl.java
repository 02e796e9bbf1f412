/*
 * Talks to RT's REST 1.0 interface over HttpURLConnection. create turns the ticket's mapped fields
 * into "key: value" lines, posts them as one form field and reads the new id from the reply.
 * getTicket fetches the show page and parses its "key: value" lines back into a map for RTMapper.
 * Both go through send, which adds the credentials to every request and rejects any reply whose
 * first line lacks a 200 status.
 */
package com.redhat.engineering.rt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for RT's REST 1.0 API: the user and password go with each request as form fields.
 */
public class RTClientImpl implements RTClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(RTClientImpl.class);

  /**
   * MULTILINE lets ^ match at any line, so a reply whose later line reads "# Ticket 42 created."
   * gives group(1) "42".
   */
  private static final Pattern CREATED = Pattern.compile("^# Ticket (\\d+) created\\.", Pattern.MULTILINE);

  /**
   * No session is kept; the user and password go out again with every request.
   */
  private final String url, user, password;

  /**
   * @param url the REST base URL, e.g. http://rt.example.com/REST/1.0/
   */
  public RTClientImpl(String url, String user, String password) {
    LOGGER.info("Starting RT client for server url: {}", url);
    // Adds a missing trailing slash so that url + path joins, e.g. ".../REST/1.0" + "ticket/new"
    // gives ".../REST/1.0/ticket/new".
    this.url = url.endsWith("/") ? url : url + "/";
    this.user = user;
    this.password = password;
  }

  @Override
  public Integer create(Ticket ticket) throws Exception {
    // This first line tells RT the content describes a new ticket.
    StringBuilder content = new StringBuilder("id: ticket/new\n");
    for (Map.Entry<String, Object> field : RTMapper.getInstance().map(ticket).entrySet()) {
      // Null values are skipped because StringBuilder.append would write them as the text "null".
      if (field.getValue() != null) {
        content.append(field.getKey()).append(": ").append(field.getValue()).append('\n');
      }
    }
    LOGGER.debug("create({})", content);

    // The whole multi-line content is form-encoded into one field, so each newline travels as %0A.
    String response = send("ticket/new", "content=" + encode(content.toString()));
    Matcher created = CREATED.matcher(response);
    // A reply without the "created" line becomes an exception carrying the full reply.
    if (!created.find()) {
      throw new Exception("RT did not create the ticket: " + response);
    }
    return Integer.valueOf(created.group(1));
  }

  @Override
  public Ticket getTicket(Integer id) throws Exception {
    String response = send("ticket/" + id + "/show", null);
    // The not-found reply still passes send's status check, so it is caught by its text and
    // answered as null.
    if (response.contains("# Ticket " + id + " does not exist.")) {
      return null;
    }

    Map<String, Object> fields = new HashMap<String, Object>();
    for (String line : response.split("\n")) {
      int colon = line.indexOf(':');
      // Skips lines with no key before a colon, comment lines starting with "#", and lines
      // starting with a space; only the first colon splits, so "Subject: a: b" gives the value "a:
      // b".
      if (colon > 0 && !line.startsWith("#") && !line.startsWith(" ")) {
        String value = line.substring(colon + 1).trim();
        // "Not set" values are left out of the map, as if the field were absent.
        if (!"Not set".equals(value)) {
          // Strips "ticket/" from every value, so "id: ticket/42" becomes "42"; a later line with
          // the same key overwrites the earlier one.
          fields.put(line.substring(0, colon), value.replace("ticket/", ""));
        }
      }
    }
    return RTMapper.getInstance().map(fields);
  }

  /**
   * Sends a request, as a POST when it has a form, and returns RT's answer.
   *
   * @throws Exception when RT does not answer 200 Ok
   */
  private String send(String path, String form) throws Exception {
    // The credentials go in the query string for a GET and in the body for a POST.
    String credentials = "user=" + encode(user) + "&pass=" + encode(password);
    HttpURLConnection connection;
    if (form == null) {
      connection = (HttpURLConnection) new URL(url + path + "?" + credentials).openConnection();
    } else {
      connection = (HttpURLConnection) new URL(url + path).openConnection();
      // Writing to the output stream makes HttpURLConnection send a POST instead of its default
      // GET.
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write((credentials + "&" + form).getBytes(StandardCharsets.UTF_8));
      }
    }
    String response;
    // getInputStream throws an IOException for HTTP error codes, so only a successful HTTP reply
    // reaches the RT status check.
    try (InputStream in = connection.getInputStream()) {
      response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    // RT puts its own status on the first line of the body; a split limit of 2 separates that line
    // without splitting the rest.
    String status = response.split("\n", 2)[0];
    // The spaces around 200 keep a number such as 2000 from matching.
    if (!status.contains(" 200 ")) {
      throw new IOException("RT answered: " + status);
    }
    return response;
  }

  private static String encode(String value) {
    // Form encoding in UTF-8, which turns a space into "+".
    return URLEncoder.encode(value, StandardCharsets.UTF_8);
  }
}
