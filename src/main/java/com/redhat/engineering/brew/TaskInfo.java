/*
 * Plain mutable holder for a task's id, method, state and architecture; every field starts null.
 */
package com.redhat.engineering.brew;

/**
 * A Brew task, as getTaskInfo answers it.
 */
public class TaskInfo {

    private Integer id;
    private String method;
    /**
     * The state is a bare Integer code, and this class gives it no meaning.
     */
    private Integer state;
    private String arch;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getArch() {
        return arch;
    }

    public void setArch(String arch) {
        this.arch = arch;
    }
}
