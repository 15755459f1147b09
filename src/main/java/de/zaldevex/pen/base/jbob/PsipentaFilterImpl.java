/*
 * PsipentaFilterImpl is the proxy for a BO's filter window. It sends FILTER packets on the
 * inherited windowPointer while holding the application's monitor. Both navigation calls read one
 * int from the reply and drop it, and neither updates the cached window proxies in PsipentaBOImpl.
 */
package de.zaldevex.pen.base.jbob;

import de.zaldevex.pen.base.jbob.net.RBOBPacket;
import de.zaldevex.pen.base.jbob.net.RBOBPacketHandler;
import de.zaldevex.pen.base.jbob.net.RBOBRemotePointer;

class PsipentaFilterImpl extends PsipentaSelectionWindowImpl implements PsipentaFilter
{
	PsipentaFilterImpl(PsipentaBOImpl BO, RBOBRemotePointer filterPointer)
	{
		super(BO, filterPointer);
	}

	public int getWindowType()
	{
		return PsipentaWindowTypes.Filter;
	}

	public void gotoOverview()
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.FILTER,
						RBOBPacket.FunctionId.FILTER_GOTO_OVERVIEW,
						windowPointer);
			// The fixed 0 takes the context slot, so the packet layout matches the one gotoDetail
			// uses.
			packetHandler.putInt(0); // no context given
			packetHandler.sendPacketAndWaitForReply();
			packetHandler.getInt();
			// nothing in the result
			packetHandler.handleDeletedObjects();
		}
	}

	public void gotoDetail(int overviewContext)
		throws JBOBException, JBOBCoreException, JBOBConnectionLostException
	{
		if (application == null)
			throw new JBOBException(JBOBExceptionIDs.AlreadyDestroyed);
		synchronized (application) {
			RBOBPacketHandler packetHandler = application.getPacketHandler();
			packetHandler.initializePacket(
						RBOBPacket.ObjectType.FILTER,
						RBOBPacket.FunctionId.FILTER_GOTO_DETAIL,
						windowPointer);
			packetHandler.putInt(overviewContext);
			// The context is followed by a constant false, and the remote function reads both in
			// this order.
			packetHandler.putBoolean(false);
			packetHandler.sendPacketAndWaitForReply();
			packetHandler.getInt();
			// nothing in the result
			packetHandler.handleDeletedObjects();
		}
	}
}
