package com.calmelio.beehd.api;

import android.util.Log;

import com.calmelio.beehd.defs.RvV2oipTransferParty;
import com.calmelio.beehd.defs.RvV2oipTransferState;
import com.calmelio.beehd.defs.RvV2oipTransferStateReason;
import com.calmelio.beehd.utils.RvHV2OIP;
import com.calmelio.beehd.utils.RvHV2OIPAPP;
import com.calmelio.beehd.utils.RvHV2OIPCALL;
import com.calmelio.beehd.utils.RvHV2OIPCALLAPP;
import com.calmelio.beehd.utils.RvHV2OIPID;
import com.calmelio.beehd.utils.RvHV2OIPIDAPP;

/**
 * 
 * RV Apimeteor v2oip Transfer Java API implementation class. The API is implemented in Java
 * and accesses the C API layer with JNI.
 *
 */
public class RvV2oipTransfer 
{
	/////////////////////////////////////////////////////////////////////////////////////////
	// consts
	/////////////////////////////////////////////////////////////////////////////////////////

	// log tag
	private final String LOG_TAG = getClass().getName();

	/////////////////////////////////////////////////////////////////////////////////////////
	// private members
	/////////////////////////////////////////////////////////////////////////////////////////
	public static RvV2oipClient m_client; // the client object
	/**
	 * Replaced in the constructor by the client's instance handle, so all transfers built on one
	 * client share it.
	 */
	private RvHV2OIP hV2oipInst = new RvHV2OIP(0); // Apimeteor V2oip related objects. These objects are
	private RvHV2OIPAPP hV2oipAppInst = new RvHV2OIPAPP(0); // passed to the application and are used by the C
	/**
	 * Owned by this transfer and not taken from the client. It carries the back-reference set in
	 * transferStart.
	 */
	private RvHV2OIPIDAPP hV2oipTransferIdApp = new RvHV2OIPIDAPP(0);// library to provide Java related functionality
	/**
	 * The same object goes to ntransferStart and later to ntransferDestruct and ntransferComplete,
	 * so it must not be replaced between those calls.
	 */
	private RvHV2OIPID hV2oipTransferId = new RvHV2OIPID(0);// transfer handle
	RvV2oipTransferCb callbacks; // callbacks instance (interface)

	/////////////////////////////////////////////////////////////////////////////////////////
	// constructor
	/////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor
	 *
	 * @param client - the client whose instance handles are used
	 */
	public RvV2oipTransfer(RvV2oipClient client) {
		
		// the handles are acquired in the client class and passed to here
		callbacks = null;
		hV2oipInst = client.getRvHV2OIP();
		hV2oipAppInst = client.getRvHV2OIPAPP();
		
		// m_client is static, so the client of the most recently constructed transfer is the one
		// onNewAutoOutgoingEv uses.
		m_client = client;
	}

		
	/////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods
	/////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * set the callbacks for RV v2Oip Transfer API
	 * 
	 * @param callbacks - callbacks instance (interface)
	 */
	public void setCallbacks(RvV2oipTransferCb callbacks)
	{
		this.callbacks = callbacks;
	}

	/**
	 * Start a transfer of the call. 
	 * 
	 * @param hV2oipCall - a Call object
	 * @param destination - the party the call is transferred to
	 * @param isBlind - whether the transfer is blind
	 * 
	 * @return this object upon success, null on failure.
	 */
	public RvV2oipTransfer transferStart(RvHV2OIPCALL hV2oipCall, 
		String destination, boolean isBlind) {

		int status;

		// Attached before the native call so that a state event carrying this app handle resolves
		// back to this object through GetObject.
		hV2oipTransferIdApp.SetObject(this);
		status = ntransferStart(hV2oipInst, hV2oipTransferIdApp, hV2oipCall, 
			destination, hV2oipTransferId, isBlind);
		// Only negative statuses count as failure; zero and positive values return this object.
		if (status < 0) {
			
			// error case 
			return null;
		}

		return this;
	}
	
	/**
	 * Native signatures are bound through JNI by name and parameter types. Renaming a method or
	 * reordering its parameters breaks the binding.
	 */
	private native int ntransferStart(RvHV2OIP hV2oipInst,
		RvHV2OIPIDAPP hV2oipTransferIdApp,
		RvHV2OIPCALL hV2oipCall,
		String destination,
		RvHV2OIPID hV2oipId, boolean bIsBlind);
		
	/**
	 * Destroy a transfer. 
	 * 
	 * @return status of the native layer, negative on failure.
	 */
	public int transferDestruct() {
		
		Log.d("DEBUG", "transferDestruct call");
		// Passes whatever transferStart left in hV2oipTransferId. Before any start, that is the
		// initial handle.
		return ntransferDestruct(hV2oipInst, hV2oipTransferId);
	}

	private native int ntransferDestruct(RvHV2OIP hV2oipInst, RvHV2OIPID hV2oipId);
	
	
	/**
	 * Complete a transfer. 
	 * 
	 * @param isTransferAgreed - whether the transfer is agreed
	 * 
	 * @return status of the native layer, negative on failure.
	 */
	public int transferComplete(Boolean isTransferAgreed) {
		
		Log.d("DEBUG", "transferComplete call");
		// The Boolean is unboxed here, so a null isTransferAgreed throws NullPointerException.
		return ntransferComplete(hV2oipTransferId, hV2oipAppInst, isTransferAgreed);
	}
	
	private native int ntransferComplete(RvHV2OIPID hV2oipId, 
		RvHV2OIPAPP hV2oipAppInst, boolean isTransferAgreed);
	

	/////////////////////////////////////////////////////////////////////////////////////////
	// private methods
	/////////////////////////////////////////////////////////////////////////////////////////
	private native int ngetClientInstanceHandles(RvHV2OIPCALL hV2oipCall, 
		RvHV2OIP hV2oipInst,
		RvHV2OIPAPP hV2oipAppInst);
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// callback-related (and transfer also)
	/////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * called when the transfer state changes.
	 * calls to pure virtual (interface) method
	 * 
	 * @param hV2oipId
	 * @param hV2oipIdApp
	 * @param nTransferParty
	 * @param nTransferState
	 * @param nTransferReason
	 */
	public static void transferStateChangedEv(RvHV2OIPID hV2oipId, 
		RvHV2OIPIDAPP hV2oipIdApp,
		int nTransferParty, int nTransferState, int nTransferReason) {

		// Raw ints from the native layer are converted to enums before the owning object is looked
		// up.
		RvV2oipTransferParty eTransferParty = RvV2oipTransferParty.set(nTransferParty);
		RvV2oipTransferState eTransferState = RvV2oipTransferState.set(nTransferState);
		RvV2oipTransferStateReason eTransferReason = RvV2oipTransferStateReason.set(nTransferReason);

		// get the transfer object from the RA and call its callback
		RvV2oipTransfer rvTransfer = (RvV2oipTransfer)hV2oipIdApp.GetObject();
		// No object attached to the app handle: the event is logged and dropped.
		if (rvTransfer == null)
		{
			Log.e("ERROR", "transferStateChanged: invalid transfer object");
			return;
		}
		Log.d(rvTransfer.LOG_TAG, "+++transferStateChanged(handle" + 
			hV2oipId.toString() + "):entering state(" + 
			nTransferState + "), reason:" + nTransferReason);

		// call the callback for transfer state changes
		rvTransfer.callbacks.transferStateChangedEv(rvTransfer, eTransferParty,
			eTransferState, eTransferReason);
	}
	
	/**
	 * on new auto outgoing event -  must be static 
	 * 
	 * @param hV2oipCall
	 * @param destination
	 * @return
	 */	
	public static RvHV2OIPCALLAPP onNewAutoOutgoingEv(RvHV2OIPCALL hV2oipCall, String destination) 
	{

		Log.d("DEBUG", "onNewAutoOutgoingEv call");
		// Static because it is invoked without an instance. It relies on m_client having been set
		// by a constructor.
		return m_client.newAutoOutgoingCall(hV2oipCall, destination);
	}	
}
