/*
 * Stand-in for the host platform: an entity's metadata, read from the stand-in database. The
 * entity's table holds its header fields; a table named entity__entry holds the entry "entry"
 * (its rows point to the header through "parent"); a foreign key makes a field a reference.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MainEntityType {

    private final String table;
    /** lower-case property name to column name */
    final Map<String, String> columns = new LinkedHashMap<>();
    /** lower-case property name to the entity it refers to */
    final Map<String, String> references = new LinkedHashMap<>();
    final Map<String, MainEntityType> entries = new LinkedHashMap<>();

    MainEntityType(String table) {
        this.table = table;
    }

    /** Header fields, entry names and entry fields as "entry.field". */
    public List<String> getProperties() {
        List<String> properties = new ArrayList<>(columns.keySet());
        entries.forEach((name, entry) -> {
            properties.add(name);
            entry.columns.keySet().forEach(field -> properties.add(name + "." + field));
        });
        return properties;
    }

    public String getTable() {
        return table;
    }

    public String getColumn(String property) {
        return columns.get(property.toLowerCase());
    }

    public String getReference(String property) {
        return references.get(property.toLowerCase());
    }

    public MainEntityType getEntry(String name) {
        return entries.get(name.toLowerCase());
    }
}
