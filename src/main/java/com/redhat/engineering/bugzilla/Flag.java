package com.redhat.engineering.bugzilla;

/**
 * A flag of a bug, e.g. name "needinfo" with status "?".
 */
public class Flag {

    private String name;
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
