/*
 * Converts between plain maps, as returned by a bug-tracking web service, and Bug, User, Product,
 * Flag and Group beans using one Dozer mapper built once in a singleton. The configured mappings
 * are all one-way. Map-to-Bug and Bug-to-Map are declared separately but share a table of
 * key/field pairs registered in both directions. A custom field mapper takes over the "component"
 * and "version" keys to switch between a single string and a list. mapMap turns a bean back into a
 * map and drops the "_junk" placeholder key.
 */
package com.redhat.engineering.bugzilla;

import static org.dozer.loader.api.FieldsMappingOptions.hintB;
import static org.dozer.loader.api.FieldsMappingOptions.useMapId;
import static org.dozer.loader.api.TypeMappingOptions.mapId;
import static org.dozer.loader.api.TypeMappingOptions.oneWay;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.dozer.CustomFieldMapper;
import org.dozer.DozerBeanMapper;
import org.dozer.classmap.ClassMap;
import org.dozer.fieldmap.FieldMap;
import org.dozer.loader.api.BeanMappingBuilder;
import org.dozer.loader.api.FieldDefinition;
import org.dozer.loader.api.TypeMappingBuilder;

public final class BugMapper {

    private DozerBeanMapper mapper;

    private BugMapper() {

        BeanMappingBuilder builder = new BeanMappingBuilder() {
            @Override
            protected void configure() {

                // Entries come in pairs, with the map-key side at even indexes and the bean field
                // right after it. Adding only one half shifts every later pair or overruns the
                // array in the loop below.
                FieldDefinition[] commonBugFields =
                {
                    field("this").mapKey("cf_devel_whiteboard"), field("develWhiteboard"),
                    field("this").mapKey("cf_internal_whiteboard"), field("internalWhiteboard"),
                    field("this").mapKey("op_sys"), field("operatingSystem"),
                    field("this").mapKey("assigned_to"), field("assignedTo"),
                    field("this").mapKey("target_milestone"), field("targetMilestone"),
                    field("this").mapKey("component"), field("components"),
                    field("this").mapKey("version"), field("versions"),
                    field("this").mapKey("product"), field("product.name"),
                    field("this").mapKey("depends_on"), field("dependsOn"),
                    field("this").mapKey("qa_contact"), field("QAContact")
                };

                // Map-to-Bug reads "flag_types" and "internals" through the mapIds "flags" and
                // "groups", which are defined further down.
                TypeMappingBuilder mapToBugBuilder = mapping(Map.class, Bug.class, oneWay())
                        .fields(field("this").mapKey("flag_types"), "flags",
                                useMapId("flags"))
                        .fields(field("this").mapKey("internals"), "groups",
                                useMapId("groups"))
                        .fields(field("this").mapKey("alias"), field("aliases"))
                        .fields(field("this").mapKey("target_release"), field("targetRelease"));

                // On the way out, "product" is routed to the "_junk" key, which mapMap removes. As
                // a result, only the product name from the shared pair ends up under "product".
                TypeMappingBuilder bugToMapBuilder = mapping(Bug.class, Map.class, oneWay())
                        .fields("cc", field("this").mapKey("cc"),
                                hintB(List.class))
                        .fields("keywords", field("this").mapKey("keywords"),
                                hintB(List.class))
                        .fields(field("aliases"), field("this").mapKey("alias"),
                                hintB(List.class))
                        .fields(field("targetRelease"), field("this").mapKey("target_release"),
                                hintB(List.class))
                        .fields("product", field("this").mapKey("_junk"));

                // Each pair is added as map-to-bean for reading and reversed as bean-to-map for
                // writing.
                for (int i = 0; i < commonBugFields.length; i += 2) {
                    mapToBugBuilder.fields(commonBugFields[i], commonBugFields[i + 1]);
                    bugToMapBuilder.fields(commonBugFields[i + 1], commonBugFields[i]);
                }

                // For each flag type, the first element of its "flags" list supplies the flag
                // through mapId "flag". Status is excluded here so it is taken only from that
                // inner map.
                mapping(Map.class, Flag.class, oneWay(), mapId("flags"))
                        .fields(field("this[0]").mapKey("flags"), "this",
                                useMapId("flag"))
                        .exclude("status");
                mapping(Map.class, Flag.class, oneWay(), mapId("flag"))
                        .fields(field("this").mapKey("status"), "status");

                // The "groups_in" list becomes a list of Group beans, each mapped by the "group"
                // mapId.
                mapping(Map.class, List.class, oneWay(), mapId("groups"))
                        .fields(field("this").mapKey("groups_in"), "this", useMapId("group"), hintB(Group.class));
                mapping(Map.class, Group.class, oneWay(), mapId("group"))
                        .fields(field("this").mapKey("isactive"), "active");

                mapping(Map.class, Product.class, oneWay())
                        .fields(field("this").mapKey("is_active"), "active")
                        .fields(field("this").mapKey("default_milestone"), "defaultMilestone")
                        .fields(field("this").mapKey("default_release"), "defaultRelease");

                mapping(Map.class, User.class, oneWay())
                        .fields(field("this").mapKey("real_name"), "realName")
                        .fields(field("this").mapKey("login_name"), "loginName")
                        .fields(field("this").mapKey("can_login"), "canLogin")
                        .fields(field("this").mapKey("email_enabled"), "emailEnabled")
                        .fields(field("this").mapKey("login_denied_text"), "loginDeniedText");

            }
        };
        mapper = new DozerBeanMapper();
        mapper.addMapping(builder);
        // Returning true tells Dozer the field has been handled, while false leaves it to the
        // normal mapping. Only "component" and "version" between a map and a Bug are intercepted.
        mapper.setCustomFieldMapper(new CustomFieldMapper() {
            @Override
            public boolean mapField(Object source, Object destination, Object sourceFieldValue, ClassMap classMap, FieldMap fieldMapping) {
                Map<String, Object> map = null;
                Bug bug = null;

                if (source instanceof Map) {
                    map = (Map<String, Object>) source;
                } else if (destination instanceof Map) {
                    map = (Map<String, Object>) destination;
                }

                if (source instanceof Bug) {
                    bug = (Bug) source;
                } else if (destination instanceof Bug) {
                    bug = (Bug) destination;
                }

                if (map != null && bug != null) {

                    // The key is read from whichever side of the field mapping is the map.
                    String mapKey = map == source ? fieldMapping.getSrcFieldKey() : fieldMapping.getDestFieldKey();
                    if (mapKey != null && (mapKey.equals("component") || mapKey.equals("version"))) {
                        // Reading into a Bug, a plain string is wrapped in a one-element list, so
                        // "kernel" becomes ["kernel"]. A non-string value falls back to default
                        // mapping.
                        if (bug == destination) {
                            if (!(sourceFieldValue instanceof String)) {
                                return false;
                            }
                            List<String> value = Arrays.asList((String) sourceFieldValue);
                            if (mapKey.equals("component")) {
                                bug.setComponents(value);
                            } else if (mapKey.equals("version")) {
                                bug.setVersions(value);
                            }
                            return true;
                        }

                        // Writing to a map, a one-element list is unwrapped, so ["kernel"] becomes
                        // "kernel", while ["a","b"] stays a list. A null list writes nothing yet
                        // still counts as handled.
                        List<String> value = mapKey.equals("component") ? bug.getComponents() : bug.getVersions();
                        // only swap components name if there is one component
                        if (value != null) {
                            if (value.size() == 1) {
                                map.put(mapKey, value.get(0));
                            } else {
                                map.put(mapKey, value);
                            }
                        }

                        return true;
                    }
                }
                return false;
            }
        });
    }

    public Bug mapBug(Map<String, Object> context) {
        return map(context, Bug.class);
    }

    public User mapUser(Map<String, Object> context) {
        return map(context, User.class);
    }

    public Product mapProduct(Map<String, Object> context) {
        return map(context, Product.class);
    }

    /**
     * Any bean can be passed here. The "_junk" key produced by the Bug-to-Map mapping is removed
     * before returning.
     */
    public Map<String, Object> mapMap(Object source) {
        Map<String, Object> map = mapper.map(source, Map.class);
        map.remove("_junk");
        return map;
    }

    /**
     * A null map gives null directly instead of being handed to Dozer.
     */
    private <T> T map(Map<String, Object> context, Class<T> type) {
        if (context == null) {
            return null;
        }
        return mapper.map(context, type);
    }

    /**
     * Created when the class loads, so the mapping configuration is built once and shared by all
     * callers.
     */
    private static BugMapper INSTANCE = new BugMapper();

    public static BugMapper getInstance() {
        return INSTANCE;
    }
}
