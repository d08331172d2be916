/*
 * List adapter that fetches events over the network as soon as it is built, and shows each event's
 * title in the saved language with its from and to dates. The constructor turns on the activity's
 * progress display and passes itself to HttpCall.loadEventDetails as the listener. onSuccess
 * replaces the rows and turns progress off. onError empties the rows and hands the message to the
 * activity's error display.
 */
package com.welrodex.mpgov.tikamgarh.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrodex.mpgov.tikamgarh.contacts.EventListActivity;
import com.welrodex.mpgov.tikamgarh.contacts.R;
import com.welrodex.mpgov.tikamgarh.contacts.model.Event;
import com.welrodex.mpgov.tikamgarh.contacts.network.HttpCall;

import java.util.ArrayList;
import java.util.List;

public class EventListAdapter extends ArrayAdapter<Event> implements
        HttpCall.IOnEventsListener {

    private LayoutInflater inflater;

    /**
     * The only backing list. super receives no list, so getCount and getItem are overridden to
     * read this one.
     */
    private final List<Event> data;
    private int language;
    private EventListActivity mActivity;

    public EventListAdapter(EventListActivity activity) {
        super(activity, R.layout.row_item_event);
        this.mActivity = activity;
        this.inflater = activity.getLayoutInflater();
        data = new ArrayList<Event>();
        // Index from the same "User" preference MainActivity writes, defaulting to 0. It is read
        // once here, so every row uses the language saved at construction time.
        language = activity.getSharedPreferences("User", Context.MODE_PRIVATE).getInt("language", 0);

        // Progress is turned on before the request starts; the listener methods below turn it off
        // on success or show the error.
        mActivity.showProgress(true);
        HttpCall.loadEventDetails(this);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Event getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder viewHolder;

        // if it's not recycled, initialize some attributes
        if (row == null) {
            row = inflater.inflate(R.layout.row_item_event, parent, false);
            viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // The saved language index picks which title text the event returns.
        viewHolder.tvTitle.setText(getItem(position).getTitle(language));
        viewHolder.tvEventFrom.setText("From: " + getItem(position).getEventDateFrom());
        viewHolder.tvEventTo.setText("To: " + getItem(position).getEventDateTo());
        return row;
    }

    @Override
    public void onSuccess(List<Event> events) {

        // Rows are replaced rather than appended, so a repeated load does not duplicate events.
        data.clear();
        data.addAll(events);

        notifyDataSetChanged();

        mActivity.showProgress(false);
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onError(String message) {
        // Emptying the rows before showing the error means no events from an earlier load stay on
        // screen.
        data.clear();
        notifyDataSetChanged();
        mActivity.showError(message);
    }

    private static class ViewHolder {
        private final TextView tvTitle;
        private final TextView tvEventFrom;
        private final TextView tvEventTo;

        ViewHolder(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_row_title);
            tvEventFrom = (TextView) v.findViewById(R.id.tv_event_start);
            tvEventTo = (TextView) v.findViewById(R.id.tv_event_end);
        }
    }
}
