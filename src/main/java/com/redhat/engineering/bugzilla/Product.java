/*
 * Holds a product's id, name, description, active state and default milestone and release. Every
 * field starts null. The example builds one with only the name set and hangs it on a Bug to pick
 * the product.
 */
package com.redhat.engineering.bugzilla;

/**
 * A Bugzilla product.
 */
public class Product {

    private Integer id;
    private String name;
    private String description;
    /**
     * A Boolean wrapper, so an unset product reads as null rather than false.
     */
    private Boolean active;
    /**
     * The defaults are plain strings, not Milestone objects.
     */
    private String defaultMilestone;
    private String defaultRelease;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public String getDefaultMilestone() {
        return defaultMilestone;
    }

    public void setDefaultMilestone(String defaultMilestone) {
        this.defaultMilestone = defaultMilestone;
    }

    public String getDefaultRelease() {
        return defaultRelease;
    }

    public void setDefaultRelease(String defaultRelease) {
        this.defaultRelease = defaultRelease;
    }
}
