package com.redhat.engineering.bugzilla;

import com.redhat.engineering.xmlrpc.XmlRpcClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * POJO request class that can be used to creating a new bug or update an existing one.
 * This class maintains the state of changes in its fields, comments and flags.
 */
public class BugRequest {

    private static final String BZ_BUG_ADD_COMMENT = "Bug.add_comment";
    private static final String BZ_FLAG_UPDATE = "Flag.update";

    private static final String BZ_BUG_CREATE = "Bug.create";
    private static final String BZ_BUG_UPDATE = "Bug.update";

    private XmlRpcClient client;
    private Map<String, Object> bugUpdates = new HashMap<>();
    private Object[] flagUpdates = new Object[0];
    private List<Map<String, Object>> comments = new ArrayList<>();
    private Integer bugId = null;

    /**
     * @param client client that will execute requests
     */
    protected BugRequest(XmlRpcClient client) {
        this.client = client;
    }

    /**
     * Validates the fields previously specified and prepares the comments & flags for a new bug
     * @return the bug id set on this request
     * @throws Exception is thrown if the client throws an exception itself
     */
    public Integer create() throws Exception {
        for (String key : bugUpdates.keySet()) {
            if (key.startsWith("add_") || key.startsWith("delete_")) {
                throw new RuntimeException(String.format("Invalid option: %s", key));
            }
        }

        Map<String, Object> result = client.method(BZ_BUG_CREATE).parameter(bugUpdates).execute();
        bugId = (Integer) result.get("id");
        execute(bugId);

        return bugId;
    }

    /**
     * Prepares an update of an existing bug with the fields and comments previously set
     * @throws Exception is thrown if the client throws an exception itself
     */
    public void update() throws Exception {
        if (bugId == null) {
            throw new RuntimeException("A Bug Id must be supplied to execute an update");
        }

        // iterate over a copy, since matching keys are renamed inside the loop
        for (String key : new ArrayList<>(bugUpdates.keySet())) {
            if ("cc".equals(key) || "keywords".equals(key) || "groups".equals(key) || "depends_on".equals(key)) {
                Object value = bugUpdates.remove(key);
                bugUpdates.put("add_" + key, value);
            }
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("ids", bugId);
        params.put("updates", bugUpdates);
        client.method(BZ_BUG_UPDATE).parameter(params).execute();

        execute(bugId);
    }

    /**
     * Prepares each individual component of a call (Flags and Comments), and adds necessary fields to the call
     * @param bugId Bug Id to execute
     * @throws Exception is thrown if the client throws an exception itself
     */
    private void execute(Integer bugId) throws Exception {
        if (flagUpdates.length > 0) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("ids", new Object[]{bugId});
            params.put("updates", flagUpdates);
            client.method(BZ_FLAG_UPDATE).parameter(params).execute();
        }

        for (Map<String, Object> comment : comments) {
            comment.put("id", bugId);
            client.method(BZ_BUG_ADD_COMMENT).parameter(comment).execute();
        }
    }

    /**
     * Specify the bug id to whom this update will apply
     * @param bugId Bug Id to execute
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest bugId(Integer bugId) {
        this.bugId = bugId;
        return this;
    }

    /**
     * Adds a private comment to an existing bug
     * @param comment text to put into the comment bubble
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest comment(String comment) {
        return comment(comment, true);
    }

    /**
     * Adds a comment to an existing bug
     * @param comment text to put into the comment bubble
     * @param isPrivate whether the comment is privately shown or not
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest comment(String comment, Boolean isPrivate) {
        Map<String, Object> newComment = new HashMap<>(2);
        newComment.put("comment", comment);
        newComment.put("is_private", isPrivate);
        comments.add(newComment);
        return this;
    }

    /**
     * Adds a flag to an existing bug
     * @param flag Flag to set
     * @param status Status for the flag to be set
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest flag(String flag, String status) {
        Map<String, String> flagUpdate = new HashMap<>(2);
        flagUpdate.put("name", flag);
        flagUpdate.put("status", status);

        flagUpdates = ArrayUtils.add(flagUpdates, flagUpdate);
        return this;
    }

    /**
     * Core logic for adding a value to a collection inside the update call
     * @param key xmlrpc parameter name
     * @param value xmlrpc parameter value
     */
    protected void addArrayValue(String key, Object value) {
        Object[] values = (Object[]) bugUpdates.get(key);
        values = ArrayUtils.add(values, value);
        bugUpdates.put(key, values);
    }

    /**
     * Specifies what bugzilla product this bug is associated with
     * @param product Product to which this bug is associated
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest product(String product) {
        bugUpdates.put("product", product);
        return this;
    }

    /**
     * Sets a particular user to be assigned to this bug
     * @param assignedTo user assigned to the bug
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest assignedTo(String assignedTo) {
        bugUpdates.put("assigned_to", assignedTo);
        return this;
    }

    /**
     * Sets a component to this bug
     * @param component Component associated with this bug
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest component(String component) {
        bugUpdates.put("component", component);
        return this;
    }

    /**
     * Set the Status field of this bug
     * @param status status of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest status(String status) {
        bugUpdates.put("status", status);
        return this;
    }

    /**
     * Set the Summary field of this bug
     * @param summary summary of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest summary(String summary) {
        bugUpdates.put("summary", summary);
        return this;
    }

    /**
     * Set the Version field of this bug
     * @param version version of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest version(String version) {
        bugUpdates.put("version", version);
        return this;
    }

    /**
     * Set the Operating System field of this bug
     * @param opSys Operating System of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest operatingSystem(String opSys) {
        bugUpdates.put("op_sys", opSys);
        return this;
    }

    /**
     * Set the Platform field of this bug
     * @param platform platform of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest platform(String platform) {
        bugUpdates.put("platform", platform);
        return this;
    }

    /**
     * Set the Priority field of this bug
     * @param priority priority of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest priority(String priority) {
        bugUpdates.put("priority", priority);
        return this;
    }

    /**
     * Set the Severity field of this bug
     * @param severity severity of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest severity(String severity) {
        bugUpdates.put("severity", severity);
        return this;
    }

    /**
     * Set the URL field of this bug
     * @param url url of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest url(String url) {
        bugUpdates.put("url", url);
        return this;
    }

    /**
     * Set the Internal Whiteboard field of this bug
     * @param internalWhiteboard internalWhiteboard of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest internalWhiteboard(String internalWhiteboard) {
        bugUpdates.put("cf_internal_whiteboard", internalWhiteboard);
        return this;
    }

    /**
     * Set the Devel Whiteboard field of this bug
     * @param develWhiteboard develWhiteboard of the field
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest develWhiteboard(String develWhiteboard) {
        bugUpdates.put("cf_devel_whiteboard", develWhiteboard);
        return this;
    }

    /**
     * Sets the Target Milestone for this bug
     * @param targetMilestone Target Milestone to which this bug is associated
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest targetMilestone(String targetMilestone) {
        bugUpdates.put("target_milestone", targetMilestone);
        return this;
    }

    /**
     * Adds a value to the existing list, if an update call
     * @param cc value to add to the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest cc(String cc) {
        addArrayValue("cc", cc);
        return this;
    }

    /**
     * Adds a value to the existing list, if an update call
     * @param keyword value to add to the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest keyword(String keyword) {
        addArrayValue("keywords", keyword);
        return this;
    }

    /**
     * Adds a value to the existing list, if an update call
     * @param group value to add to the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest group(String group) {
        addArrayValue("groups", group);
        return this;
    }

    /**
     * Adds a value to the existing list, if an update call
     * @param bugId value to add to the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest dependsOn(Integer bugId) {
        addArrayValue("depends_on", bugId);
        return this;
    }

    /**
     * Deletes a value from the existing list, if an update call
     * @param cc value to delete from the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest deleteCc(String cc) {
        addArrayValue("delete_cc", cc);
        return this;
    }

    /**
     * Deletes a value from the existing list, if an update call
     * @param keyword value to delete from the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest deleteKeyword(String keyword) {
        addArrayValue("delete_keywords", keyword);
        return this;
    }

    /**
     * Deletes a value from the existing list, if an update call
     * @param group value to delete from the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest deleteGroup(String group) {
        addArrayValue("delete_groups", group);
        return this;
    }

    /**
     * Deletes a value from the existing list, if an update call
     * @param bugId value to delete from the list
     * @return BugRequest allowing for builder pattern
     */
    public BugRequest deleteDependsOn(Integer bugId) {
        addArrayValue("delete_depends_on", bugId);
        return this;
    }
}
