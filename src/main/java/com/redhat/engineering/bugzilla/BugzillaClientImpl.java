package com.redhat.engineering.bugzilla;

import com.redhat.engineering.xmlrpc.XmlRpcClient;
import com.redhat.engineering.xmlrpc.XmlRpcClientBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a Bugzilla xmlrpc client.
 */
public class BugzillaClientImpl implements BugzillaClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(BugzillaClientImpl.class);

    /**
     * These are the remote method names sent through the xmlrpc client.
     */
    private static final String BZ_USER_LOGIN         = "User.login";
    private static final String BZ_USER_GET           = "User.get";

    private static final String BZ_BUG_GET            = "Bug.get";
    private static final String BZ_BUG_CREATE         = "Bug.create";
    private static final String BZ_BUG_UPDATE         = "Bug.update";
    private static final String BZ_BUG_ADD_COMMENT    = "Bug.add_comment";

    private static final String BZ_FLAG_UPDATE        = "Flag.update";

    private static final String BZ_PRODUCT_GET        = "Product.get";
    private static final String BZ_PRODUCT_GET_ACCES  = "Product.get_accessible_products";

    private static final String BZ_COMPONENT_CREATE   = "Component.create";
    private static final String BZ_COMPONENT_UPDATE   = "Component.update";
    private static final String BZ_MILESTONE_CREATE   = "Milestone.create";
    private static final String BZ_MILESTONE_UPDATE   = "Milestone.update";
    private static final String BZ_RELEASE_CREATE     = "Release.create";
    private static final String BZ_RELEASE_UPDATE     = "Release.update";
    private static final String BZ_VERSION_CREATE     = "Version.create";
    private static final String BZ_VERSION_UPDATE     = "Version.update";

    private String userName;
    private String password;

    private XmlRpcClient client;

    public BugzillaClientImpl(String url, String user, String passwd) {

        LOGGER.info("Starting Bugzilla client for server url: {}",url);

        // One client is built here and reused by every call of this instance.
        client = XmlRpcClientBuilder.xmlrpcclient().url(url);

        // The credentials are kept so that login can be repeated before each operation.
        this.userName = user;
        this.password = passwd;
    }

    /**
     * Performs a login operation.
     * @throws Exception describes the problem that occurred
     */
    private void login() throws Exception {
        LOGGER.debug("Login into Bugzilla");
        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("login", userName);
        params.put("password", password);

        Map<String, Object> result = client
            .method(BZ_USER_LOGIN).parameter(params).execute();

        // only the user id is logged, the result may carry a login token
        LOGGER.debug("Login result id: {}", MapUtils.getObject(result, "id"));

        // Only a null or empty reply counts as failure. The check runs after the log line, so the
        // id is logged even when login fails.
        if (result == null || result.isEmpty()) {
            throw new RuntimeException("Failed to login into Bugzilla");
        }
    }

    /**
     * Retrieves the specified bug from Bugzilla.
     *
     * Get information about a bug's fields, such as the "status" or summary.
     * Specify a bug using its ID, or its Alias field, which is a text label you can use to identify
     * a bug in place of its ID.
     * @param id integer value for a bug id or string value for alias field
     * @return the bug object, or null unless exactly one bug was returned
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public Bug getBug(Integer id) throws Exception {
        // A null id throws NullPointerException here. Numeric ids are sent in string form, the
        // same form an alias uses.
        return getBug(id.toString());
    }

    @SuppressWarnings("unchecked")
    public Bug getBug(String id) throws Exception {
        // Every public operation logs in again before its own call. A failed login raises a
        // RuntimeException before any request is sent.
        login();

        Map<String, Object> params = new HashMap<String, Object>(2);
        // A single-element array is used, so at most one bug is asked for.
        params.put("ids", new Object[]{id});
        params.put("extra_fields", new Object[] { "flags", "reporter" });

        Map<String, Object> result = client.method(BZ_BUG_GET)
            .parameter(params).execute();

        Object[] bugs = (Object[]) MapUtils.getObject(result, "bugs");

        // ArrayUtils.getLength gives 0 for a missing "bugs" entry. Both a missing entry and
        // several matches therefore yield null rather than an exception.
        if (ArrayUtils.getLength(bugs) != 1) {
            return null;
        }

        return BugMapper.getInstance().mapBug((Map<String, Object>) bugs[0]);
    }

    /**
     * Retrieves all accessible products from Bugzilla.
     * @return a list containing all products.
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public List<Product> getProducts() throws Exception {
        login();

        Map<String,Object> result = client.method(BZ_PRODUCT_GET_ACCES).execute();

        // The accessible ids are passed on unchanged to Product.get, so only products this user
        // can see are fetched.
        Object[] ids = (Object[]) MapUtils.getObject(result, "ids");

        Map<String, Object> params = new HashMap<String, Object>(2);
        params.put("ids", ids);
        // The flag is sent as the string "true", not as a boolean.
        params.put("names_only", "true");

        result = client.method(BZ_PRODUCT_GET).parameter(params).execute();

        // Null is returned, rather than an empty list, when the reply or its "products" entry is
        // missing.
        if (MapUtils.isEmpty(result) || result.get("products") == null) {
            return null;
        } else {
            List<Product> products = new ArrayList<Product>();
            for (Object prod : (Object[]) result.get("products")) {
                products.add(BugMapper.getInstance().mapProduct((Map<String, Object>) prod));
            }
            return products;
        }
    }

    @SuppressWarnings("unchecked")
    public Integer create(Component component) throws Exception {
        return create(BZ_COMPONENT_CREATE, component);
    }

    @SuppressWarnings("unchecked")
    public Integer create(Milestone milestone) throws Exception {
        return create(BZ_MILESTONE_CREATE, milestone);
    }

    @SuppressWarnings("unchecked")
    public Integer create(Release release) throws Exception {
        return create(BZ_RELEASE_CREATE, release);
    }

    @SuppressWarnings("unchecked")
    public Integer create(Version version) throws Exception {
        return create(BZ_VERSION_CREATE, version);
    }

    /**
     * Creates a Component, Milestone, Release or Version.
     *
     * @return id of the new object
     */
    @SuppressWarnings("unchecked")
    private Integer create(String method, Object object) throws Exception {
        login();

        Map<String, Object> params = BugMapper.getInstance().mapMap(object);

        LOGGER.info("{}({})", method, params);

        Map<String, Object> result = client.method(method)
            .parameter(params).execute();

        // The reply's "id" is cast directly. A null reply throws NullPointerException, and a
        // non-Integer id throws ClassCastException.
        return (Integer) result.get("id");
    }

    /**
     * Updates the Component, Milestone, Release or Version with the given id.
     */
    private void update(String method, Integer id, Object object) throws Exception {
        login();

        Map<String, Object> params = BugMapper.getInstance().mapMap(object);
        // This is put after mapping, so the given id overrides any "ids" entry produced from the
        // object.
        params.put("ids", new Integer[] { id });

        LOGGER.info("{}({})", method, params);
        client.method(method).parameter(params).execute();
    }

    /**
     * Starts a request that files or changes a bug with its comments and flags, sent on this
     * client once logged in.
     *
     * @return a new request
     * @throws Exception describes the problem that occurred
     */
    public BugRequest bugRequest() throws Exception {
        // The login happens here, before the shared client is handed to the request. Calls the
        // request makes later rely on this login.
        login();
        return new BugRequest(client);
    }

    /**
     * Files a bug in Bugzilla.
     *
     * @param bug the bug pojo
     * @return id of new bug
     * @throws Exception describes the problem that occurred
     */
    public Integer create(Bug bug) throws Exception {

        login();

        Map<String, Object> params = BugMapper.getInstance().mapMap(bug);

        LOGGER.info("create(Bug {})", params);

        Map<String, Object> result = client.method(BZ_BUG_CREATE)
            .parameter(params).execute();

        // The same cast rule applies here as for the other create calls.
        return (Integer) result.get("id");
    }

    public void update(Component component) throws Exception {
        update(BZ_COMPONENT_UPDATE, component.getId(), component);
    }

    public void update(Milestone milestone) throws Exception {
        update(BZ_MILESTONE_UPDATE, milestone.getId(), milestone);
    }

    public void update(Release release) throws Exception {
        update(BZ_RELEASE_UPDATE, release.getId(), release);
    }

    public void update(Version version) throws Exception {
        update(BZ_VERSION_UPDATE, version.getId(), version);
    }

    /**
     * Updates a field bug in Bugzilla.
     *
     * @param bug the bug pojo
     * @throws Exception describes the problem that occurred
     */
    public void update(Bug bug) throws Exception {

        login();

        /* map standard fields */
        Map<String, Object> params = BugMapper.getInstance().mapMap(bug);
        // This is put after mapping, so it overrides any "ids" entry produced from the bug.
        params.put("ids", new Integer[] { bug.getId() });

        /* reverse update pattern with list fields */
        for (ListFieldKey key : ListFieldKey.values()) {
            String bugzillaKey = key.toString().toLowerCase();
            Object value = params.get(bugzillaKey);
            if (value != null) {
                Map<String, Object> update = new TreeMap<String, Object>();
                update.put(ListFieldOperation.SET.toString().toLowerCase(), value);
                params.put(bugzillaKey, update);
            }
        }

        LOGGER.info("update(Bug {})", params);
        client.method(BZ_BUG_UPDATE)
            .parameter(params).execute();
    }

    /**
     * Add a comment to a bug.
     *
     * @param id bug id
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void addComment(Integer id, Comment comment) throws Exception {
        addComment(id.toString(), comment);
    }

    /**
     * Add a comment to a bug.
     *
     * @param id bug id
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void addComment(String id, Comment comment) throws Exception {
        login();

        Map<String, Object> params = new TreeMap<String,Object>();
        params.put("id", id);
        params.put("comment", comment.getText());
        // This is sent as a boolean, as the Comment object reports it.
        params.put("is_private", comment.isPrivate());

        LOGGER.info("addComment({})", params);

        client.method(BZ_BUG_ADD_COMMENT)
            .parameter(params).execute();
    }

    /**
     * Sets a specified flag.
     *
     * @param id bug id
     * @param flag flag to set
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void setFlag(Integer id, Flag flag) throws Exception {
        setFlag(id.toString(), flag);
    }

    /**
     * Sets a specified flag.
     *
     * @param id bug id
     * @param flag flag to set
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void setFlag(String id, Flag flag) throws Exception {

        login();

        Map<String, Object> update = new TreeMap<String,Object>();
        update.put("name", flag.getName());
        update.put("status", flag.getStatus());

        Map<String, Object> params = new TreeMap<String,Object>();
        params.put("ids", new Object[]{id});
        // One name/status update is sent in a one-element list, applied to the given bug only.
        params.put("updates", Arrays.asList(update));

        LOGGER.info("setFlag({})", params);

        client.method(BZ_FLAG_UPDATE)
            .parameter(params).execute();
    }

    /**
     * Updates a specified list field
     *
     * @param id bug id
     * @param key list field key
     * @param oper list operation
     * @param items items to add/remove from list field.
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void updateListField(Integer id, ListFieldKey key, ListFieldOperation oper,
            Collection<?> items) throws Exception {
        updateListField(id.toString(), key, oper, items);
    }

    /**
     * Updates a specified list field
     *
     * @param id bug id
     * @param key list field key
     * @param oper list operation
     * @param items items to add/remove from list field
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void updateListField(String id, ListFieldKey key, ListFieldOperation oper,
            Collection<?> items) throws Exception {
        updateListFields(id, new ListFieldChangeSet(key, oper, items));
    }

    /**
     * Updates one or more list fields
     *
     * @param id bug id
     * @param changes list field change set
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void updateListFields(Integer id, ListFieldChangeSet... changes)
            throws Exception {
        updateListFields(id.toString(), changes);
    }

    /**
     * Updates one or more list fields
     *
     * @param id bug id
     * @param changes list field change set
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public void updateListFields(String id, ListFieldChangeSet... changes)
            throws Exception {

        login();

        Map<String, Object> params = new TreeMap<String,Object>();
        params.put("ids", new Object[]{id});

        // Change sets are keyed by their lowercase field name, so a later set for the same key
        // overwrites an earlier one. With no change sets, only the ids are sent.
        for (ListFieldChangeSet change : changes) {
            Map<String, Object> update = new TreeMap<String,Object>();
            update.put(change.oper.toString().toLowerCase(), change.values);
            params.put(change.key.toString().toLowerCase(), update);
        }

        LOGGER.info("updateListFields({})", params);

        client.method(BZ_BUG_UPDATE)
            .parameter(params).execute();
    }

    /**
     * Retrieves a specified user.
     *
     * @param name email/username to retrieve
     * @return the user object
     * @throws Exception describes the problem that occurred
     */
    @SuppressWarnings("unchecked")
    public User getUser(String name) throws Exception {
        login();

        Map<String, Object> params = new TreeMap<String,Object>();
        params.put("names", Arrays.asList(name));

        LOGGER.info("getUser({})", params);

        Map<String, Object> result = client
            .method(BZ_USER_GET).parameter(params).execute();

        Object[] users = (Object[]) MapUtils.getObject(result, "users");

        // Null is returned when the user is unknown or the name matches more than one user.
        if (ArrayUtils.getLength(users) != 1) {
            return null;
        }

        return BugMapper.getInstance().mapUser((Map<String, Object>) users[0]);
    }
}
