/*
 * Stand-in for the OrgChart directory's XML-RPC service (an internal service that cannot be had here).
 * It loads people and groups from a data file, one per line, fields separated by tabs:
 *   user   name=ann   realname=Ann Lee   mail=ann@example.com,al@example.com   uid_number=1001 ...
 *   group  name=eng/backend   id=2   parent=eng   owner=bob   group_mail=be@example.com   members=ann,bob
 * and answers the methods that OrgChartClientImpl calls, working ancestors and descendants out of
 * the parent links. An unknown name answers an empty struct.
 */
package com.redhat.engineering.stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrgChartStub extends XmlRpcStub {

    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<>();

    public OrgChartStub(int port, Path data) throws Exception {
        super(port);
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.split("\t");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < fields.length; i++) {
                String[] pair = fields[i].split("=", 2);
                record.put(pair[0], pair[1]);
            }
            if (fields[0].equals("user")) {
                users.put(record.get("name"), record);
            } else if (fields[0].equals("group")) {
                groups.put(record.get("name"), record);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object call(String method, Object[] params, String query) throws Exception {
        Map<String, Object> in = params.length > 0 ? (Map<String, Object>) params[0] : Map.of();
        Object name = in.get("name");
        List<Object> result = new ArrayList<>();
        switch (method) {
        case "OrgChart.getUser":
            return users.containsKey(name) ? user(users.get(name), true) : Map.of();
        case "OrgChart.getGroup":
            return groups.containsKey(name) ? group(groups.get(name), true) : Map.of();
        case "OrgChart.getGroupAncestors":
            for (String parent = parent(name); parent != null; parent = parent(parent)) {
                result.add(parent);
                if (!Boolean.TRUE.equals(in.get("recursive"))) {
                    break;
                }
            }
            return result;
        case "OrgChart.getGroupDescendants":
            descendants(name, Boolean.TRUE.equals(in.get("recursive")), result);
            return result;
        case "OrgChart.getTopLevelGroups":
            groups.values().stream().filter(g -> g.get("parent") == null).forEach(g -> result.add(g.get("name")));
            return result;
        case "OrgChart.getOrgChart":
            if ("All".equals(in.get("category"))) {
                groups.values().forEach(g -> result.add(group(g, true)));
            } else if ("All Users".equals(in.get("category"))) {
                users.values().forEach(u -> result.add(user(u, true)));
            }
            return Map.of("orgchart", result);
        default:
            throw new Exception("No such method: " + method);
        }
    }

    private String parent(Object group) {
        return groups.containsKey(group) ? groups.get(group).get("parent") : null;
    }

    private void descendants(Object group, boolean recursive, List<Object> result) {
        for (Map<String, String> child : groups.values()) {
            if (group.equals(child.get("parent"))) {
                result.add(child.get("name"));
                if (recursive) {
                    descendants(child.get("name"), true, result);
                }
            }
        }
    }

    /** A person: "mail" as an array, "uid_number" and "term_date" as ints, "group" the group it is a member of. */
    private Map<String, Object> user(Map<String, String> record, boolean withGroup) {
        Map<String, Object> user = new LinkedHashMap<>(record);
        user.put("mail", record.getOrDefault("mail", "").split(","));
        user.computeIfPresent("uid_number", (k, v) -> Integer.valueOf((String) v));
        user.computeIfPresent("term_date", (k, v) -> Integer.valueOf((String) v));
        for (Map<String, String> group : groups.values()) {
            if (withGroup && List.of(group.getOrDefault("members", "").split(",")).contains(record.get("name"))) {
                user.put("group", group(group, false));
            }
        }
        return user;
    }

    /** A group with, when deep, its members under "users" and its subgroups under "groups". */
    private Map<String, Object> group(Map<String, String> record, boolean deep) {
        Map<String, Object> group = new LinkedHashMap<>(record);
        group.remove("members");
        if (deep) {
            List<Object> members = new ArrayList<>();
            for (String member : record.getOrDefault("members", "").split(",")) {
                if (users.containsKey(member)) {
                    members.add(user(users.get(member), false));
                }
            }
            group.put("users", members);
            List<Object> subGroups = new ArrayList<>();
            groups.values().stream().filter(g -> record.get("name").equals(g.get("parent")))
                    .forEach(g -> subGroups.add(group(g, true)));
            group.put("groups", subGroups);
        }
        return group;
    }
}
