/*
 * Builds one list row per contact held in GlobalStorage, showing the contact's name, address, a
 * presence icon with its label, and a message envelope. The constructor initialises that storage
 * with the context. getCount and getView then read contacts from it by position. getItem and
 * getItemId just echo the position, so callers get no entry object from the adapter. Each getView
 * call inflates a fresh row layout and ignores convertView.
 */
package com.calmelio.beehd.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;
import java.util.LinkedList;

import org.jallanor.uctogether.R;

public class ContactsDataAdapter extends BaseAdapter {
	private Context mContext;
	GlobalStorage mStorage = new GlobalStorage();

	public ContactsDataAdapter(Context c) {
		mContext = c;
		mStorage.init(c);
	}

	/**
	 * The row count is read from storage on every call rather than cached here.
	 */
	public int getCount() {
		return mStorage.contactListGetCount();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(int position, View convertView, ViewGroup parent) {
        int resId;
        // TODO: optimization here: view findViewById & InflateParams    
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View newView = inflater.inflate(R.layout.contact_item, null); 

        GlobalStorage.ContactListEntry currentEntry = mStorage.contactListGetEntry(position);

        TextView tv = (TextView) newView.findViewById(R.id.ContEntTextName);
        // A null or empty name shows the "(Unknown)" placeholder instead of a blank row.
        if (currentEntry.name == null || currentEntry.name.contentEquals(""))
            tv.setText("(Unknown)");
        else
            tv.setText(currentEntry.name);

        tv = (TextView) newView.findViewById(R.id.ContEntTextAddress);
        TextView tvStatus = (TextView)newView.findViewById(R.id.ContEntTextPresenceStatus);
        tv.setText(currentEntry.uri);

        // The offline icon is the default and is kept for any presence code no case matches, such
        // as 0 or 7; the status label is then left as the layout has it.
        resId = R.drawable.contact_stat_offline;
        
        ImageView iv = (ImageView) newView.findViewById(R.id.ContEntImg);
        if (iv != null) {
        	int presenceStatus = currentEntry.presenceStatus;
            // With presence disabled in storage, every contact is drawn as offline (code 4)
            // whatever status it carries.
            if (!mStorage.getIsPresenceEnabled()) {
            	presenceStatus = 4; // offline
            }
        		
            switch (presenceStatus) {
	            case 1: resId = R.drawable.contact_stat_idle; tvStatus.setText(R.string.presence_state_idle); break;
	            case 2: resId = R.drawable.contact_stat_away; tvStatus.setText(R.string.presence_state_away); break;
	            case 3: resId = R.drawable.contact_stat_online; tvStatus.setText(R.string.presence_state_online); break;
	            case 4: resId = R.drawable.contact_stat_offline; tvStatus.setText(R.string.presence_state_offline); break;
	            case 6: resId = R.drawable.contact_stat_busy; tvStatus.setText(R.string.presence_state_busy); break;
	            // Code 5 changes only the icon; no status label is set for it.
	            case 5: resId = R.drawable.phone; break;
            }
        }
        iv.setImageResource(resId);
                
        ImageView imImageView = (ImageView) newView.findViewById(R.id.ContIMImg);
        if (imImageView != null) {
            boolean read; 

            // The envelope is hidden both when storage has no message list for this address and
            // when the list is empty.
            LinkedList<GlobalStorage.IMListEntry> messages = mStorage.getMessages(currentEntry.uri);
                    
            if (messages == null)
            {
            	imImageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                if (messages.size() != 0)
                {
                	imImageView.setVisibility(View.VISIBLE);
	            	read = true;
                    // A row counts as read only if every message has a recorded open time at or
                    // after the message time. Messages at 9:50 and 10:05 with a last open at 10:00
                    // give unread, because 10:05 is later. The scan stops at the first message
                    // that has no recorded time or is newer.
                    for (GlobalStorage.IMListEntry imEntry : messages) 
                    {
                    	Date lastTime = mStorage.getLastTimeImActivityWasOpened(imEntry.uri);

	                    if (lastTime == null) 
	                    {
		                    read = false;
		                    break;
	                    }
		                    
	                    if (imEntry.time.compareTo(lastTime) > 0) 
	                    {
		                    read = false;
		                    break;
	                    }
                    }
                    if (!read) 
                    {
	                    imImageView.setImageResource(R.drawable.envelope_new16x16);
                    }
                    else 
                    {
                    	imImageView.setImageResource(R.drawable.envelope16x16);
                    }
                }
                else
                {
                	imImageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        return newView;
	}
}
