/*
 * Holds a milestone's id and name, with the product it belongs to kept as a name string.
 */
package com.redhat.engineering.bugzilla;

/**
 * A milestone of a Bugzilla product.
 */
public class Milestone {

    private Integer id;
    private String name;
    /**
     * A name, not a Product reference, so nothing here ties it to a Product object.
     */
    private String product;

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

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
