package de.zaldevex.pen.base.jbob;

/**
 * A PsipentaBO object represents a particular Business Object instance
 * in a Remote BOB session. It is associated with exactly one Business
 * Object such as "Custom" or "Application_Server". Obtaining such a
 * Business Object is done via {@link PsipentaApplication#createBO(String)}. After 
 * an instance of a Business Object, more detailed commands can be issued, f.e.
 * selection of a window and performing of a command. Modifications
 * made to the Business Object may be committed back to the server by calling
 * {@link PsipentaProcessWindow#commit()} after which the modified Business Object may be
 * destructed safetly via {@link PsipentaApplication#destroyBO(PsipentaBO, boolean)}.
 * 
 * The methods in this class usually return NULL if the operation was not
 * successful - use the exceptions to distinguish between the various error
 * scenarios.
 */
public interface PsipentaBO {
	
	/**
	 * Obtain the application associated with this Business Object.
	 * 
	 * @return the associated {@link PsipentaApplication}
	 * @throws JBOBException if the Business Object was invalidated or destroyed.
	 */
	public PsipentaApplication getApplication() throws JBOBException;
	
	/**
	 * Get the name of this instance. The name is not usable for identifying a
	 * particular instance since on application server there may be several
	 * different instances of individual products of a given type, all of which
	 * would have the same short name.
	 * 
	 * @return the short name of this instance
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	public String getShortName() throws JBOBException, JBOBCoreException;

	/**
	 * Obtain a reference to the associated {@link PsipentaFilter} instance.
	 * 
	 * @return the associated {@link PsipentaFilter}
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	public PsipentaFilter getFilter() throws JBOBException, JBOBCoreException;

	/**
	 * Obtain a reference to the associated {@link PsipentaOverview} based on the active window
	 * of this Business Object.
	 * 
	 * @return the associated {@link PsipentaOverview}
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more or if the active window is not a selection window.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	public PsipentaOverview getOverview() throws JBOBException, JBOBCoreException;
	
	/**
	 * Obtain a reference to the associated {@link PsipentaDetail} instance.
	 * 
	 * @return the associated {@link PsipentaDetail}
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	public PsipentaDetail getDetail() throws JBOBException, JBOBCoreException;
	
    /**
     * Obtain a reference to the process window by its name.
     * 
     * @param procWinName name of the process window to be activated
     * @return the requested process window
     * @throws JBOBException
     *             is thrown under various conditions. Check
     *             {@link JBOBException#getID()} against the
     *             <code>RETVAL_</code> values of {@link JBOBException} to
     *             find out more.
     * @throws JBOBCoreException
     *             is thrown if the underlying connection caused an exception.
     */
	public PsipentaProcessWindow getProcessWindow(String procWinName) 
			throws JBOBException, JBOBCoreException;
	
	/**
	 * Get the currently active window for this Business Object.
	 * 
	 * @return the active window as a {@link PsipentaWindow} object
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception or
	 *             the result could not be obtained due to a network error.
	 */
	PsipentaWindow getActiveWindow() throws JBOBException, JBOBCoreException;
	
	/**
	 * Sets the active window for this Business Object.
	 * 
	 * @param selectionWindow the window that should be the active window
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	public void setActiveWindow(PsipentaSelectionWindow selectionWindow) throws JBOBException, JBOBCoreException;
	
	/**
	 * Obtain the size of the array identified by the given number of the array.
	 * 
	 * @param arrayNumber
	 * @return the size of the specified array
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	@Deprecated
	public int getArraySize(int arrayNumber) throws JBOBException, JBOBCoreException;

	/**
	 * Get the content of the specified field, interpreted according to the given format string
	 * 
	 * @param fieldName
	 *            the name of the field
	 * @param format
	 *            format string, e.g. "%d" or "%.2f"
	 * @param row
	 *            the row in the binary table holding the field
	 * @return the content of the specified field
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	@Deprecated
	public String getFieldContent(String fieldName, String format, int row) throws JBOBException, JBOBCoreException;
	
	/**
	 * Get the contents of multiple fields (a block range content) at once, i.e. with one single server communication. 
	 * 
	 * @param fieldNames
	 *            names of the fields
	 * @param format
	 *            format string, e.g. "%d" or "%.2f"
	 * @param fromRow
	 *            the first row index of the rows to retrieve for each field
	 * @param toRow
	 *            the last row index of the rows to retrieve for each field
	 * @return the values of the specified fields
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	@Deprecated
	public String[] getFieldContents(String[] fieldNames, String format, int fromRow, int toRow) throws JBOBException, JBOBCoreException;

	/**
	 * Sets the content of a field to a given new content.
	 * 
	 * @param fieldName the name of the field to set
	 * @param newContent the new content of the field
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
	@Deprecated
	public void setFieldContent(String fieldName, String newContent) throws JBOBException, JBOBCoreException;
	
	/**
	 * Creates a reference business object.
	 * 
	 * @param referenceBOName the name of the reference business object
	 * @return the reference business object of the reference to a specific object, null if
	 * 	there is no such object
	 * @throws JBOBException
	 *             is thrown under various conditions. Check
	 *             {@link JBOBException#getID()} against the
	 *             <code>RETVAL_</code> values of {@link JBOBException} to
	 *             find out more.
	 * @throws JBOBCoreException
	 *             is thrown if the underlying connection caused an exception.
	 */
    public PsipentaBO createReferenceBO(String referenceBOName) throws JBOBException, JBOBCoreException;
    
    /**
     * Stop the lookup.
     * 
     * @throws JBOBException
     * @throws JBOBCoreException
     */
    void finishLookupReference() throws JBOBException, JBOBCoreException;

}
