package com.welrodex.mpgov.tikamgarh.contacts.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.welrodex.mpgov.tikamgarh.contacts.R;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Keeps two lists. originalData is the full set the filter searches. data is what the list shows,
 * and it is replaced by filter results.
 */
public class DeptAdapter extends ArrayAdapter<Contact> {

	private LayoutInflater inflater;
	private List<Contact> originalData = new ArrayList<Contact>();
	private List<Contact> data;
	private ItemFilter mFilter = new ItemFilter();

	/**
	 * super receives no list, so count and item lookups are overridden to read data. The passed
	 * list itself becomes data until setDatas replaces it.
	 */
	public DeptAdapter(Activity activity, List<Contact> data) {
		super(activity, R.layout.row_item_dept);

		this.inflater = activity.getLayoutInflater();

		originalData.clear();
		originalData.addAll(data);

		this.data = data;

	}

	/**
	 * Replaces both lists with a new copy and does not notify, so a filter still running keeps
	 * the list it started on. MainActivity calls it on the UI thread and notifies afterwards.
	 */
	public void setDatas(List<Contact> data) {
		originalData = new ArrayList<Contact>(data);

		this.data = originalData;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Contact getItem(int position) {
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
			row = inflater.inflate(R.layout.row_item_dept, parent, false);
			viewHolder = new ViewHolder(row);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		if (data.get(position).getName() != null)
		viewHolder.tvTitle.setText(data.get(position).getName().trim());
		else
			viewHolder.tvTitle.setText("");

		// The subtitle joins post and posting location with " , " and skips whichever is empty.
		// Post "A" with location "B" gives "A , B"; only "B" gives "B".
		String det = "";
		if(data.get(position).getPost()!=null&& !data.get(position).getPost().isEmpty())
			det = data.get(position).getPost().trim();
		if(data.get(position).getPosting_loc()!=null&&!data.get(position).getPosting_loc().isEmpty()){
			if(!det.isEmpty())
				det+=" , ";
			det+=data.get(position).getPosting_loc();
		}

		viewHolder.tvSubtitle.setText(det);

		return row;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private static class ViewHolder {
		private final TextView tvTitle;
		private final TextView tvSubtitle;

		ViewHolder(View v) {
			tvTitle = (TextView) v.findViewById(R.id.tv_row_title);
			tvSubtitle = (TextView) v.findViewById(R.id.tv_row_subtitle);
		}
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// An empty or null query shows the full list again, passed by reference rather than
			// copied.
			if (constraint == null || constraint.length() == 0) {
				results.values = originalData;
				results.count = originalData.size();
			} else {
				String filterString = constraint.toString().toLowerCase(
						Locale.getDefault());

				List<Contact> list = originalData;

				int count = list.size();
				final ArrayList<Contact> filtered = new ArrayList<Contact>(count);

				Contact contact;

				for (int i = 0; i < count; i++) {
					contact = list.get(i);
					// Matching is case-insensitive on post and name concatenated with no
					// separator. Post "Clerk" and name "Ram" give "clerkram", so the query "kr"
					// matches. A null post or name adds nothing.
					String post = contact.getPost() == null ? "" : contact.getPost();
					String name = contact.getName() == null ? "" : contact.getName();
					if ((post + name).toLowerCase(Locale.getDefault())
							.contains(filterString))
						filtered.add(contact);
				}

				results.values = filtered;
				results.count = filtered.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Only the displayed list reference changes. originalData is left untouched so later
			// queries still search everything.
			if (results != null && results.values != null) {
				data = (ArrayList<Contact>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
