/*
 * Shows a form for creating or editing one contact: a name, a SIP or H.323 address and six
 * call-option check boxes, sent to the service on OK. onCreate fills the form from whichever
 * static index in GlobalStorage the calling list set, either a history entry or an existing
 * contact, and clears that index once read. isValidated runs before anything is sent, and onClick
 * then builds the address string in the same prefix format that onCreate parses. When an existing
 * contact is being edited, the old entry is removed through the service and from storage before
 * the new one is added.
 */
package com.calmelio.beehd.gui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import org.jallanor.uctogether.R;

public class UserInfoAct  extends ClientActivity implements View.OnClickListener {
	
	/**
	 * Taken from the runtime class, so a subclass would log under its own name.
	 */
	private final String                 LOG_TAG = getClass().getName();
	
	private CheckBox isSecuredCheckBox;
	private CheckBox isEncryptedCheckBox;
	private CheckBox isForcedNoIceCheckBox;
	private CheckBox isForcedNoBfcpCheckBox;
	private CheckBox isForcedBfcpOnTcpCheckBox;
	private CheckBox isUseTlsSipSchemeCheckBox;



	GlobalStorage mStorage = new GlobalStorage();
	
	/**
	 * Index of the contact being edited, or -1 when the form creates a new contact; onClick uses
	 * it to remove the old entry, and it survives recreation through onSaveInstanceState.
	 */
	private int m_contactListEditContactIndex = -1; 
	

	

	//**********************************************************************/
	//		
	//		Activity lifecycle (create / destroy) 
	//
	//**********************************************************************/
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(LOG_TAG, "OnCreate" );
		
		setContentView(R.layout.new_contact);
		

		// add a click listener to the create button and call a method in case of a click    
		Button but = (Button) findViewById(R.id.buttonContactOK);
		but.setOnClickListener(this);
		
		// add a click listener to the cancel button and call a method in case of a click        
		Button but1 = (Button) findViewById(R.id.buttonContactCancel);
		but1.setOnClickListener(this);

		// add click listeners to the SIP / H323 radio buttons; SIP is selected by default
		RadioButton rb = (RadioButton) findViewById(R.id.radioButtonContactSIP); 
		rb.setOnClickListener(this);
		// onClick unchecks the other protocol button on each click, so both starting states are
		// set here by hand.
		rb.setChecked(true);
								
		rb = (RadioButton) findViewById(R.id.radioButtonContactH323); 
		rb.setOnClickListener(this);
		rb.setChecked(false);
		
		isSecuredCheckBox = (CheckBox) findViewById(R.id.isSecured);
		isEncryptedCheckBox = (CheckBox) findViewById(R.id.isEncrypted);
		isForcedNoIceCheckBox = (CheckBox) findViewById(R.id.isForcedNoIce);
		isForcedNoBfcpCheckBox = (CheckBox) findViewById(R.id.isForcedNoBfcp);
		isForcedBfcpOnTcpCheckBox = (CheckBox) findViewById(R.id.isForcedBfcpOnTcp);
		isUseTlsSipSchemeCheckBox = (CheckBox) findViewById(R.id.isUseTlsSipScheme);
				
		// take (what was written there by "list activity") new contact's fields mStorage name and address
		// from HistoryList entry / existing contact
		String name = null;
		String uri  = null;
		// A history entry takes precedence over an edit request; each static index is reset to -1
		// right after it is read, so the next opening of this form starts empty unless a list sets
		// one again.
		if (GlobalStorage.historyListNewContactIndex >= 0) {
			GlobalStorage.HistoryListEntry entry = mStorage.historyListGetEntry(GlobalStorage.historyListNewContactIndex); 
			name = entry.name;
			uri = entry.dialString;
			GlobalStorage.historyListNewContactIndex = -1;
		} else if (GlobalStorage.contactListEditContactIndex >= 0) {
			// editing existing contact
			GlobalStorage.ContactListEntry entry = mStorage.contactListGetEntry(GlobalStorage.contactListEditContactIndex);
			Log.i(LOG_TAG, "Get Contact Entry from mStorage name=" + entry.name + " uri=" + entry.uri + " secure=" +entry.isSecured +" encrypt="+entry.isEncrypted );
			name = entry.name;
			uri  = entry.uri;
			isSecuredCheckBox.setChecked(entry.isSecured);
			isEncryptedCheckBox.setChecked(entry.isEncrypted);
			isForcedNoIceCheckBox.setChecked(entry.isForceNoIce);
			isForcedNoBfcpCheckBox.setChecked(entry.isForceNoBfcp);
			isForcedBfcpOnTcpCheckBox.setChecked(entry.isForceBfcpOnTcp);
			isUseTlsSipSchemeCheckBox.setChecked(entry.isUseTlsSipScheme);
			// Copied into the instance because the static is cleared next; without it onClick
			// could not find the entry to replace.
			m_contactListEditContactIndex = GlobalStorage.contactListEditContactIndex;
			GlobalStorage.contactListEditContactIndex = -1;
		} else if (savedInstanceState != null) {
			// recreated (e.g. rotated): the views keep what was typed, the edited contact comes back
			m_contactListEditContactIndex = savedInstanceState.getInt("contactListEditContactIndex", -1);
		}
		
		if (name != null) {				
			EditText et = (EditText) findViewById(R.id.editTextContactName);
			// Double quotes are stripped, so a stored name written with surrounding quotes shows
			// without them.
			et.setText(name.replace("\"", ""));
		}
		
		if (uri != null) {
			// The H.323 prefix is matched case-sensitively, unlike the SIP one below; an address
			// with neither prefix leaves the address fields empty and the SIP default in place.
			if (uri.startsWith("H323:") == true) {
				RadioButton rb1 = (RadioButton) findViewById(R.id.radioButtonContactSIP); 
				rb1.setChecked(false);
				RadioButton rb2 = (RadioButton) findViewById(R.id.radioButtonContactH323); 			
				rb2.setChecked(true);
				 
				 if (uri.startsWith("H323:TA:") == true) {
					 RadioButton rb3 = (RadioButton) findViewById(R.id.radioButtonContactIP); 		    		 
					 rb3.setChecked(true);
					 EditText et3 = (EditText) findViewById(R.id.editTextIP);		    		 
					 et3.setText(uri.substring(8));
				 }				 				 				 
				 else if (uri.startsWith("H323:TEL:") == true) {
						 RadioButton rb3 = (RadioButton) findViewById(R.id.radioButtonContactTel); 		    		 
						 rb3.setChecked(true);
						 EditText et3 = (EditText) findViewById(R.id.editTextTel);		    		 
						 et3.setText(uri.substring(9));														 
				 }
				 else {
						 RadioButton rb3 = (RadioButton) findViewById(R.id.radioButtonContactAlias); 		    		 
						 rb3.setChecked(true);
						 EditText et3 = (EditText) findViewById(R.id.editTextAlias);		    		 
						 et3.setText(uri.substring(5));														 
				 }
			} else if (uri.toLowerCase().startsWith("sip:") == true || uri.toLowerCase().startsWith("sips:") == true) {
				RadioButton rb1 = (RadioButton) findViewById(R.id.radioButtonContactSIP); 
				rb1.setChecked(true);
				RadioButton rb2 = (RadioButton) findViewById(R.id.radioButtonContactH323); 			
				rb2.setChecked(false);
				
				EditText et = (EditText) findViewById(R.id.editTextSIP);		    		 
				// The whole address is lowered and every "sip:" and "sips:" is removed, so
				// "SIPS:Bob@host" shows as "bob@host"; onClick adds the scheme back from the
				// secured box on save.
				et.setText(uri.toLowerCase().replace("sip:", "").replace("sips:", ""));							
			}									
		}				
		// Paired with doUnbindService in onDestroy.
		doBindService();
	}
	
	
	
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	// Without this, a recreated form would treat the edited contact as new and leave the old
    	// entry in place.
    	outState.putInt("contactListEditContactIndex", m_contactListEditContactIndex);
    }

    @Override
    public void onDestroy() 
    {
    	Log.d(LOG_TAG,"onDestroy");
    	
    	doUnbindService();

        super.onDestroy();
    }

	
	//**********************************************************************/
	//      
	//      Message handling (from other parts of the application)    
	//
	//**********************************************************************/
	
	@Override
	void messageHandler(Message msg) {
		//shouldn't get any...
	}
	
	//**********************************************************************/
	//      
	//      Button click handlers     
	//
	//**********************************************************************/

	
	private boolean isValidated() {

		// Checks run in the order name, H.323 address, SIP address, and only the first failure
		// shows a toast; the result is false when any check fails.
		boolean res = true;
		
		// read the contact's name and addresses from the edit boxes
		EditText et = (EditText) findViewById(R.id.editTextContactName);
				
		String name = et.getText().toString();
						
		RadioButton rbH323 = (RadioButton) findViewById(R.id.radioButtonContactH323); 		
		RadioButton rbSIP = (RadioButton) findViewById(R.id.radioButtonContactSIP); 
		
		// point to the editText box (and get string if any)            
		EditText etSipUri = (EditText) findViewById(R.id.editTextSIP);
		String sipuri = etSipUri.getText().toString();
		EditText etHIP = (EditText) findViewById(R.id.editTextIP);
		String hip = etHIP.getText().toString();       
		EditText etSHtel = (EditText) findViewById(R.id.editTextTel);
		String htel = etSHtel.getText().toString();                             
		EditText etHAl = (EditText) findViewById(R.id.editTextAlias);
		String hall = etHAl.getText().toString();                       			
		// TODO: verify SIP uri ?
		
		if (name.length() == 0) {					
			res = false;                                                                            
			Toast.makeText(this, R.string.checkContactName, Toast.LENGTH_LONG).show();
		} else if (rbH323.isChecked() == true && (((RadioButton) findViewById(R.id.radioButtonContactIP)).isChecked() ? hip
				: ((RadioButton) findViewById(R.id.radioButtonContactTel)).isChecked() ? htel
				: ((RadioButton) findViewById(R.id.radioButtonContactAlias)).isChecked() ? hall : "").length() == 0) {
			// the address of the chosen kind (IP, number or alias) is empty: onClick would store only "H323:"
			res = false;                                                                            
			Toast.makeText(this, R.string.checkContactH323Address, Toast.LENGTH_LONG).show();				
		} else if ( rbSIP.isChecked() == true && sipuri.length() == 0 ) {
			res = false;                                                                            
			Toast.makeText(this, R.string.checkContactSipAddress, Toast.LENGTH_LONG).show();				
		}
	
		
		return res;
	}
	
	@Override
	public void onClick(View v) {
		// handle click events	    
		
		if (v.getId() == R.id.buttonContactCancel) {				
			// simply return to the main activity
            finish();
		}

		if (v.getId() == R.id.buttonContactOK) {				
			String uri = null;
			
			// A failed check leaves the form open behind the toast, so nothing is sent or deleted.
			if (isValidated() == false) {
				return;
			}
			
			EditText et = (EditText) findViewById(R.id.editTextContactName);
			
			String name = et.getText().toString();
			
			RadioButton rb = (RadioButton) findViewById(R.id.radioButtonContactH323); 
			
			if (rb.isChecked() == true) { 			// H323 uri
				// Built as "H323:" plus "TA:" and the IP, "TEL:" and the number, or just the
				// alias, the three forms onCreate parses back.
				uri = "H323:";
				
				RadioButton rb1 = (RadioButton) findViewById(R.id.radioButtonContactIP); 
				
				if (rb1.isChecked() == true) {
					uri += "TA:";
					
	    			EditText et1 = (EditText) findViewById(R.id.editTextIP);
	    		
	    			uri += et1.getText().toString();
				}
				
				RadioButton rb2 = (RadioButton) findViewById(R.id.radioButtonContactTel); 
				
				if (rb2.isChecked() == true) {
					uri += "TEL:";
					
					EditText et1 = (EditText) findViewById(R.id.editTextTel);
					    			
					uri += et1.getText().toString();					    			
				}
				
				RadioButton rb3 = (RadioButton) findViewById(R.id.radioButtonContactAlias);
				if (rb3.isChecked() == true) { 													    					    		
	    			EditText et1 = (EditText) findViewById(R.id.editTextAlias);
	    		
	    			uri += et1.getText().toString();	    				    										    		
				}
			}
			
			RadioButton rb1 = (RadioButton) findViewById(R.id.radioButtonContactSIP); 
			if (rb1.isChecked() == true) {	// SIP uri			
    			EditText et1 = (EditText) findViewById(R.id.editTextSIP);
    		
    			uri = et1.getText().toString();
    			
    			// The prefix test ignores case; a bare address gets "sips:" when the secured box
    			// is checked and "sip:" otherwise, so "bob@host" becomes "sips:bob@host" when
    			// secured.
    			if (uri.toUpperCase().startsWith("SIP:") == false &&
    				uri.toUpperCase().startsWith("SIPS:") == false) {
    				if (isSecuredCheckBox.isChecked() == true) {
    					uri = "sips:" + uri;
    				} else {
        				uri = "sip:" + uri;	    					
    				}
    			}
			}
			
			// add the new (or new! edited) contact!
			if (m_contactListEditContactIndex >= 0) {
				// new contact that was edit already existing contact - delete old. 
				GlobalStorage.ContactListEntry contact = mStorage.contactListGetEntry(m_contactListEditContactIndex);

				// The old entry is read first so the removal message carries its own name and uri,
				// which may differ from the edited ones.
				Bundle temp = new Bundle();
				
				temp.putString("uri", contact.uri);
				temp.putString("name", contact.name);		 

				// delete contact
				SendMessageToService(AppService.MSG_CONTACT_REMOVED_PRESENCE, 0, 0, temp);

				
				// Local storage loses the old entry only after the service is told; the new entry
				// is sent as an add below rather than written here.
				mStorage.contactListDeleteEntry(m_contactListEditContactIndex);
			}
			
			Bundle temp = new Bundle();
			
			// The receiver reads the fields by these exact key strings, so renaming a key here
			// breaks the add.
			temp.putString("uri", uri);
			temp.putString("name", name);		    			    									
			temp.putBoolean("isSecuredCheckBox", isSecuredCheckBox.isChecked());
			
			temp.putBoolean("isEncryptedCheckBox", isEncryptedCheckBox.isChecked());
			
			temp.putBoolean("isForcedNoIceCheckBox", isForcedNoIceCheckBox.isChecked());
			
			temp.putBoolean("isForcedNoBfcpCheckBox", isForcedNoBfcpCheckBox.isChecked());
			
			temp.putBoolean("isForcedBfcpOnTcpCheckBox", isForcedBfcpOnTcpCheckBox.isChecked());
			
			temp.putBoolean("isUseTlsSipSchemeCheckBox", isUseTlsSipSchemeCheckBox.isChecked());
								  
			// add contact
			SendMessageToService(AppService.MSG_CONTACT_ADDED_PRESENCE, 0, 0, temp);										
			finish();
		}
		
		// Clicking one protocol button unchecks the other, leaving a single protocol for
		// isValidated and onClick to act on.
		if (v.getId() == R.id.radioButtonContactSIP) {					    				
			RadioButton rb = (RadioButton) findViewById(R.id.radioButtonContactH323); 			
			rb.setChecked(false);
		}
		
		if (v.getId() == R.id.radioButtonContactH323) {					    				
			RadioButton rb = (RadioButton) findViewById(R.id.radioButtonContactSIP); 
			rb.setChecked(false);
		}
	}
	
	
	
}
