package com.redhat.engineering.guvnor;

import java.io.StringReader;
import java.util.List;

/**
 * Client for a Guvnor server. Only templateExistsInRepo declares a checked exception, so its
 * callers must handle Exception. getProcessImage returns null when no image is found, so callers
 * need a null check. Both createChangeSet overloads return a StringReader, so each result can be
 * read only once.
 */
public interface GuvnorClient {

  /**
   * Get the form template for the given form.
   */
  String getFormTemplate(String contextType, String contextName);

  /**
   * Get a raw process image for the given process.
   *
   * @return a byte array containing the contents of the image or null if no process image was found
   */
  byte[] getProcessImage(String packageName, String processId);

  /**
   * Get the process definition document for the given process.
   */
  String getProcessDefinition(String packageName, String processId);

  /**
   * Retrieve all the process ID's for a package
   */
  List<String> getAllProcessesInPackage(String packageName);

  /**
   * Returns all package names known to the guvnor instance
   */
  List<String> getPackageNames();

  /**
   * Returns all package names that are built
   */
  List<String> getBuiltPackageNames();

  /**
   * Returns true if the specified package can be built
   *
   * @return true if the specified package is "built" (i.e. not an empty shell package)
   */
  boolean canBuildPackage(String packageName);

  /**
   * Returns the ChangeSet xml used in the applyChangeSet processes.
   */
  StringReader createChangeSet ();

  /**
   * Returns the ChangeSet xml used in the applyChangeSet processes.
   */
  StringReader createChangeSet (List<String> content);

  /**
   * Checks if the given template exists in the repository.
   */
  boolean templateExistsInRepo(String packageName, String templateName) throws Exception;

  /**
   * Returns true if the server is accessible.
   */
  boolean guvnorExists ();
}
