/*
 * Lists Server items in the item layout's name view, which ArrayAdapter inflates and recycles.
 */
package com.pelbefen.kebang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelbefen.kebang.R;
import com.pelbefen.kebang.vo.Server;

import java.util.ArrayList;

/**
 * @category 服务器列表的适配器，getItem返回Server
 */
public class SelectServerAdapter extends ArrayAdapter<Server> {

	public SelectServerAdapter(Context context, ArrayList<Server> list) {
		// The text view id tells ArrayAdapter where in the row layout to put each item's text.
		super(context, R.layout.select_server_activity_item,
				R.id.select_server_activity_item_servername, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Letting the base class build or reuse the row keeps its recycling; only the text is
		// replaced afterwards.
		View view = super.getView(position, convertView, parent);
		// 显示服务器名称而不是toString()
		TextView nameTV = (TextView) view
				.findViewById(R.id.select_server_activity_item_servername);
		nameTV.setText(getItem(position).getServername());
		return view;
	}

}
