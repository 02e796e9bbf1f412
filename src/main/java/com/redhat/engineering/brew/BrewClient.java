/*
 * Declares the operations a Brew client offers: submitting an image build, reading task info and
 * results, and looking up images, build targets and packages; every method may throw any checked
 * exception.
 */
package com.redhat.engineering.brew;

import java.util.List;
import java.util.Map;

public interface BrewClient {

    Integer buildImage(String name, String version, String arch, String target, String ksFile, String imgType, Map<String, Object> opts) throws Exception;

    TaskInfo getTaskInfo(Integer taskId) throws Exception;

    String getTaskResult(Integer taskId) throws Exception;

    ImageInfo getImageInfo(Integer imageId, Integer taskId) throws Exception;

    List<Target> getBuildTargets() throws Exception;

    List<Package> searchPackages(String tagID, String srpmName) throws Exception;

    Package getPackage(String name) throws Exception;

    Package getPackageConfig(String tag, String name) throws Exception;
}
