package com.calmelio.beehd.appl;

import android.util.Log;

import com.calmelio.beehd.api.RvV2oipTransfer;
import com.calmelio.beehd.api.RvV2oipTransferCb;
import com.calmelio.beehd.defs.RvV2oipTransferParty;
import com.calmelio.beehd.defs.RvV2oipTransferState;
import com.calmelio.beehd.defs.RvV2oipTransferStateReason;
import com.calmelio.beehd.gui.AppService;
import com.calmelio.beehd.utils.RvHV2OIPCALL;

/**
 * Beehd transfer.
 * 
 */
public class BeehdTransfer extends RvV2oipTransfer implements RvV2oipTransferCb {

	/////////////////////////////////////////////////////////////////////////////////////////
	// privates
	/////////////////////////////////////////////////////////////////////////////////////////
	private final String LOG_TAG = getClass().getName();
	private String m_destination;
	private BeehdServiceInt m_intClient; // service client, used for the calls and the transfer notifications
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// public Methods
	/////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * constructor of the class
	 * 
	 * @param client - the pvx client
	 */
	public BeehdTransfer(BeehdServiceInt client) {
		
		super(client);// initializes members in the base class
		super.setCallbacks(this); // as a derivative, we get the transfer state changes

		m_intClient = client;
	}
	
	/**
	 * starts transferring the active call, or the held call if there is no active one.
	 * 
	 * @param destination - the party the call is transferred to
	 * @param isBlind - true for a blind transfer
	 */
	public void transferStart(String destination, boolean isBlind) {
		
		try {
			
			Log.d(LOG_TAG, "BeehdTransfer::transferStart to destination:" + destination);
			m_destination = destination;
			// With neither call present, nothing is passed to the native layer and no state event
			// follows.
			if (m_intClient.GetActiveCall() == null && m_intClient.GetHeldCall() == null){
				
				Log.e(LOG_TAG, "Cannot start transfer because active and held call is NULL");
			}
			else
			{
				RvHV2OIPCALL hCall;
				// The active call is preferred over the held one.
				if ( null != m_intClient.GetActiveCall())
					hCall = m_intClient.GetActiveCall().getHandle();
				else
					hCall = m_intClient.GetHeldCall().getHandle();
				// The null returned on failure is ignored; callers only learn of progress through
				// state events.
				super.transferStart(hCall,	 destination, isBlind);
			}
			
		}
		catch (Exception ex) {
			
			// Exceptions are only logged and are never rethrown to the caller.
			Log.e(LOG_TAG, "transferStart FAILED " + ex.getMessage());
		}
	}	
	
	/**
	 * transfer state callback (interface)
	 * 
	 * @param hV2oipId
	 * @param eTransferParty
	 * @param eTransferState
	 * @param eTransferReason
	 * 
	 */
	@Override
	public void transferStateChangedEv(RvV2oipTransfer hV2oipId, 
		RvV2oipTransferParty eTransferParty,
		RvV2oipTransferState eTransferState,
		RvV2oipTransferStateReason eTransferReason) {		

		Log.d(LOG_TAG, "transferStateChangedEv():entering state(" + eTransferState +
			"), reason(" + eTransferReason + ")");
		// Party and state are sent as their int values, with the destination stored by
		// transferStart. It is null if start was never called.
		m_intClient.mAppService.SendMessageToClients(AppService.MSG_TRANSFER_STATE, 
			eTransferParty.get(), eTransferState.get(), m_destination);

		// upon completed, party A destructs the transfer
		switch (eTransferState) {
			
			case Completed: {
				
				// Only party A destructs on Completed. Other parties leave the transfer handle in
				// place.
				if (eTransferParty == RvV2oipTransferParty.PartyA) {
					
					transferDestruct();
				}
			}
			break;
								
			default:
				break;				
		}
	}
}
