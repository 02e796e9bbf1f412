/*
 * Mutable bean holding a build target's numeric id and name; both stay null until set, as the
 * hub's data is read.
 */
package com.redhat.engineering.brew;

/**
 * A Brew build target.
 */
public class Target {

    private Integer id;
    private String name;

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
}
