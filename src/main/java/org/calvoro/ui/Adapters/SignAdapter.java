/*
 * Feeds a list of TaskSignEntity rows into an AdapterView, inflating adapter_sign_item once per
 * new row view and caching its text views in a ViewHolder stored as the view's tag. Each row shows
 * the entity's date above its btAmount, styled by whether status equals 1. When the date is the
 * literal "today", the localized Today string is shown instead.
 */
package org.calvoro.ui.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.calvoro.DataTaskHelper.beans.TaskSignEntity;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;

public class SignAdapter extends BaseAdapter {

	private Context context;
	private List<TaskSignEntity> list;

	public SignAdapter(Context context, List<TaskSignEntity> list) {
		this.context = context;
		setList(list);
	}

	/**
	 * A null list becomes an empty ArrayList, so getCount and the other list calls never hit null.
	 */
	public void setList(List<TaskSignEntity> list) {
		if (list != null)
			this.list = list;
		else
			this.list = new ArrayList<TaskSignEntity>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the entity's own id rather than from the position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh view is inflated and has its children looked up; a recycled one brings its
		// holder back through getTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.adapter_sign_item, null);
			holder.task_title = (TextView) convertView.findViewById(R.id.task_item_index);
			holder.task_item_num = (TextView) convertView.findViewById(R.id.task_item_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TaskSignEntity entity = list.get(position);
		// Both branches set text color, background and text, so a recycled row never keeps the
		// styling of the row it showed before.
		if (entity.status==1){
			holder.task_title.setTextColor(Color.parseColor("#FFFFFF"));
			holder.task_item_num.setTextColor(Color.parseColor("#0081FF"));
			holder.task_item_num.setBackgroundResource(R.drawable.bg_sign_item_1);
			holder.task_item_num.setText(entity.btAmount);
		}else{
			holder.task_title.setTextColor(Color.parseColor("#B0DAFF"));
			holder.task_item_num.setTextColor(Color.parseColor("#B0DAFF"));
			holder.task_item_num.setBackgroundResource(R.drawable.bg_sign_item_0);
			holder.task_item_num.setText(entity.btAmount);

		}
		if ("today".equals(entity.date)){
			holder.task_title.setText(LocaleController.getString(R.string.Today));
		}else{
			holder.task_title.setText(entity.date);
		}
		return convertView;
	}

	protected class ViewHolder {
		protected ImageView task_item_icon;
		protected TextView task_title;
		protected TextView task_item_num;
	}
}
