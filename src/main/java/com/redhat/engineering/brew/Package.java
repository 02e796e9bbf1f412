/*
 * Plain mutable holder for a package's id and name, with its owner and its tag each given as an id
 * plus a name; every field starts null.
 */
package com.redhat.engineering.brew;

/**
 * A Brew package, alone or as listed in a tag.
 */
public class Package {

    private Integer id;
    private String name;
    /**
     * The owner id and owner name are stored apart, and nothing here keeps them consistent with
     * each other.
     */
    private Integer ownerId;
    private String ownerName;
    /**
     * Like the owner, the tag comes as an id and a name, and setting one leaves the other
     * unchanged.
     */
    private Integer tagId;
    private String tagName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public Integer getTagId() {
        return tagId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
