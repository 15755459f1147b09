/*
 * PsipentaDetailImpl is the proxy for a BO's detail window. It inherits application and
 * windowPointer from PsipentaSelectionWindowImpl and sends one DETAIL packet per operation under
 * the application's monitor. Each operation turns the int in the reply into a result. read maps
 * zero to true. save, remove, skip and detailExecute route error codes to throwDetailedException.
 * save also hands control to the detail window of whichever BO is active afterwards.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

class PsipentaDetailImpl extends PsipentaSelectionWindowImpl implements PsipentaDetail
{
	PsipentaDetailImpl(PsipentaBOImpl BO, RBOBRemotePointer detailViewPointer)
	{
		super(BO, detailViewPointer);
	}

	public int getWindowType()
	{
		return PsipentaWindowTypes.Detail;
	}

	public boolean read()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.DETAIL,
						RBOBPacket.FunctionId.DETAIL_READ,
						windowPointer);
			packetHandler.sendPacketAndWaitForReply();
			int result = packetHandler.getInt();
			packetHandler.handleDeletedObjects();
			// Only a reply of 0 counts as success, so any other value, including a positive one,
			// gives false.
			return result == 0;
		}
	}

	public PsipentaDetail save()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.DETAIL,
						RBOBPacket.FunctionId.DETAIL_SAVE,
						windowPointer);
			packetHandler.sendPacketAndWaitForReply();
			int result = packetHandler.getInt();
			packetHandler.handleDeletedObjects();
			// RETVAL_BO_ERROR leads to throwDetailedException and RETVAL_FORCED_REFERENCE_STARTED
			// goes on to the code below; every other value returns null. So a null return is the
			// normal case, and a non-null one means another window took over.
			switch (result) {
				case PsipentaApplicationImpl.RETVAL_BO_ERROR:
					application.throwDetailedException(JBOBExceptionIDs.BoError);
					break;
				case PsipentaApplicationImpl.RETVAL_FORCED_REFERENCE_STARTED:
					break;
				default:
					return null;
			}
			// make the detail view of the now active BO its active window
			PsipentaBOImpl positionBO = application.getActiveBO();
			PsipentaDetail positionDetailView = positionBO.getDetail();
			positionBO.setActiveWindow(positionDetailView);
			return positionDetailView;
		}
	}

	public void remove()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.DETAIL,
						RBOBPacket.FunctionId.DETAIL_REMOVE,
						windowPointer);
			packetHandler.sendPacketAndWaitForReply();
			int result = packetHandler.getInt();
			packetHandler.handleDeletedObjects();
			if (result == PsipentaApplicationImpl.RETVAL_BO_ERROR) {
				application.throwDetailedException(JBOBExceptionIDs.BoError);
			}
		}
	}


	public void skip(int numberOfRecord) throws JBOBException, JBOBCoreException, JBOBConnectionLostException {
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.DETAIL,
						RBOBPacket.FunctionId.DETAIL_SKIP,
						windowPointer);
			// The value is sent unchanged, so the constants, such as SkipToFirst at
			// Integer.MAX_VALUE-1, are interpreted by the remote side.
			packetHandler.putInt(numberOfRecord);
			packetHandler.sendPacketAndWaitForReply();
			int result = packetHandler.getInt();
			packetHandler.handleDeletedObjects();
			// A reply equal to RETVAL_BO_ERROR or to END_OF_DATA leads to throwDetailedException;
			// any other value returns normally.
			switch (result) {
				case PsipentaApplicationImpl.RETVAL_BO_ERROR:
					application.throwDetailedException(JBOBExceptionIDs.BoError);
				case PsipentaCppExceptionIDs.END_OF_DATA:
					application.throwDetailedException(JBOBExceptionIDs.EndOfData);
			}
		}
	}

	public void detailExecute (String nameOfOperation) throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.DETAIL,
						RBOBPacket.FunctionId.DETAIL_DETAIL_EXECUTE,
						windowPointer);
			packetHandler.putString(nameOfOperation);
			packetHandler.sendPacketAndWaitForReply();
			int result = packetHandler.getInt();
			packetHandler.handleDeletedObjects();
			if (result == PsipentaApplicationImpl.RETVAL_BO_ERROR)
				application.throwDetailedException(JBOBExceptionIDs.BoError);
		}
	}

}
