package de.zaldevex.pen.base.jbob;

/**
 * Detail window of a BO, showing one record at a time. SkipToPrevious and SkipToNext are relative
 * moves of one record. SkipToFirst and SkipToLast take the two highest int values, so they cannot
 * collide with a real record number. Any other value passed to skip is sent unchanged as a record
 * number. read() reports true only when the server answers 0; every other answer gives false, not
 * an exception. save() returns null unless the server starts a forced reference; in that case it
 * returns the detail view of the BO that is then active. remove() and skip() turn a BO error into
 * an exception, and skip() also does so for end of data. detailExecute needs this window to be the
 * active one. Every method throws AlreadyDestroyed once the owning BO has been destroyed.
 */
public interface PsipentaDetail extends PsipentaSelectionWindow
{
	/**
	 * Tells the method {@link #skip skip}(int) to return the record
	 * that is one record behind the current or one record behind the
	 * record specified by the previous field. skip(SkipToPrevious)
	 * sets the pointer to the previous record in the detail collection,
	 * e.g. for debit positions to the previous debit position.
	 */
	static public final int SkipToPrevious = -1;

	/**
	 * Tells the method {@link #skip skip}(int) to return the record
	 * that is one record ahead of the current or one record ahead of the
	 * record specified by the previous field. skip(SkipToNext)
	 * sets the pointer to the next record in the detail collection,
	 * e.g. for debit positions to the next debit position.
	 */
	static public final int SkipToNext = 1;

	/**
	 * Tells the method {@link #skip skip}(int) to return the first record
	 * in the detail collection, e.g. the first debit position.
	 */
	static public final int SkipToFirst = Integer.MAX_VALUE-1;

	/**
	 * Tells the method {@link #skip skip}(int) to return the last record
	 * in the detail collection, e.g. the last debit position.
	 */
	static public final int SkipToLast = Integer.MAX_VALUE;

	/**
	 * Depending on the data in the detail window, this method attempts to read a record consistant with the
	 * specified data (file contents window, detail collection).
	 * <p>
	 * The reference to the detail window - even after read() has been called - is generally kept. This allows methods
	 * such as {@link #getFieldContent getFieldContent} and {@link #setFieldContent setFieldContent} to be reused.
	 * <p>
	 * If the data used for the read operation was already in the detail window,
	 * e.g. since by calling {@link PsipentaOverview#select(int,int) select},
	 * the display is changed in the corresponding interactive detail window in accordance with
	 * interactive operation. The new contents of the detail window are not returned directly
	 * when read is called. However, they can be acquired subsequently using get methods.
	 * <p>
	 * If already a record with the exact contents of the detail window exists,
	 * the cursor within the file contents window changes to precisely this record.
	 * If exact line segment exists, the previous record (nearest determined by index)
	 * is found and the cursor set to this.
	 *
	 * @return
	 *    Indicates whether the detail window contains a new record upon completion of
         *    this method. If so, <i>true</i> is returned, otherwise <i>false</i>. In this
	 *    latter case, the detail window has a default display; typically all the
	 *    fields are empty.
	 *    If the record which was previously read has been removed, false is returned.
	 *
	 * @throws JBOBException
	 *    if the object has already been destroyed.
	 * @throws JBOBCoreException
	 *    if an unknown or unspecified (core) exception is thrown.
	 */
	boolean read()
		throws JBOBException, JBOBCoreException;

	/**
	 * Tells the jBOB Server to perform its own plausibility checks before saving. These checks are analogous to
	 * the checks performed in interactive mode before a record is saved. In the event of an error,
	 * jBOBException is thrown. In non-interactive access, erroneous data is saved unconditionally
	 * without any checks.
	 * <p>
	 * Returns a reference to the destination window unless an error is detected.
	 * <p>
	 * In particular, the same behaviour is expected as in interactive operation (provided it is available),
	 * in other words,
	 * <ul>
	 * <li>Mandatory fields fill objects that are not filled yet create a completed process
	 * or
	 * <li>an error message (jBOB Exception)
	 * </ul>
	 * If the method {@link #read read} has been previously used and the record transferred into the detail window
	 * of the BO, it is clearly defined whether a new record is being added or whether the record is superimposed.
	 * The key field is not changed with the process save if a record has been read.
	 * <p>
	 * @return Detail view
	 * @throws JBOBException
	 *    if the object has already been destroyed.
	 * @throws JBOBCoreException
	 *    if an unknown or unspecified (core) exception is thrown.
	 */
	PsipentaDetail save() throws JBOBException, JBOBCoreException;

	/**
	 * Deletes the record which was read last using the method {@link #read read} from the file.
	 * <p>
	 * Read operations on the updated field contents window are only possible after calling read()
	 * again. It is logical to call read() again after removing a record. However, the
	 * left-open designation of the file means that no errors occur calling read() beforehand.
	 *
	 * If save() is called without prior read(), a jBOBException is returned.
	 *
	 * @throws JBOBException
	 *     if no read call was made before or the un-mapped object has already been destroyed.
	 * @throws JBOBCoreException
	 *     if an unknown or unspecified (core) exception is thrown.
	 */
	void remove()
		throws JBOBException, JBOBCoreException;

	/**
	 * Sets a pointer to the previous, current, or next record in the detail collection. The record located by the pointer is available for read operations, e.g. using getFieldContent() and getFormattedFieldContent. 
	 *
	 * The pointer is set by calling skip in connection with the important parameters for this, the previous record or current record. In particular the method skip has two tasks:
	 * <ul>
	 * <li>Changing the current pointer </li>
	 * <li>Access to a specific field in the detail collection </li>
	 * <ul>
	 *
	 * For this purpose, skip(int) has special constants which control the change of the pointer with:
	 * <ul>
	 * <li>{@link PsipentaDetail.SkipToPrevious} to access the previous constants</li>
	 * <li>{@link PsipentaDetail.SkipToNext} to access the next constants</li>
	 * <li>{@link PsipentaDetail.SkipToFirst} to access the first record and</li>
	 * <li>{@link PsipentaDetail.SkipToLast} to access the last record</li>
	 * </ul>
	 * The method skip enables numeric access outside these constants.<br/>
	 * If skip(int) would like to access a row that has a higher value than the last valid record, a jBOBException is thrown. For an empty detail collection, skip(int) must always set the pointer to the last and first record. It does not matter which constant is used.<br/>
	 *
	 * @param numberOfRecord positive number, or an index specification.
	 *
	 * @throws JBOBException if numberOfRecord goes out of bounds
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	void skip(int numberOfRecord)
		throws JBOBException, JBOBCoreException;

	/**
	 * Execute an interactive action in the detail window. To call a user
	 * action, the detail view must be the active window.
	 *
	 * @param nameOfOperation the name of the operation to execute
	 * @see de.zaldevex.pen.base.jbob.PsipentaSelectionWindow#overviewExecute(String)
	 * @throws JBOBException
	 *     If the object has already been destroyed.
	 * @throws JBOBCoreException
	 *     If an unknown or unspecified (core) exception
	 *     is thrown.
	 */
	void detailExecute(String nameOfOperation)
		throws JBOBException, JBOBCoreException;
}
