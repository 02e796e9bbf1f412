/*
 * Reads packages, processes, process images and form templates from a Guvnor server over its REST
 * API, and writes Drools change-set XML that points at its packages. Every request goes through
 * get, which opens the connection via open (adding a Basic Authorization header when a user is
 * set) and turns any non-200 answer or exception into null, so callers read null as "absent". The
 * listing methods parse Atom feeds in titles, which yields an empty or partial list on failure. A
 * package counts as built when its binary can be fetched, and getFormTemplate and
 * createChangeSet() both rely on that probe, costing one request per package.
 */
package com.redhat.engineering.guvnor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Client for Guvnor's REST API, with HTTP Basic authentication.
 */
public class GuvnorClientImpl implements GuvnorClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(GuvnorClientImpl.class);

  private final String url, user, password;

  /**
   * @param url Guvnor's base URL, e.g. http://localhost:8080/drools-guvnor
   */
  public GuvnorClientImpl(String url, String user, String password) {
    LOGGER.info("Starting Guvnor client for server url: {}", url);
    this.url = url.replaceAll("/+$", "");
    this.user = user;
    this.password = password;
  }

  @Override
  public String getFormTemplate(String contextType, String contextName) {
    for (String packageName : getBuiltPackageNames()) {
      // The asset name is contextName-contextType followed by "form", so ("task", "approve") looks
      // for "approve-taskform". Only built packages are searched, in the order
      // getBuiltPackageNames gives them, and the first hit wins.
      byte[] source = get(asset(packageName, contextName + "-" + contextType + "form") + "/source");
      if (source != null) {
        return new String(source, StandardCharsets.UTF_8);
      }
    }
    return null;
  }

  @Override
  public byte[] getProcessImage(String packageName, String processId) {
    // Returns null when the package has no "<processId>-image" asset or the request fails.
    return get(asset(packageName, processId + "-image") + "/binary");
  }

  @Override
  public String getProcessDefinition(String packageName, String processId) {
    byte[] source = get(asset(packageName, processId) + "/source");
    return source == null ? null : new String(source, StandardCharsets.UTF_8);
  }

  @Override
  public List<String> getAllProcessesInPackage(String packageName) {
    return titles("/rest/packages/" + packageName + "/assets/", true);
  }

  @Override
  public List<String> getPackageNames() {
    return titles("/rest/packages/", false);
  }

  @Override
  public List<String> getBuiltPackageNames() {
    List<String> built = new ArrayList<String>();
    for (String packageName : getPackageNames()) {
      // Each package costs one download of its binary, so this grows with the number of packages.
      if (canBuildPackage(packageName)) {
        built.add(packageName);
      }
    }
    return built;
  }

  @Override
  public boolean canBuildPackage(String packageName) {
    // A successful download of the compiled package means it builds; a non-200 answer or an
    // unreachable server both give false.
    return get("/rest/packages/" + packageName + "/binary") != null;
  }

  @Override
  public StringReader createChangeSet() {
    return createChangeSet(getBuiltPackageNames());
  }

  @Override
  public StringReader createChangeSet(List<String> content) {
    StringBuilder xml = new StringBuilder("<change-set xmlns=\"http://drools.org/drools-5.0/change-set\">\n  <add>\n");
    for (String packageName : content) {
      // Each resource's URL is the base url, then /org.drools.guvnor.Guvnor/package/<name>/LATEST.
      xml.append("    <resource source=\"").append(url).append("/org.drools.guvnor.Guvnor/package/")
          .append(packageName).append("/LATEST\" type=\"PKG\"");
      // The credentials become attribute values, so escapeXml keeps quotes, ampersands and angle
      // brackets from ending the attribute early. The test quotesCredentialsInChangeSets
      // round-trips a password containing all of these.
      if (user != null) {
        xml.append(" basicAuthentication=\"enabled\" username=\"").append(StringEscapeUtils.escapeXml(user))
            .append("\" password=\"").append(StringEscapeUtils.escapeXml(password)).append("\"");
      }
      xml.append("/>\n");
    }
    return new StringReader(xml.append("  </add>\n</change-set>\n").toString());
  }

  @Override
  public boolean templateExistsInRepo(String packageName, String templateName) throws Exception {
    // With no /source or /binary suffix, this only asks for the asset entry itself, so any 200
    // answer counts as existing.
    return get(asset(packageName, templateName)) != null;
  }

  @Override
  public boolean guvnorExists() {
    // The packages root serves as a reachability and credential check; a wrong password gets a
    // non-200 answer and so false.
    return get("/rest/packages/") != null;
  }

  private static String asset(String packageName, String assetName) {
    return "/rest/packages/" + packageName + "/assets/" + assetName;
  }

  /**
   * @return the titles of the entries of an Atom feed, only those of processes (format bpmn or
   *         bpmn2) when asked; empty when Guvnor cannot answer
   */
  private List<String> titles(String path, boolean processesOnly) {
    List<String> titles = new ArrayList<String>();
    byte[] feed = get(path);
    if (feed == null) {
      return titles;
    }
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Once DOCTYPE declarations are disallowed, parse throws on any feed that carries one, and
      // the catch below then returns the empty list.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      NodeList entries = factory.newDocumentBuilder()
          .parse(new ByteArrayInputStream(feed)).getElementsByTagName("entry");
      for (int i = 0; i < entries.getLength(); i++) {
        Element entry = (Element) entries.item(i);
        NodeList format = entry.getElementsByTagName("format");
        // getElementsByTagName also searches nested elements. An entry without a format gets "",
        // so it is kept only when processesOnly is false.
        String type = format.getLength() == 0 ? "" : format.item(0).getTextContent().trim();
        if (!processesOnly || type.equals("bpmn") || type.equals("bpmn2")) {
          // An entry without a title throws here; the catch keeps the titles gathered before it.
          titles.add(entry.getElementsByTagName("title").item(0).getTextContent().trim());
        }
      }
    } catch (Exception e) {
      LOGGER.warn("Failed to read Guvnor feed {}: {}", path, e.getMessage());
    }
    return titles;
  }

  /**
   * @return the body of a GET, or null when Guvnor cannot be reached or answers an error
   */
  private byte[] get(String path) {
    try {
      HttpURLConnection connection = open(path);
      // Any status but 200, such as 401 for wrong credentials or 404 for a missing asset, yields
      // null without reading a body.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      try (InputStream in = connection.getInputStream()) {
        return in.readAllBytes();
      }
    } catch (Exception e) {
      LOGGER.warn("Failed to get {} from Guvnor: {}", path, e.getMessage());
      return null;
    }
  }

  private HttpURLConnection open(String path) throws Exception {
    // path must start with "/" because the constructor removed the base url's trailing slashes.
    HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
    if (user != null) {
      // The header carries "user:password", encoded as UTF-8 bytes and then Base64.
      String credentials = user + ":" + password;
      connection.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    return connection;
  }
}
