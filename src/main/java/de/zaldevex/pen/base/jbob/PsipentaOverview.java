package de.zaldevex.pen.base.jbob;

/**
 * Overview window of a BO. Each selection set belongs to an overview context, so select,
 * selectMultiple, deselect, removeSelected and getArraySize all take the context to act on. A row
 * index added through select can later be removed through deselect, and removeSelected clears the
 * whole set for that context. gotoDetail passes the chosen context on to the detail window.
 * createCollectiveReferenceBO returns a new reference BO. Its lookup must later be ended with
 * finishLookupReference, and a second lookup on that same object is rejected while one is open.
 * Every method throws JBOBException once the application has logged out or the overview window is
 * not open.
 */
public interface PsipentaOverview extends PsipentaSelectionWindow
{
	/**
	 * @return  Returns the number of elements in the selection-set by end users.
	 *
	 * @param context can be used to read the size of the selection set assigned to a specific context.
	 *
	 * @throws JBOBException if the object has already been destroyed.
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	int getArraySize(int context)
		throws JBOBException, JBOBCoreException;

	/**
	 * Adds a new entity to the selection set in this overview context.
	 *
	 * @param row index to be added to the overview contexts selection set.
	 * @param context of the overview.
	 * @throws JBOBException if the application has already been logged out, or if the overview window has not been opened.
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	void select(int row, int context)
		throws JBOBException, JBOBCoreException;

        /**
         * Adds several entities to the selection set in this overview
         * context.
         *
         * @param rows indices to be added to the overview contexts
         *   selection set.
         * @param context of the overview.
         * @throws JBOBException if the application has already been
         *   logged out, or if the overview window has not been opened.
         * @throws JBOBCoreException if an unknown or unspecified (core)
         *   exception is thrown.
	 */
	void selectMultiple (int[] rows, int context)
		throws JBOBException, JBOBCoreException;

	/**
	 * Removes an entity from selection set.
	 *
	 * @param row index to be removed from the overview contexts selection set.
	 * @param context of the overview.
	 *
	 * @throws JBOBException if the application has already been logged out, or if the overview window has not been opened.
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	void deselect(int row, int context)
		throws JBOBException, JBOBCoreException;

	/**
	 * Removes the current selection set.
	 *
	 * @param context of the overview.
	 *
	 * @throws JBOBException if the application has already been logged out, or if the overview window has not been opened.
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	void removeSelected(int context)
		throws JBOBException, JBOBCoreException;

	/**
	 * Ends the posting process. Interactive windows at the current destination of
	 * the selection set delivered by the task are posted. This method is equivalent to closing 
	 * filter or detail windows (or similar window operations).
	 * <p>
	 * Posting from an active overview window is impossible since, following this in interactive
	 * operation no destination would be known for the selection.
	 * Only after a change to the destination window (filter or detail) is posting possible.
	 * <p>
	 * This method is nearly identical. The only difference being that the large number of additional argument
	 * specifies the context. A specific BO context of the overview is thus selected and transferred to the detail.
	 *
	 * @param overviewContext The overview context is chosen and committed from the declaration in
	 * the Application Builder.
	 *
	 * @throws JBOBException if the object has already been destroyed,
	 *  or the overview window is not the path window.
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	void gotoDetail(int overviewContext)
		throws JBOBException, JBOBCoreException;

	/**
	 * The same function as for the detail view.
	 *
	 * @param nameOfReference is the reference identification. This identification is
	 * assigned to the reference's properties in the Application Builder.
	 *
	 * @return is the destination business object.
	 *
	 * Example:
	 * A vendor is being created through a reference from an overview window containing about 30 selected vendors. It is not an unusual case to create several references in an overview context, offering various lists of elements from which references are created.
	 * Instead of transcribing a jBOB enumeration into an array, it is possible to distinguish the created reference business objects by their reference name. The business object returned does not support the enumeration of its elements contained in it. Therefore, only one of the referencing source elements is generally offered.
	 * <p>
	 * during reference BO lookup, MUST call finishLookupReference() later.
	 * @throws JBOBException if the application has already been logged out, or if the overview window has not been opened,
	 *         or a reference with the previously created object as reference is also being looked up.
	 * @throws JBOBCoreException if an unknown or unspecified (core) exception is thrown.
	 */
	PsipentaBO createCollectiveReferenceBO(String nameOfReference)
		throws JBOBException, JBOBCoreException;
}
