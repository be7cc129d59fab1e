package com.calmelio.beehd.api;

import com.calmelio.beehd.defs.RvV2oipTransferParty;
import com.calmelio.beehd.defs.RvV2oipTransferState;
import com.calmelio.beehd.defs.RvV2oipTransferStateReason;

/**
 * 
 * RV Apimeteor V2oip Transfer callbacks.
 * 
 */
public interface RvV2oipTransferCb {

	/**
	 * stack event for transfer state change. 
	 * 
	 * @param transfer - the transfer object
	 * @param eTransferParty - the party
	 * @param eTransferState during the transfer process
	 * @param eTransferReason transfer related
	 * 
	 */
	public abstract void transferStateChangedEv(RvV2oipTransfer transfer, 
		RvV2oipTransferParty eTransferParty,
		RvV2oipTransferState eTransferState,
		RvV2oipTransferStateReason eTransferReason); 
	

}
