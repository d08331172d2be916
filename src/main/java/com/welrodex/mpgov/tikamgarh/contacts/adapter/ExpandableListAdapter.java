/*
 * Checkbox expandable list for ComposeActivity: groups are category names, and children are the
 * contacts of the category at the same index. Selection lives in two sparse arrays. One holds
 * contacts keyed by child id, and the other holds whole categories keyed by group index. Ticking a
 * child reports the contact to the activity and marks its group once every child is ticked, while
 * unticking a child clears that mark. Ticking a group marks all its children and reports the
 * category as a whole; unticking clears them and reports the removal. deselectAll drops both
 * selections.
 */
package com.welrodex.mpgov.tikamgarh.contacts.adapter;

import android.support.v7.widget.AppCompatCheckBox;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welrodex.mpgov.tikamgarh.contacts.ComposeActivity;
import com.welrodex.mpgov.tikamgarh.contacts.R;
import com.welrodex.mpgov.tikamgarh.contacts.model.Contact;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * child.get(g) must hold the contacts of groupNames.get(g). Both lists are kept by reference.
     */
    private List<List<Contact>> child;
    private List<String> groupNames;
    private LayoutInflater inflater;
    /**
     * A key is present with true only while that contact is selected. Entries are deleted rather
     * than set to false, so get returns false for unselected ids.
     */
    private SparseBooleanArray mSelectIds = new SparseBooleanArray();
    private SparseBooleanArray mSelectCategoryIds = new SparseBooleanArray();
    private ComposeActivity mActivity;

    public ExpandableListAdapter(ComposeActivity activity, List<String> groupNames,
            List<List<Contact>> child) {
        mActivity = activity;
        this.groupNames = groupNames;
        this.child = child;
        this.inflater = LayoutInflater.from(activity);
    }

    public Object getChild(final int groupPosition, final int childPosition) {
        return child.get(groupPosition).get(childPosition);
    }


    public long getChildId(final int groupPosition, final int childPosition) {
        // Packs group and child into one id: group 2, child 5 gives 2 * 1024 + 5 = 2053. Ids stay
        // distinct only while each group has fewer than 1024 children.
        return groupPosition * 1024 + childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View row, ViewGroup parent) {

        ViewHolderChild viewHolder;

        // if it's not recycled, initialize some attributes
        if (row == null) {
            row = inflater.inflate(R.layout.row_item_category_select_child, parent, false);
            viewHolder = new ViewHolderChild(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderChild) row.getTag();
        }
        final Contact contact = child.get(groupPosition).get(childPosition);

        if (contact.getName() != null)
            viewHolder.tvTitle.setText(contact.getName().trim());
        else
            viewHolder.tvTitle.setText("");

        String det = "";
        if (contact.getPost() != null && !contact.getPost().isEmpty())
            det = contact.getPost().trim();
        if (contact.getPosting_loc() != null && !contact.getPosting_loc().isEmpty()) {
            if (!det.isEmpty())
                det += " , ";
            det += contact.getPosting_loc();
        }

        viewHolder.tvSubtitle.setText(det);
        // The listener is detached before setChecked so that restoring a recycled row's state does
        // not fire the listener bound for the row it showed before.
        viewHolder.mBox.setOnCheckedChangeListener(null);
        viewHolder.mBox.setChecked(mSelectIds.get((int) getChildId(groupPosition, childPosition)));
        viewHolder.mBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Compared with the stored state, so onAddedContact fires only when the
                        // contact was not already selected.
                        if (isChecked
                                && !mSelectIds.get((int) getChildId(groupPosition, childPosition))) {
                            mSelectIds.put((int) getChildId(groupPosition, childPosition), true);

                            mActivity.onAddedContact(contact);
                            // Once every child of the group is selected, the group is marked and
                            // redrawn checked. For example, with three children where 0 and 1 are
                            // ticked, ticking 2 marks the group. No onAddedCat is sent here; the
                            // activity has already had each contact.
                            if (!mSelectCategoryIds.get(groupPosition)) {
                                boolean isAllSelected = true;
                                for (int i = 0; i < child.get(groupPosition).size(); i++)
                                    if (!mSelectIds.get((int) getChildId(groupPosition, i))) {
                                        isAllSelected = false;
                                        break;
                                    }

                                if (isAllSelected) {
                                    mSelectCategoryIds.put(groupPosition, true);
                                    notifyDataSetChanged();
                                }
                            }

                        } else if (mSelectIds.get((int) getChildId(groupPosition, childPosition))) {
                            mSelectIds.delete((int) getChildId(groupPosition, childPosition));

                            mActivity.onRemoveContact(contact);
                            if (mSelectCategoryIds.get(groupPosition)) {
                                mSelectCategoryIds.delete(groupPosition);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });

        final ViewHolderChild holder = viewHolder;
        // A tap anywhere on the row toggles the box, which goes through the listener above.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.mBox.toggle();
            }
        });

        return row;
    }

    public int getChildrenCount(final int groupPosition) {
        return child.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    public int getGroupCount() {
        return groupNames.size();
    }

    public void isChecked() {
    }

    public long getGroupId(final int groupPosition) {
        return groupPosition * 1024;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View row, ViewGroup parent) {
        ViewHolder viewHolder;

        // if it's not recycled, initialize some attributes
        if (row == null) {
            row = inflater.inflate(R.layout.row_item_category_select, parent, false);
            viewHolder = new ViewHolder(row);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }
        // Detached before restoring the stored group state, so a recycled row's old listener does
        // not change the selection.
        viewHolder.mBox.setOnCheckedChangeListener(null);
        viewHolder.tvCategory.setText(groupNames.get(groupPosition));
        viewHolder.mBox.setChecked(mSelectCategoryIds.get(groupPosition));
        viewHolder.mBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        if (isChecked
                                && !mSelectCategoryIds.get(groupPosition)) {
                            // Every child id of the group is stored and the category is reported
                            // once with its full contact list. The redraw checks the child boxes
                            // while their listeners are detached, so no per-contact reports
                            // follow.
                            mSelectCategoryIds.put(groupPosition, true);

                            for (int i = 0; i < child.get(groupPosition).size(); i++)
                                mSelectIds.put((int) getChildId(groupPosition, i), true);

                            notifyDataSetChanged();
                            mActivity.onAddedCat(groupNames.get(groupPosition), child.get(groupPosition));

                        } else if (mSelectCategoryIds.get(groupPosition)) {
                            // Unticking a marked group deletes each selected child id and reports
                            // the whole category as removed.
                            mSelectCategoryIds.delete(groupPosition);

                            for (int i = 0; i < child.get(groupPosition).size(); i++)
                                if (mSelectIds.get((int) getChildId(groupPosition, i)))
                                    mSelectIds.delete((int) getChildId(groupPosition, i));

                            notifyDataSetChanged();
                            mActivity.onRemoveCat(groupNames.get(groupPosition), child.get(groupPosition));

                        }
                    }
                });

        // A tap on the group row asks the activity to expand the group; only the box itself
        // changes the selection.
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

               mActivity.expandGroup(groupPosition);


            }
        });
        return row;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(final int groupPosition,
                                     final int childPosition) {
        // Children are never selectable list items; selection runs through the checkbox and the
        // row click listener instead.
        return false;
    }

    /**
     * Clears both arrays and redraws, without calling the activity's remove callbacks.
     */
    public void deselectAll() {
        mSelectIds.clear();
        mSelectCategoryIds.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private final TextView tvCategory;
        private final AppCompatCheckBox mBox;

        ViewHolder(View v) {
            tvCategory = (TextView) v.findViewById(R.id.tv_row_title);
            mBox = (AppCompatCheckBox) v.findViewById(R.id.check_box_select);
        }
    }

    private static class ViewHolderChild {
        private final TextView tvTitle;
        private final AppCompatCheckBox mBox;
        private final TextView tvSubtitle;

        ViewHolderChild(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_row_title);
            mBox = (AppCompatCheckBox) v.findViewById(R.id.check_box_select);
            tvSubtitle = (TextView) v.findViewById(R.id.tv_row_subtitle);
        }
    }

}
