package com.redhat.engineering.bugzilla;

import java.util.Collection;
import java.util.List;

/**
 * Generic interface for various Bugzilla clients.
 */
public interface BugzillaClient {

    /**
     * Retrieves the specified bug from Bugzilla.
     * @param bugId id of bug to retrieve
     * @return the retrieved bug object
     * @throws Exception is thrown if the client throws an exception
     */
    Bug getBug(Integer bugId) throws Exception;

    /**
     * Retrieves the specified bug from Bugzilla.
     * @param bugId id of bug to retrieve
     * @return the retrieved bug object
     * @throws Exception is thrown if the client throws an exception
     */
    Bug getBug(String bugId) throws Exception;

    /**
     * Retrieves the specified user from Bugzilla.
     * @param name email of user to retrieve
     * @return the retrieved user object
     * @throws Exception is thrown if the client throws an exception
     */
    User getUser(String name) throws Exception;

    /**
     * Adds a comment to the specified bug.
     *
     * @param bugId id of bug to which to add comment
     * @param comment comment object to add
     * @throws Exception is thrown if the client throws an exception
     */
    void addComment(Integer bugId, Comment comment) throws Exception;

    /**
     * Adds a comment to the specified bug.
     * @param bugId id of bug to which to add comment
     * @param comment comment object to add
     * @throws Exception is thrown if the client throws an exception
     */
    void addComment(String bugId, Comment comment) throws Exception;

    /**
     * Sets a specific flag on the specified bug.
     * @param bugId id of bug on which to set flag
     * @param flag flag object to set
     * @throws Exception is thrown if the client throws an exception
     */
    void setFlag(Integer bugId, Flag flag) throws Exception;

    /**
     * Sets a specific flag on the specified bug.
     * @param bugId id of bug on which to set flag
     * @param flag flag object to set
     * @throws Exception is thrown if the client throws an exception
     */
    void setFlag(String bugId, Flag flag) throws Exception;

    /**
     * Updates a field containing a list on the specified bug.
     * @param bugId id of bug on which to update list field
     * @param key list field key
     * @param oper operation to perform on list
     * @param items items to add/remove from list
     * @throws Exception is thrown if the client throws an exception
     */
    void updateListField(Integer bugId, ListFieldKey key, ListFieldOperation oper, Collection<?> items)
            throws Exception;

    /**
     * Updates a field containing a list on the specified bug.
     * @param bugId id of bug on which to update list field
     * @param key list field key
     * @param oper operation to perform on list
     * @param items items to add/remove from list
     * @throws Exception is thrown if the client throws an exception
     */
    void updateListField(String bugId, ListFieldKey key, ListFieldOperation oper,
            Collection<?> items) throws Exception;

    /**
     * Updates multiple list fields on the specified bug.
     * Each array field changes is defined by calling ListFieldChangeSet.
     * @param bugId id of bug on which to update list fields
     * @param changes array of list field change sets.
     * @throws Exception is thrown if the client throws an exception
     */
    void updateListFields(Integer bugId, ListFieldChangeSet... changes)
            throws Exception;

    /**
     * Updates multiple list fields on the specified bug.
     * Each array field changes is defined by calling ListFieldChangeSet.
     * @param bugId id of bug on which to update list fields
     * @param changes array of list field change sets.
     * @throws Exception is thrown if the client throws an exception
     */
    void updateListFields(String bugId, ListFieldChangeSet... changes)
            throws Exception;

    /**
     * Retrieves a list of all products available
     * @return a list of all products
     * @throws Exception is thrown if the client throws an exception
     */
    List<Product> getProducts() throws Exception;

    /**
     * Create a new Milestone in Bugzilla
     * @param milestone Milestone object to create
     * @return Id of newly created Milestone
     * @throws Exception is thrown if the client throws an exception
     */
    Integer create(Milestone milestone) throws Exception;

    /**
     * Update an existing Milestone in Bugzilla
     * @param milestone Milestone object to update
     * @throws Exception is thrown if the client throws an exception
     */
    void update(Milestone milestone) throws Exception;

    /**
     * Create a new Version in Bugzilla
     * @param version Version object to create
     * @return Id of newly created Version
     * @throws Exception is thrown if the client throws an exception
     */
    Integer create(Version version) throws Exception;

    /**
     * Update an existing Version in Bugzilla
     * @param version Version object to update
     * @throws Exception is thrown if the client throws an exception
     */
    void update(Version version) throws Exception;

    /**
     * Create a new Release in Bugzilla
     * @param release Release object to create
     * @return Id of newly created Release
     * @throws Exception is thrown if the client throws an exception
     */
    Integer create(Release release) throws Exception;

    /**
     * Update an existing Release in Bugzilla
     * @param release Release object to update
     * @throws Exception is thrown if the client throws an exception
     */
    void update(Release release) throws Exception;

    /**
     * Create a new Component in Bugzilla
     * @param component Component object to create
     * @return Id of newly created Component
     * @throws Exception is thrown if the client throws an exception
     */
    Integer create(Component component) throws Exception;

    /**
     * Update an existing Component in Bugzilla
     * @param component Component object to update
     * @throws Exception is thrown if the client throws an exception
     */
    void update(Component component) throws Exception;

    /**
     * Creates a new Bug in Bugzilla
     * @param bug Bug object to create
     * @return Id of newly created bug
     * @throws Exception is thrown if the client throws an exception
     */
    Integer create(Bug bug) throws Exception;

    /**
     * Updates an existing Bug in Bugzilla
     * @param bug Bug object to update
     * @throws Exception is thrown if the client throws an exception
     */
    void update(Bug bug) throws Exception;

    /**
     * Supported list field operations.
     */
    public enum ListFieldOperation { ADD, REMOVE, SET };

    /**
     * Supported list field keys.
     */
    public enum ListFieldKey { BLOCKS, DEPENDS_ON, CC, KEYWORDS, SEE_ALSO, ALIAS };

    /**
     * Describes a change set (operation + values) on a specified
     * list field key, ie blocks, depends_on, etc.
     */
    public class ListFieldChangeSet {
        protected ListFieldKey key;
        protected ListFieldOperation oper;
        protected Collection<?> values;

        public ListFieldChangeSet(ListFieldKey key, ListFieldOperation oper,
                Collection<?> values) {
            this.key = key;
            this.oper = oper;
            this.values = values;
        }

        public ListFieldChangeSet(ListFieldKey key, ListFieldOperation oper) {
            this.key = key;
            this.oper = oper;
            this.values = null;
        }

        public ListFieldKey getKey() {
            return key;
        }

        public void setKey(ListFieldKey key) {
            this.key = key;
        }

        public ListFieldOperation getOperation() {
            return oper;
        }

        public void setOperation(ListFieldOperation oper) {
            this.oper = oper;
        }

        public Collection<?> getValues() {
            return values;
        }

        public void setValues(Collection<?> values) {
            this.values = values;
        }
    }

    public class ErrorCode {
        public static final int BAD_LOGIN_NAME_OR_GROUP_ID          = 51;

        public static final int INVALID_BUG_ALIAS                   = 100;
        public static final int INVALID_BUG_ID                      = 101;
    }
}
