/*
 * Stand-in for Bugzilla's XML-RPC service (Bugzilla itself cannot be had here). It holds users,
 * products, bugs and components, milestones, versions and releases in memory and answers the
 * methods that BugzillaClientImpl and BugRequest call, in the shapes that BugMapper reads.
 */
package com.redhat.engineering.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BugzillaStub extends XmlRpcStub {

    private static final List<String> LIST_FIELDS =
            Arrays.asList("cc", "keywords", "alias", "blocks", "depends_on", "see_also", "groups", "target_release");

    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> bugs = new LinkedHashMap<>();
    private final Map<String, Map<Integer, Map<String, Object>>> objects = new LinkedHashMap<>();
    private String loggedIn;
    private int lastId;

    public BugzillaStub(int port) throws Exception {
        super(port);
        for (String type : Arrays.asList("Component", "Milestone", "Version", "Release")) {
            objects.put(type, new LinkedHashMap<>());
        }
    }

    public void addUser(String login, String password, String realName) {
        passwords.put(login, password);
        users.put(login, new LinkedHashMap<>(Map.of("id", ++lastId, "name", login, "email", login,
                "real_name", realName, "can_login", true, "email_enabled", true, "login_denied_text", "")));
    }

    public void addProduct(String name, String description) {
        products.add(new LinkedHashMap<>(Map.of("id", ++lastId, "name", name, "description", description,
                "is_active", true, "default_milestone", "---")));
    }

    /** @return the stored bug, with its "comments" and "flags" */
    public Map<String, Object> bug(int id) {
        return bugs.get(id);
    }

    /** @return a stored Component, Milestone, Version or Release */
    public Map<String, Object> object(String type, int id) {
        return objects.get(type).get(id);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object call(String method, Object[] params, String query) throws Exception {
        Map<String, Object> in = params.length > 0 ? (Map<String, Object>) params[0] : Map.of();
        String[] name = method.split("\\.");
        switch (method) {
        case "User.login":
            String login = (String) in.get("login");
            if (!passwords.containsKey(login) || !passwords.get(login).equals(in.get("password"))) {
                throw new Exception("The username or password you entered is not valid.");
            }
            // One login is kept for the whole stub, and no later call checks the token it returns.
            // Real Bugzilla ties each call to its own login, token or credentials.
            loggedIn = login;
            return Map.of("id", users.get(login).get("id"), "token", lastId + "-" + login);
        case "User.get":
            List<Object> found = new ArrayList<>();
            for (Object n : (Object[]) in.get("names")) {
                if (users.containsKey(n)) {
                    found.add(users.get(n));
                }
            }
            return Map.of("users", found);
        case "Product.get_accessible_products":
            if (loggedIn == null) {
                throw new Exception("You must log in before using this part of Bugzilla.");
            }
            return Map.of("ids", products.stream().map(p -> p.get("id")).toArray());
        case "Product.get":
            List<Object> ids = Arrays.asList((Object[]) in.get("ids"));
            return Map.of("products", products.stream().filter(p -> ids.contains(p.get("id"))).toArray());
        case "Bug.create":
            // Only the product is checked here, and no login is needed. Real Bugzilla's Bug.create
            // also requires a login, a component, a summary and a version.
            if (products.stream().noneMatch(p -> p.get("name").equals(in.get("product")))) {
                throw new Exception("There is no product named '" + in.get("product") + "'.");
            }
            Map<String, Object> bug = new LinkedHashMap<>();
            bug.put("id", ++lastId);
            bug.put("reporter", loggedIn);
            bug.put("flags", new LinkedHashMap<String, Object>());
            bug.put("comments", new ArrayList<Object>());
            change(bug, in, false);
            bugs.put(lastId, bug);
            return Map.of("id", lastId);
        case "Bug.get":
            List<Object> result = new ArrayList<>();
            for (Object id : (Object[]) in.get("ids")) {
                Map<String, Object> b = find(id);
                if (b != null) {
                    result.add(render(b));
                }
            }
            return Map.of("bugs", result);
        case "Bug.update":
            Map<String, Object> changes = (Map<String, Object>) in.getOrDefault("updates", in);
            for (Object id : ids(in.get("ids"))) {
                change(get(id), changes, true);
            }
            return Map.of("bugs", ids(in.get("ids")));
        case "Flag.update":
            for (Object id : ids(in.get("ids"))) {
                for (Object update : (Object[]) in.get("updates")) {
                    Map<String, Object> flag = (Map<String, Object>) update;
                    ((Map<String, Object>) get(id).get("flags")).put((String) flag.get("name"), flag.get("status"));
                }
            }
            return Map.of();
        case "Bug.add_comment":
            List<Object> comments = (List<Object>) get(in.get("id")).get("comments");
            comments.add(Map.of("text", in.get("comment"), "is_private", in.get("is_private")));
            // This answers the comment's position within its bug. Real Bugzilla answers the
            // comment's own id, which is unique across all bugs.
            return Map.of("id", comments.size());
        default:
            Map<Integer, Map<String, Object>> store = objects.get(name[0]);
            if (store != null && "create".equals(name[1])) {
                Map<String, Object> object = new LinkedHashMap<>();
                change(object, in, false);
                object.put("id", ++lastId);
                store.put(lastId, object);
                return Map.of("id", lastId);
            } else if (store != null && "update".equals(name[1])) {
                for (Object id : ids(in.get("ids"))) {
                    change(store.get(id), in, false);
                }
                return Map.of();
            }
            throw new Exception("The method '" + method + "' was not found.");
        }
    }

    private static Object[] ids(Object ids) {
        return ids instanceof Object[] ? (Object[]) ids : new Object[] { ids };
    }

    private Map<String, Object> get(Object id) throws Exception {
        Map<String, Object> bug = find(id);
        if (bug == null) {
            throw new Exception("Bug #" + id + " does not exist.");
        }
        return bug;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(Object id) {
        for (Map<String, Object> bug : bugs.values()) {
            if (bug.get("id").toString().equals(id.toString())
                    || ((List<Object>) bug.getOrDefault("alias", List.of())).contains(id)) {
                return bug;
            }
        }
        return null;
    }

    /**
     * Sets plain fields; a list field takes a list (not on update), {"add"/"remove"/"set": …},
     * or "add_…"/"delete_…" keys.
     */
    @SuppressWarnings("unchecked")
    private static void change(Map<String, Object> target, Map<String, Object> changes, boolean update) {
        changes.forEach((key, value) -> {
            if (value == null || key.equals("id") || key.equals("ids")) {
                return;
            }
            String field = key.replaceFirst("^(add|delete)_", "");
            if (!LIST_FIELDS.contains(field)) {
                target.put(key, value);
                return;
            }
            if (update && field.equals(key) && !(value instanceof Map)) {
                throw new IllegalArgumentException("'" + key + "' takes a hash of add, remove or set");
            }
            List<Object> list = (List<Object>) target.computeIfAbsent(field, k -> new ArrayList<Object>());
            Map<String, Object> ops = value instanceof Map ? (Map<String, Object>) value
                    : Map.of(key.startsWith("delete_") ? "remove" : key.startsWith("add_") ? "add" : "set", value);
            ops.forEach((op, values) -> {
                List<Object> items = values instanceof Object[] ? Arrays.asList((Object[]) values) : List.of(values);
                if (op.equals("set")) {
                    list.clear();
                }
                if (op.equals("remove")) {
                    list.removeAll(items);
                } else {
                    items.stream().filter(i -> !list.contains(i)).forEach(list::add);
                }
            });
        });
    }

    /** A bug as Bug.get answers it: flags under "flag_types", groups under "internals". */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> render(Map<String, Object> bug) {
        Map<String, Object> out = new LinkedHashMap<>(bug);
        out.remove("comments");
        List<Object> flagTypes = new ArrayList<>();
        ((Map<String, Object>) out.remove("flags")).forEach((name, status) ->
                flagTypes.add(Map.of("name", name, "flags", new Object[] { Map.of("name", name, "status", status) })));
        out.put("flag_types", flagTypes);
        List<Object> groups = new ArrayList<>();
        for (Object group : (List<Object>) out.getOrDefault("groups", List.of())) {
            groups.add(Map.of("name", group, "isactive", true));
        }
        out.remove("groups");
        out.put("internals", Map.of("groups_in", groups));
        return out;
    }
}
