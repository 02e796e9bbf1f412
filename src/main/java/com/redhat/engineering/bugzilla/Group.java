/*
 * Holds a group name and whether the group is active.
 */
package com.redhat.engineering.bugzilla;

/**
 * A group that a bug is in.
 */
public class Group {

    private String name;
    /**
     * A Boolean wrapper, so null stays distinct from false.
     */
    private Boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
