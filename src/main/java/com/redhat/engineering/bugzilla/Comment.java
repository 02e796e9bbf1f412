/*
 * Holds a comment's text and whether it is private; the flag is a primitive, so a new Comment is
 * public until setPrivate(true).
 */
package com.redhat.engineering.bugzilla;

/**
 * A comment to add to a bug.
 */
public class Comment {

    private String text;
    /**
     * Named privateComment because private is a reserved word and can't be a field name.
     */
    private boolean privateComment;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isPrivate() {
        return privateComment;
    }

    public void setPrivate(boolean privateComment) {
        this.privateComment = privateComment;
    }
}
