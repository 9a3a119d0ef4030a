/*
 * Data format error for an import that exceeds a license range, optionally carrying the name and
 * value of the field at fault. Constructors follow the parent's message and cause variants; only
 * those with field and value arguments store them, and the others leave both null. Accessors are
 * overridden to read and write the pair kept in this class.
 */
package com.gk.essh.extend.impl.batch;

import com.gk.essh.extend.impl.batch.excel.DataFormatErrorException;

/**
 * 超出范围
 */
public class OutOfLicenseRangeException extends DataFormatErrorException {
	private static final long serialVersionUID = 1L;

    private String field;
    private Object value;
    public OutOfLicenseRangeException() {
        super();
    }

    public OutOfLicenseRangeException(String field, Object value) {
        super();
        this.field = field;
        this.value = value;
    }

    public OutOfLicenseRangeException(Throwable cause) {
        super(cause);
    }

    public OutOfLicenseRangeException(Throwable cause, String field, Object value) {
        super(cause);
        this.field = field;
        this.value = value;
    }

    public OutOfLicenseRangeException(String msg) {
        super(msg);
    }

    public OutOfLicenseRangeException(String msg, String field, Object value) {
        super(msg);
        this.field = field;
        this.value = value;
    }

    public OutOfLicenseRangeException(String msg, Throwable cause) {
        super(msg, cause);
    }

    public OutOfLicenseRangeException(String msg, Throwable cause, String field, Object value) {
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
     * Null when the exception was built without a value argument and no value was given through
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
