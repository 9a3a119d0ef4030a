/*
 * Data format error that records which import field held an already existing IP, and the value it
 * held. The constructors mirror the parent's message and cause forms, and each form can also take
 * a field and value pair; forms without that pair leave both null. The field and value are stored
 * in this class, and the overridden accessors read and write them here.
 */
package com.gk.essh.extend.impl.batch;

import com.gk.essh.extend.impl.batch.excel.DataFormatErrorException;

public class DeviceImportIpExistException extends DataFormatErrorException {

    private static final long serialVersionUID = 2075063603502201171L;

    private String field;
    private Object value;

    public DeviceImportIpExistException() {
        super();
    }

    public DeviceImportIpExistException(String field, Object value) {
        super();
        this.field = field;
        this.value = value;
    }

    public DeviceImportIpExistException(Throwable cause) {
        super(cause);
    }

    public DeviceImportIpExistException(Throwable cause, String field, Object value) {
        super(cause);
        this.field = field;
        this.value = value;
    }

    public DeviceImportIpExistException(String msg) {
        super(msg);
    }

    public DeviceImportIpExistException(String msg, String field, Object value) {
        super(msg);
        this.field = field;
        this.value = value;
    }

    public DeviceImportIpExistException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public DeviceImportIpExistException(String msg, Throwable cause, String field, Object value) {
        super(msg, cause);
        this.field = field;
        this.value = value;
    }

    /**
     * Reads this class's own field, which is set by a constructor that takes a field argument or
     * by setField.
     */
    @Override
    public String getField() {
        return field;
    }

    @Override
    public void setField(String field) {
        this.field = field;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

}
