/*
 * PsipentaBOImpl is the client-side proxy for one business object held on the remote side, named
 * by BOPointer. Every call runs the same exchange while holding the application's monitor: it
 * takes the shared packet handler, initializes a BO packet aimed at BOPointer, writes the
 * arguments, sends and waits, reads the reply values in order, then calls handleDeletedObjects.
 * The filter, overview and detail proxies are created on first request and then cached. The
 * process window is cached once it exists. remoteObjectDestroyed clears this state, and any later
 * call then fails with AlreadyDestroyed.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

class PsipentaBOImpl implements PsipentaBO
{
	/**
	 * These window proxies start as null and are filled by their getters. remoteObjectDestroyed
	 * sets them back to null when the matching remote window goes away.
	 */
	private PsipentaFilterImpl filter;
	private PsipentaOverviewImpl overview;
	private PsipentaDetailImpl detailView;
	private PsipentaProcessWindowImpl processWindow;
	private PsipentaApplicationImpl application;
	/**
	 * This is the remote handle passed as the target of every packet from this object. It becomes
	 * null together with application once the BO itself is destroyed.
	 */
	private RBOBRemotePointer BOPointer;

	/**
	 * The constructor only stores the handle and makes no remote call, so a proxy can be built
	 * from any pointer taken from a reply.
	 */
	PsipentaBOImpl(PsipentaApplicationImpl application, RBOBRemotePointer BOPointer)
	{
		this.application = application;
		this.BOPointer = BOPointer;
	}

	/**
	 * During garbage collection this asks the application to destroy the remote BO, but only while
	 * a session is logged in. Any exception is discarded so that finalization itself does not
	 * throw.
	 */
	protected void finalize()
	{
		// An application must be notified AND it must be logged in
		if (application != null)
			synchronized (application) {
				// The login check runs inside the same monitor that guards every packet exchange,
				// so a logout in another thread cannot interleave with it.
				if (application.isLoggedIn()) {
					try {
						application.destroyBO(this, true);
					} catch (Exception e) {}
				}
			}
	}

	public final PsipentaApplication getApplication()
		throws JBOBException
	{
		// A null application is the only marker of destruction; remoteObjectDestroyed is what sets
		// it.
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		return application;
	}

	public String getShortName()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		String shortName;
		// One packet handler is shared per application. Holding the lock from initializePacket
		// until the last read stops another thread's packet from mixing into this request or
		// reply.
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
								RBOBPacket.ObjectType.BO,
								RBOBPacket.FunctionId.BO_GET_SHORT_NAME,
								BOPointer);
			packetHandler.sendPacketAndWaitForReply();
			shortName = packetHandler.getString();
			// As in every method here, the call's results are read from the reply before
			// handleDeletedObjects is called.
			packetHandler.handleDeletedObjects();
		}
		return shortName;
	}


	public PsipentaFilter getFilter()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			// The null check sits inside the lock, so two threads cannot both fetch and create a
			// filter. Later calls return the cached proxy without a round trip.
			if (filter == null) {
				RBOBPacketHandler packetHandler = application.getPacketHandler();
				packetHandler.initializePacket(
								RBOBPacket.ObjectType.BO,
								RBOBPacket.FunctionId.BO_GET_FILTER,
								BOPointer);
				packetHandler.sendPacketAndWaitForReply();
				RBOBRemotePointer filterPointer = packetHandler.getPointer();
				packetHandler.handleDeletedObjects();
				filter = new PsipentaFilterImpl(this, filterPointer);
			}
		}
		return filter;
	}

	public PsipentaOverview getOverview()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			// Same lazy, lock-guarded caching as getFilter, here for the overview window.
			if (overview == null) {
				RBOBPacketHandler packetHandler = application.getPacketHandler();
				packetHandler.initializePacket(
								RBOBPacket.ObjectType.BO,
								RBOBPacket.FunctionId.BO_GET_OVERVIEW,
								BOPointer);
				packetHandler.sendPacketAndWaitForReply();
				RBOBRemotePointer overviewPointer = packetHandler.getPointer();
				packetHandler.handleDeletedObjects();
				overview = new PsipentaOverviewImpl(this, overviewPointer);
			}
		}
		return overview;
	}

	public PsipentaDetail getDetail()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			// Same lazy, lock-guarded caching as getFilter, here for the detail window.
			if (detailView == null) {
				RBOBPacketHandler packetHandler = application.getPacketHandler();
				packetHandler.initializePacket(
								RBOBPacket.ObjectType.BO,
								RBOBPacket.FunctionId.BO_GET_DETAIL,
								BOPointer);
				packetHandler.sendPacketAndWaitForReply();
				RBOBRemotePointer detailViewPointer = packetHandler.getPointer();
				packetHandler.handleDeletedObjects();
				detailView = new PsipentaDetailImpl(this, detailViewPointer);
			}
		}
		return detailView;
	}

	public PsipentaProcessWindow getProcessWindow(String nameOfOperation)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			// Once a process window exists, a null name returns it and any non-null name throws
			// NotNow. Without one, the request goes out with whatever name was given.
			if (this.processWindow != null) {
				if (nameOfOperation != null)
					throw new JBOBException(JBOBExceptionIDs.NotNow, "This BO already has an associated process window");
				else
					return this.processWindow;
			}
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_GET_PROCESS_WINDOW,
						BOPointer);
			packetHandler.putString(nameOfOperation);
			// The constant false follows the name in the packet, and the remote side expects the
			// arguments in exactly this order.
			packetHandler.putBoolean(false);
			packetHandler.sendPacketAndWaitForReply();
			RBOBRemotePointer processWindowPointer = packetHandler.getPointer();
			packetHandler.handleDeletedObjects();
			processWindow = new PsipentaProcessWindowImpl(this, processWindowPointer);
			return processWindow;
		}
	}

	public PsipentaWindow getActiveWindow()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
								RBOBPacket.ObjectType.BO,
								RBOBPacket.FunctionId.BO_GET_ACTIVE_WIN,
								BOPointer);
 			packetHandler.sendPacketAndWaitForReply();
			RBOBRemotePointer activeWindowPointer = packetHandler.getPointer();
			packetHandler.handleDeletedObjects();
			PsipentaWindow activeWindow = null;

			// The returned pointer is matched against the cached windows in the order filter,
			// overview, detail, process window. The result stays null if there is no active
			// window, or if that window was never fetched through this object; for example, when
			// getDetail was never called, an active detail window gives null.
			if (activeWindowPointer != null) {
				// if activeWindowPointer is one of the pointers we know,
				// then set activeWindow to the corresponding object.
				if ((filter != null) && (filter.getRemotePointer().equals(activeWindowPointer)))
					activeWindow = filter;
				else if ((overview != null) && (overview.getRemotePointer().equals(activeWindowPointer)))
					activeWindow = overview;
				else if ((detailView != null) && (detailView.getRemotePointer().equals(activeWindowPointer)))
					activeWindow = detailView;
				else if ((processWindow != null) && (processWindow.getRemotePointer().equals(activeWindowPointer)))
					activeWindow = processWindow;
			}
			return activeWindow;
		}
	}

	public void setActiveWindow(PsipentaSelectionWindow window)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		// The cast happens before locking, so a window of another implementation fails with
		// ClassCastException and no packet is sent. A null window fails when its pointer is read.
		PsipentaSelectionWindowImpl windowImpl = (PsipentaSelectionWindowImpl) window;
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
								RBOBPacket.ObjectType.BO,
								RBOBPacket.FunctionId.BO_SET_ACTIVE_WIN,
								BOPointer);
			packetHandler.putPointer(windowImpl.getRemotePointer());
			packetHandler.sendPacketAndWaitForReply();
			// The reply's int is read and dropped so that the read position matches the reply
			// layout before handleDeletedObjects.
			packetHandler.getInt();
			packetHandler.handleDeletedObjects();
		}
		// nothing in the result
	}

	@Deprecated
	public int getArraySize(int context)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		// This is a single round trip per call with no caching; the context is sent unchanged and
		// the remote count is returned.
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_GET_ARRAY_SIZE,
						BOPointer);
			packetHandler.putInt(context);
			packetHandler.sendPacketAndWaitForReply();
			int arraySize = packetHandler.getInt();
			packetHandler.handleDeletedObjects();
			return arraySize;
		}
	}

	@Deprecated
	public String getFieldContent(String fieldName, String format, int row)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_GET_FIELD_CONTENT,
						BOPointer);
			packetHandler.putString(fieldName);
			packetHandler.putString(format);
			// The arguments are written in the order field name, format, row, which is how the
			// remote function reads them.
			packetHandler.putInt(row);
			packetHandler.sendPacketAndWaitForReply();
			String fieldContent = packetHandler.getString();
			packetHandler.handleDeletedObjects();
			return fieldContent;
		}
	}

	@Deprecated
	public String[] getFieldContents(String[] fieldNames, String format, int fromRow, int toRow)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_GET_FIELD_CONTENTS,
						BOPointer);
			// The field names go out as one string array, followed by the format and the
			// inclusive-or-exclusive row bounds exactly as passed.
			packetHandler.putStrings(fieldNames);
			packetHandler.putString(format);
			packetHandler.putInt(fromRow);
			packetHandler.putInt(toRow);
			packetHandler.sendPacketAndWaitForReply();
			String[] fieldContents = packetHandler.getStrings();
			// A second string follows the contents in the reply; it is read only to advance past
			// it and is then discarded.
			packetHandler.getString();
			packetHandler.handleDeletedObjects();
			return fieldContents;
		}
	}

	@Deprecated
	public void setFieldContent(String fieldName, String newContent)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_SET_FIELD_CONTENT,
						BOPointer);
			packetHandler.putString(fieldName);
			packetHandler.putString(newContent);
			// No result value is read here; the exchange goes straight from the reply to
			// handleDeletedObjects.
			packetHandler.sendPacketAndWaitForReply();
			packetHandler.handleDeletedObjects();
		}
	}


	public PsipentaBO createReferenceBO(String nameOfReference)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_CREATE_REFERENCE_BO,
						this.BOPointer);
			packetHandler.putString(nameOfReference);
			packetHandler.sendPacketAndWaitForReply();
			RBOBRemotePointer BOPointer = packetHandler.getPointer();
			packetHandler.handleDeletedObjects();

			// The pointer of the new reference BO is wrapped by the application, not by this
			// object, so it is not cached here.
			return application.createBOInstance(BOPointer);
		}
	}


	public void finishLookupReference()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.BO,
						RBOBPacket.FunctionId.BO_FINISH_LOOKUP_REFERENCE,
						BOPointer);
			// The packet carries only the target pointer, and nothing is read from the reply.
			packetHandler.sendPacketAndWaitForReply();
			packetHandler.handleDeletedObjects();
		}
	}


	/**
	 * Both accessors return null after this BO has been destroyed.
	 */
	final PsipentaApplicationImpl getApplicationImpl()
	{
		return application;
	}

	final RBOBRemotePointer getRemotePointer()
	{
		return BOPointer;
	}

	/**
	 * This returns true when the pointer belongs to this BO or to one of its cached windows, and
	 * false otherwise. For the BO itself, removeBO is called before application is cleared,
	 * because that call still needs the reference. After destruction every window field is null,
	 * so later calls skip all the window checks.
	 */
	public final boolean remoteObjectDestroyed(RBOBRemotePointer pointer)
	{
		if (pointer.equals(BOPointer)) {
			application.removeBO(this);
			filter = null;
			overview = null;
			detailView = null;
			processWindow = null;
			application = null;
			BOPointer = null;
			return true;
		}
		if (filter != null && pointer.equals(filter.getRemotePointer())) {
			// The window proxy is told it was destroyed before the cache drops it; the next
			// getFilter then fetches a new one.
			filter.destroyed();
			filter = null;
			return true;
		}
		if (overview != null && pointer.equals(overview.getRemotePointer())) {
			overview.destroyed();
			overview = null;
			return true;
		}
		if (detailView != null && pointer.equals(detailView.getRemotePointer())) {
			detailView.destroyed();
			detailView = null;
			return true;
		}
		if (processWindow != null && pointer.equals(processWindow.getRemotePointer())) {
			processWindow.destroyed();
			processWindow = null;
			return true;
		}
		return false;
	}
}
