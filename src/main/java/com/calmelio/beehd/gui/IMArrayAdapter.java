/*
 * Turns the stored chat lines of one conversation into list rows. setUri picks the conversation,
 * updateData copies GlobalStorage's messages for it into OneComment items, and getView draws each
 * one as a coloured bubble on the left or right. setUri has to come before updateData for the rows
 * to belong to the intended conversation.
 */
package com.calmelio.beehd.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.jallanor.uctogether.R;

/**
 * Chat lines of the conversation with one uri, as stored in GlobalStorage's message list.
 */
public class IMArrayAdapter extends ArrayAdapter<OneComment> {

	private final int mLayout;
	private final GlobalStorage mStorage = new GlobalStorage();
	private String uri = "";

	public IMArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mLayout = textViewResourceId;
	}

	public void setUri(String uri) {
		// Null is mapped to an empty text, so getMessages is never handed null.
		this.uri = uri == null ? "" : uri;
	}

	/**
	 * Rebuilds the rows from the stored conversation.
	 */
	public void updateData() {
		// Clearing first keeps a second updateData from appending the same messages again.
		clear();
		for (GlobalStorage.IMListEntry entry : mStorage.getMessages(uri))
			add(new OneComment(entry.isRemote, entry.isError, entry.text));
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever it showed before, so the text, background and alignment
		// are all set again below on every call.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
		OneComment comment = getItem(position);
		TextView text = (TextView) row.findViewById(R.id.imComment);
		text.setText(comment.comment);
		// An error line is red whichever side it is on; otherwise left lines are yellow and right
		// lines green.
		text.setBackgroundResource(comment.isError ? R.drawable.bubble_red
				: comment.left ? R.drawable.bubble_yellow : R.drawable.bubble_green);
		((LinearLayout) row.findViewById(R.id.wrapper)).setGravity(comment.left ? Gravity.LEFT : Gravity.RIGHT);
		return row;
	}
}
