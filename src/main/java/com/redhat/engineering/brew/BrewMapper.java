/*
 * Converts maps of keyed values into TaskInfo, ImageInfo, Target and Package objects through one
 * shared Dozer mapper, which the private constructor configures once. Dozer matches map keys to
 * bean properties on its own, and the builder adds explicit one-way key renames for ImageInfo. It
 * also adds two named Package mappings, selected by map id, so the same Package class can be
 * filled from two differently keyed maps.
 */
package com.redhat.engineering.brew;

import static org.dozer.loader.api.TypeMappingOptions.mapId;
import static org.dozer.loader.api.TypeMappingOptions.oneWay;

import java.util.Map;

import org.dozer.DozerBeanMapper;
import org.dozer.loader.api.BeanMappingBuilder;

public class BrewMapper {

    private DozerBeanMapper mapper;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares one mapper.
     */
    private static BrewMapper INSTANCE = new BrewMapper();

    private BrewMapper() {

        BeanMappingBuilder builder = new BeanMappingBuilder() {
            @Override
            protected void configure() {

                // oneWay configures only the map-to-bean direction; field("this").mapKey reads an
                // entry of the source map itself, so key "filename" fills the fileName property.
                mapping(Map.class, ImageInfo.class, oneWay())
                        .fields(field("this").mapKey("mediatype"), "mediaType")
                        .fields(field("this").mapKey("filename"), "fileName");

                // The list form uses prefixed keys such as package_id and package_name, while the
                // single form below maps plain id and name onto the same properties.
                mapping(Map.class, Package.class, oneWay(), mapId("package.list"))
                        .fields(field("this").mapKey("owner_id"), "ownerId")
                        .fields(field("this").mapKey("owner_name"), "ownerName")
                        .fields(field("this").mapKey("package_id"), "id")
                        .fields(field("this").mapKey("package_name"), "name")
                        .fields(field("this").mapKey("tag_id"), "tagId")
                        .fields(field("this").mapKey("tag_name"), "tagName");

                mapping(Map.class, Package.class, oneWay(), mapId("package.single"))
                        .fields(field("this").mapKey("id"), "id")
                        .fields(field("this").mapKey("name"), "name");
            }
        };
        mapper = new DozerBeanMapper();
        mapper.addMapping(builder);
    }

    public static BrewMapper getInstance() {
        return INSTANCE;
    }

    public TaskInfo mapTaskInfo(Map<String, Object> context) {
        return map(context, TaskInfo.class);
    }

    public ImageInfo mapImageInfo(Map<String, Object> context) {
        return map(context, ImageInfo.class);
    }

    public Target mapTarget(Map<String, Object> context) {
        return map(context, Target.class);
    }

    public Package mapPackageList(Map<String, Object> context) {
        return map(context, Package.class, "package.list");
    }

    public Package mapPackage(Map<String, Object> context) {
        return map(context, Package.class, "package.single");
    }

    private <T> T map(Map<String, Object> context, Class<T> type) {
        return map(context, type, null);
    }

    /**
     * A null map yields null instead of reaching Dozer; a null mapId, as passed by the
     * two-argument overload, selects Dozer's default mapping for the type.
     */
    private <T> T map(Map<String, Object> context, Class<T> type, String mapId) {
        if (context == null) {
            return null;
        }
        return mapper.map(context, type, mapId);
    }
}
