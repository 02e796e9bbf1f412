/*
 * Holds a product component's id, name and description, with its product kept only as a name
 * string rather than a Product object.
 */
package com.redhat.engineering.bugzilla;

/**
 * A component of a Bugzilla product.
 */
public class Component {

    private Integer id;
    private String name;
    /**
     * Because this is a plain name, finding the full Product needs a separate lookup.
     */
    private String product;
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
