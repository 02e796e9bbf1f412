/*
 * Holds one shared Dozer mapper that converts in either direction between a Ticket and a
 * string-keyed map whose keys are capitalised field names.
 */
package com.redhat.engineering.rt;

import java.util.Map;

import org.dozer.DozerBeanMapper;
import org.dozer.loader.api.BeanMappingBuilder;
import org.dozer.loader.api.FieldsMappingOptions;
import org.dozer.loader.api.TypeMappingOptions;

public final class RTMapper {

  /**
   * Built eagerly when the class loads; getInstance always returns this one object.
   */
  private static RTMapper INSTANCE = new RTMapper();

  private DozerBeanMapper mapper;

  private RTMapper() {
    BeanMappingBuilder builder = new BeanMappingBuilder() {

      @Override
      protected void configure() {
        // Using field this with mapKey binds each map entry to a Ticket property by its key. Null
        // values are not copied, and date conversions use the given pattern. Id and the three
        // priority keys are held as strings on the map side and converted to Integer on the
        // ticket, so "5" becomes 5. Requestors only feeds the ticket, while Requestor maps both
        // ways, so a ticket turned into a map carries its requestors under Requestor.
        mapping(Map.class, Ticket.class, TypeMappingOptions.dateFormat("EEE MMM dd HH:mm:ss yyyy"), TypeMappingOptions.mapNull(false))
          .fields(field("this").mapKey("id"), "id", FieldsMappingOptions.hintA(String.class), FieldsMappingOptions.hintB(Integer.class))
          .fields(field("this").mapKey("Queue"), "queue")
          .fields(field("this").mapKey("Owner"), "owner")
          .fields(field("this").mapKey("Creator"), "creator")
          .fields(field("this").mapKey("Subject"), "subject")

          .fields(field("this").mapKey("Status"), "status")

          .fields(field("this").mapKey("Priority"), "priority", FieldsMappingOptions.hintA(String.class), FieldsMappingOptions.hintB(Integer.class))
          .fields(field("this").mapKey("InitialPriority"), "initialPriority", FieldsMappingOptions.hintA(String.class), FieldsMappingOptions.hintB(Integer.class))
          .fields(field("this").mapKey("FinalPriority"), "finalPriority", FieldsMappingOptions.hintA(String.class), FieldsMappingOptions.hintB(Integer.class))

          .fields(field("this").mapKey("Requestors"), "requestors", FieldsMappingOptions.oneWay())
          .fields(field("this").mapKey("Requestor"), "requestors")
          .fields(field("this").mapKey("Cc"), "cc")
          .fields(field("this").mapKey("AdminCc"), "adminCc")

          .fields(field("this").mapKey("Created"), "created")
          .fields(field("this").mapKey("Starts"), "starts")
          .fields(field("this").mapKey("Started"), "started")
          .fields(field("this").mapKey("Due"), "due")
          .fields(field("this").mapKey("Resolved"), "resolved")
          .fields(field("this").mapKey("Told"), "told")
          .fields(field("this").mapKey("LastUpdated"), "lastUpdated")
          .fields(field("this").mapKey("TimeEstimated"), "timeEstimated")
          .fields(field("this").mapKey("TimeWorked"), "timeWorked")
          .fields(field("this").mapKey("TimeLeft"), "timeLeft");
      }
    };

    mapper = new DozerBeanMapper();
    mapper.addMapping(builder);
  }

  /**
   * A null ticket or map yields null instead of being passed to Dozer.
   */
  public Map<String, Object> map(Ticket context) {
    if (context == null)
      return null;

    return mapper.map(context, Map.class);
  }

  public Ticket map(Map<String, Object> context) {
    if (context == null)
      return null;

    return mapper.map(context, Ticket.class);
  }

  public static RTMapper getInstance() {
    return INSTANCE;
  }

}
