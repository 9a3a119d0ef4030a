/*
 * Contract for templates: init loads them and getColumns lists column names.
 */
package com.gk.essh.extend.impl.batch;

import java.io.IOException;

public interface ITemplate {

    public void init() throws IOException, ConfigurationErrorException;

    public String[] getColumns(boolean deleteNonImport);
}
