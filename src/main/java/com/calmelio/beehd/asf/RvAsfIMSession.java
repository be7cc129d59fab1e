/*
 * Describes an IM session whose operations are native instance methods, with no handle field in
 * Java. It also holds a Java-only listener and the chat-state and message-event values its
 * callbacks use. setListener only stores the reference; nothing here registers it with native
 * code.
 */
package com.calmelio.beehd.asf;

public class RvAsfIMSession 
{

	protected Listener listener;
	
	public  native String getSessionID();
	public  native void setSessionID (String sessionId);
	public  native RvAsfIMSessionFeature.RvAsfIMSessionParams getSessionParams();
	public  native int addParticipant( String participant);

	public  native void startSession();
	
	public  native int leave();
	public  native int sendMessage(String body);
	/**
	 * Overload that takes a structured message, message parameters and a caption instead of a
	 * plain body.
	 */
	public  native int sendMessage(RvAsfIMSessionFeature.RvAsfIMMessage message, RvAsfMessageParams P,String caption);
	public  native int participants (String[] participants);
	
	public  native String getLocalPath();
	public  native signalingContext getSignalingContext();
	
	public  native void setSignalingContext (signalingContext context);

	
	public void setListener(Listener cbListener)
	{
		this.listener = cbListener;
	}
	
	public Listener getListener()
	{
		return this.listener;
	}
	
	public enum ChatState
	{
		Illegal,
	    Active,
	    Inactive,
	    Gone,
	    Composing,
	    Paused 
	    
	    
	}
	
	public static enum MessageEvent
	{
		   Offline,
		   Delivered,
		   Displayed,
		   Composed

	}
	
	public abstract static class Listener
	{
		protected abstract void onNewMessage( RvAsfIMSessionFeature.RvAsfIMMessage message, String from);	
		protected abstract void onParticipantAdded(String contact, String displayName);
		protected abstract void onParticipantLeft(String contact);
		protected abstract void onChatState(ChatState state);
		protected abstract void onMessageEvent(String contact, MessageEvent event); 
	}
	
}
