/*
 * Data format error raised for a net domain id, with the field name and value attached. Each
 * constructor passes message and cause to DataFormatErrorException and may also store the field
 * and value; constructors without them leave both null. getField, setField, getValue and setValue
 * are overridden to use the fields declared here.
 */
package com.gk.essh.extend.impl.batch;

import com.gk.essh.extend.impl.batch.excel.DataFormatErrorException;

public class NetDomainIdNotExistException extends DataFormatErrorException {

    private static final long serialVersionUID = 2075063603502201171L;

    private String field;
    private Object value;

    public NetDomainIdNotExistException() {
        super();
    }

    public NetDomainIdNotExistException(String field, Object value) {
        super();
        this.field = field;
        this.value = value;
    }

    public NetDomainIdNotExistException(Throwable cause) {
        super(cause);
    }

    public NetDomainIdNotExistException(Throwable cause, String field, Object value) {
        super(cause);
        this.field = field;
        this.value = value;
    }

    public NetDomainIdNotExistException(String msg) {
        super(msg);
    }

    public NetDomainIdNotExistException(String msg, String field, Object value) {
        super(msg);
        this.field = field;
        this.value = value;
    }

    public NetDomainIdNotExistException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public NetDomainIdNotExistException(String msg, Throwable cause, String field, Object value) {
        super(msg, cause);
        this.field = field;
        this.value = value;
    }

    @Override
    public String getField() {
        return field;
    }

    @Override
    public void setField(String field) {
        this.field = field;
    }

    /**
     * Returns null unless a value was given by a constructor that takes a value argument or by
     * setValue.
     */
    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

}
