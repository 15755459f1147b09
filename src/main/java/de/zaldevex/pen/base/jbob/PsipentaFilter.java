package de.zaldevex.pen.base.jbob;

/**
 * Filter window of a BO. Both goto methods send a request and ignore the int reply, so failures
 * reach the caller only as exceptions. gotoOverview always sends context 0, while gotoDetail
 * passes its context through unchanged. Afterwards, any window the server reports as deleted is
 * dropped from the owning BO.
 */
public interface PsipentaFilter extends PsipentaSelectionWindow
{
	/**
	 * Ends the posting process. Interactive windows at the current destination of
	 * the selection set propagated by the task are posted. This method is equivalent to closing 
	 * filter or detail windows (or similar window operations).
	 * <p>
	 * As mentioned above, all references to this object become invalid at this point.
	 * This means that jBOBExceptions are thrown code accessed using these objects.
	 * <p>
	 * Posting is only possible if the filter window is active during posting,
	 * a filter or a detail window.
	 * Posting from an active overview window is not possible, since following this in interactive 
	 * operation no destination would be known for the selection.
	 * Only after a change to the destination window (filter or detail) is posting possible.
	 *
	 * @throws JBOBException
	 *      If the object has already been destroyed,
	 *      or the filter window is not the path window.
	 * @throws JBOBCoreException
	 *      If an unknown or unspecified (core) exception
	 *      is thrown.
	 */
	void gotoOverview()
		throws JBOBException, JBOBCoreException;

	/**
	 * Ends the posting process. Interactive windows at the current destination of
	 * the selection set propagated by the task are posted. This method is equivalent to closing 
	 * filter or detail windows (or similar window operations).
	 * <p>
	 * As mentioned above, all references to this object become invalid at this point.
	 * This means that jBOBExceptions are thrown code accessed using these objects.
	 * <p>
	 * Posting is only possible if the filter window is active during posting,
	 * either a filter or a detail window.
	 * Posting from an active overview window is impossible since, following this from interactive
	 * operation, no destination would be known for the selection.
	 * Only after a change to the destination window (filter or detail) is posting possible.
	 * <p>
	 * This method is nearly identical. The only difference is that the almost identical additional 
	 * argument specifies the context which is transferred to the overview.
	 *
	 * @param overviewContext The overview context is chosen and committed from the declaration in
	 * the Application Builder.
	 *
	 * @throws JBOBException
	 *      If the object has already been destroyed,
	 *      or the filter window is not the path window.
	 * @throws JBOBCoreException
	 *      If an unknown or unspecified (core) exception
	 *      is thrown.
	 */
	void gotoDetail(int overviewContext)
		throws JBOBException, JBOBCoreException;
}
