/*
 * Plain mutable bean for one bug: scalar strings, one Product, and lists of names, bug ids, flags
 * and groups. Every field starts null, and each list getter returns the stored list itself, not a
 * copy. A caller creating a bug fills only what it needs; the example sets summary, product and
 * components and leaves the rest null.
 */
package com.redhat.engineering.bugzilla;

import java.util.List;

/**
 * A Bugzilla bug, mapped to and from Bugzilla's structs by {@link BugMapper}.
 */
public class Bug {

    private Integer id;
    private String summary;
    private String description;
    private String status;
    private String priority;
    private String severity;
    private String platform;
    private String reporter;
    private String assignedTo;
    /**
     * The field keeps the capitalised name, so its accessors are getQAContact and setQAContact.
     */
    private String QAContact;
    private String operatingSystem;
    private String develWhiteboard;
    private String internalWhiteboard;
    private String targetMilestone;
    private Product product;
    /**
     * The list is stored as given; after setComponents(Arrays.asList("core")),
     * getComponents().add(...) throws UnsupportedOperationException because that list has a fixed
     * size.
     */
    private List<String> components;
    private List<String> versions;
    private List<String> targetRelease;
    private List<String> aliases;
    private List<String> cc;
    private List<String> keywords;
    /**
     * Blocks and dependsOn hold other bugs by their Integer ids, not as Bug objects.
     */
    private List<Integer> blocks;
    private List<Integer> dependsOn;
    private List<Flag> flags;
    /**
     * This Group is the one in this bugzilla package, not the OrgChart Group.
     */
    private List<Group> groups;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getQAContact() {
        return QAContact;
    }

    public void setQAContact(String QAContact) {
        this.QAContact = QAContact;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getDevelWhiteboard() {
        return develWhiteboard;
    }

    public void setDevelWhiteboard(String develWhiteboard) {
        this.develWhiteboard = develWhiteboard;
    }

    public String getInternalWhiteboard() {
        return internalWhiteboard;
    }

    public void setInternalWhiteboard(String internalWhiteboard) {
        this.internalWhiteboard = internalWhiteboard;
    }

    public String getTargetMilestone() {
        return targetMilestone;
    }

    public void setTargetMilestone(String targetMilestone) {
        this.targetMilestone = targetMilestone;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<String> getComponents() {
        return components;
    }

    public void setComponents(List<String> components) {
        this.components = components;
    }

    public List<String> getVersions() {
        return versions;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }

    public List<String> getTargetRelease() {
        return targetRelease;
    }

    public void setTargetRelease(List<String> targetRelease) {
        this.targetRelease = targetRelease;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

    public List<String> getCc() {
        return cc;
    }

    public void setCc(List<String> cc) {
        this.cc = cc;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<Integer> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<Integer> blocks) {
        this.blocks = blocks;
    }

    public List<Integer> getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(List<Integer> dependsOn) {
        this.dependsOn = dependsOn;
    }

    public List<Flag> getFlags() {
        return flags;
    }

    public void setFlags(List<Flag> flags) {
        this.flags = flags;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
}
