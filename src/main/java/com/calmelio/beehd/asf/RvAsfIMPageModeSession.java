package com.calmelio.beehd.asf;

import com.calmelio.beehd.utils.RvHandle;

/**
 * Wraps a native session pointer. Several wrappers can hold the same pointer, each with its own
 * Java listener field.
 */
public class RvAsfIMPageModeSession 
{
	
	private long mCSession;
	private Listener listener;
	
	public static abstract class Listener
	{
		protected abstract void onMessageResponseRcvd( Object context, int msgStatus,  String reason);
		protected abstract void onMsgSendFailure( Object context, int failureReason);
		protected abstract void onNewMessage(String messageContent, String sourceAddress);
	}
	
	/**
	 * The listener starts null here. A listener set on another wrapper of the same native session
	 * is not seen by this wrapper's getListener.
	 */
	public RvAsfIMPageModeSession (long cSession)
	{
		mCSession = cSession;
		listener = null;
	}
	
	public  long getNativeSession()
	{
		return mCSession;
	}
	
	/**
	 * The native side is registered before the Java field changes.
	 */
	public void setListener(Listener cbListener)
	{
		nsetListener(mCSession, cbListener);
		this.listener = cbListener;
	}
	
	public Listener getListener()
	{
		return listener;
	}
	
	/**
	 * pContext must be non-null. Only the raw value from Get() is passed on.
	 */
	public void setAppContext(RvHandle pContext)
	{
		nsetAppContext(mCSession, pContext.Get());
	}
	
	/**
	 * Always returns a new RvHandle, never null, whatever value native code gives.
	 */
	public RvHandle getAppContext ()
	{
		return new RvHandle(ngetAppContext (mCSession));
	}
	
	/**
	 * Returns null when native code gives no array. Otherwise index 0 is the local contact and
	 * index 1 the remote one, so the array needs at least two entries.
	 */
	public RvAsfIMPageModeFeature.RvAsfIMPageModeSessionParams getSessionParams()
	{
		RvAsfIMPageModeFeature.RvAsfIMPageModeSessionParams out_prm = null;
		String[] prm = ngetSessionParams (mCSession);
		if (null != prm)
		{
			out_prm = new RvAsfIMPageModeFeature.RvAsfIMPageModeSessionParams();
			out_prm.localContact = prm[0];
			out_prm.remoteContact = prm[1];

		}
		return out_prm;
	}
	
	public String getSessionID()
	{
		return ngetSessionID(mCSession);
	}
	/**
	 * MsgContext is passed to native code as an object, together with the body.
	 */
	public int sendMessage( Object MsgContext, String body)
	{
		return nsendMessage (mCSession,  MsgContext,  body);
	}
	
	private native String[] ngetSessionParams(long cSession);
	private native long ngetAppContext(long cSession);
	private native String ngetSessionID(long cSession);
	private native int  nsendMessage(long cSession, Object MsgContext, String body);
	private native void nsetAppContext(long cSession, long pContext);
	private native void nsetListener(long cSession, Listener cbListener);
	
	public enum RvSipTransactionStateChangeReason
	{
	    /* Transaction is terminated due to Error */
	    RVSIP_TRANSC_REASON_ERROR,
	    /* Reason not defined */
	    RVSIP_TRANSC_REASON_UNDEFINED,
	    /* Transaction is terminated due to User command */
	    RVSIP_TRANSC_REASON_USER_COMMAND,
	    /* Transaction is terminated due to Time-out */
	    RVSIP_TRANSC_REASON_TIME_OUT,
	    /* This is received when a transaction object is trying to obtain internal
	    	resources but the internal resource is full. This can be avoided by enlargening
	    	the size of the RvTimer pools that are defined upon SIP initialization.
	    */
	    RVSIP_TRANSC_REASON_RAN_OUT_OF_TIMERS,
	    /* Transaction is terminated due to the normal termination processing */
	    RVSIP_TRANSC_REASON_NORMAL_TERMINATION,
	    /* Transaction is terminated due to Transaction Manager command*/
	    RVSIP_TRANSC_REASON_TRANSACTION_MANAGER_COMMAND,
	    /* Server transaction, state changed due to a new request received*/
	    RVSIP_TRANSC_REASON_REQUEST_RECEIVED,
	    /* Server transaction, state changed due to ACK request received*/
	    RVSIP_TRANSC_REASON_ACK_RECEIVED,
	    /* Client transaction, state changed due to provisional response received*/
	    RVSIP_TRANSC_REASON_PROVISIONAL_RESPONSE_RECEIVED,
	    /* Client transaction, state changed due to successful response received*/
	    RVSIP_TRANSC_REASON_RESPONSE_SUCCESSFUL_RECVD,
	    /* Client transaction, state changed due to redirection response received*/
	    RVSIP_TRANSC_REASON_RESPONSE_REDIRECTION_RECVD,
	    /* Client transaction, state changed due to request failure response received*/
	    RVSIP_TRANSC_REASON_RESPONSE_REQUEST_FAILURE_RECVD,
	    /* Client transaction, state changed due to server failure response received*/
	    RVSIP_TRANSC_REASON_RESPONSE_SERVER_FAILURE_RECVD,
	    /* Client transaction, state changed due to global failure response received*/
	    RVSIP_TRANSC_REASON_RESPONSE_GLOBAL_FAILURE_RECVD,
	    /* The transaction is moved to Terminated state due to Cancel handling */
	    RVSIP_TRANSC_REASON_TRANSACTION_CANCELED,
	    /* Client transaction, state changed due to reliable provisional response received*/
	    RVSIP_TRANSC_REASON_RELIABLE_PROVISIONAL_RCVD,
	    /* The transaction is terminated due the a command from the transaction user*/
	    RVSIP_TRANSC_REASON_TRANSACTION_COMMAND,
	    /*Unsupported options are defined, so no response can be sent for this request*/
	    RVSIP_TRANSC_REASON_UNSUPPORTED_OPTION,
	    /*Network error was received when trying to send message on this transaction*/
	    RVSIP_TRANSC_REASON_NETWORK_ERROR,
	    /*503 response was received on this transaction and the selected IP address (FQDN) was taken*/
	    RVSIP_TRANSC_REASON_503_RECEIVED,
	    /*Message sending has been redirected to another IP address (FQDN) */
	    RVSIP_TRANSC_REASON_CONTINUE_DNS,
	    /* This value is relevant for a transaction that is controlled by a call-leg*/
	    RVSIP_TRANSC_REASON_CALL_LEG_MANAGER_COMMAND,
	    /* Transaction was detached from its owner */
	    RVSIP_TRANSC_REASON_DETACH_OWNER,
	    /* Reliable provisional response retransmissions time out expired */
	    RVSIP_TRANSC_REASON_REL_PROV_RESP_TIME_OUT,
	    /* The transaction is terminated due to a memory error */
	    RVSIP_TRANSC_REASON_OUT_OF_RESOURCES,
	    /* The transaction is terminated since its message was reprocessed by another transaction*/
	    RVSIP_TRANSC_REASON_REPROCESSED_BY_ANOTHER_TRANSC
	}
}
