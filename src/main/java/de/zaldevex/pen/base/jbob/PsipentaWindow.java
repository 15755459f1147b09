package de.zaldevex.pen.base.jbob;

/** Abstract base interface for manipulating PENTA windows. */
public interface PsipentaWindow {

    /**
     * Gets the Business Object that this window is associated with.
     *
     * @return the PsipentaBO that this window is associated with.
     */
    PsipentaBO getBO() throws JBOBException;

    /** Gets the window type. Must return one of the constants defined in PsipentaWindowTypes. */
    int getWindowType();

    /** "Clears" this window i.e. sets all fields to default values. */
    void clear() throws JBOBException, JBOBCoreException;

    /**
     * Gets the content of the specified field.
     * The returned value is interpreted according to the given format string.
     *
     * @param fieldName The name of the field, specified as "BO_NAME-FIELD_NAME" e.g. "Address-Name".
     * @param format Format string e.g. "%d, %g, %s" or "%.f" etc.
     * @param row The row in binary table holding the given field. This parameter is only valuable when the
     *        associated binary table is an N-row table.
     */
    String getFieldContent(String fieldName, String format, int row) throws JBOBException, JBOBCoreException;

    /**
     * Gets the contents of the specified fields. The returned values are interpreted according to the given format string.
     *
     * @param fieldNames Array of String containing the names of the fields.
     * @param format Format string e.g. "%d, %g, %s" or "%.f" etc.
     * @param fromRow The first row index of the rows to retrieve for each field.
     * @param toRow The last row index of the rows to retrieve for each field.
     */
    String[] getFieldContents(String[] fieldNames, String format, int fromRow, int toRow)
        throws JBOBException, JBOBCoreException;

    /**
     * Sets the content of the specified field.
     *
     * @param fieldName The name of the field, specified as "BO_NAME-FIELD_NAME" e.g. "Address-Name".
     * @param newContent The new content of the field.
     */
    void setFieldContent(String fieldName, String newContent) throws JBOBException, JBOBCoreException;

    /** Gets the field name of the field that has the input focus. */
    String getActiveField() throws JBOBException, JBOBCoreException;

}
