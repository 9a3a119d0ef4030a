/*
 * Maps the type names used in column configuration to enum constants, and maps them back through
 * getValue.
 */
package com.gk.essh.extend.impl.batch;

public enum ColumnType {

    INT("int"),
    VARCHAR("string"),
    LONG("long"),
    FLOAT("float"),
    DOUBLE("double");

    private String value;

    private ColumnType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive; null or any unknown name, such as Int, falls back to
     * VARCHAR.
     */
    public static ColumnType getType(String value) {
        if ("int".equals(value)) {
            return INT;
        } else if ("string".equals(value)) {
            return VARCHAR;
        } else if ("long".equals(value)) {
            return LONG;
        } else if ("float".equals(value)) {
            return FLOAT;
        } else if ("double".equals(value)) {
            return DOUBLE;
        }
        else {
            return VARCHAR;
        }
    }
}
