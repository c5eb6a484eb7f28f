/*
 * A field of a data source, here the account book's comprehensive assist field: its key on the
 * voucher entry and the balance, its name, its data type ("1" base data), the entity its values
 * come from and its value.
 */
package kd.fi.fea.model;

import kd.bos.dataentity.entity.LocaleString;

public class DSField {

    private final String fieldKey;
    private final LocaleString fieldName;
    private final String dataType;
    private final String entityId;
    private final Object fieldValue;

    public DSField(String fieldKey, LocaleString fieldName, String dataType, String entityId, Object fieldValue) {
        this.fieldKey = fieldKey;
        this.fieldName = fieldName;
        this.dataType = dataType;
        this.entityId = entityId;
        this.fieldValue = fieldValue;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getEntityId() {
        return entityId;
    }

    public Object getFieldValue() {
        return fieldValue;
    }
}
