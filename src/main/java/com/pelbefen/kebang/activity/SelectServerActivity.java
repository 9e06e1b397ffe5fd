/*
 * Lists the available servers, downloaded as a text file at startup, and stores the one the user
 * picks as the remembered connection address. initData creates the preferences store and starts
 * GetServerTask. The task fetches and parses the list off the UI thread, and FillingData binds it
 * to the ListView. A tap writes the server's address, port and name into preferences, updates the
 * server label on LoginActivity and closes the screen.
 */
package com.pelbefen.kebang.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.LoginActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.adapter.SelectServerAdapter;
import com.pelbefen.kebang.net.HttpRequest;
import com.pelbefen.kebang.parser.GetServerParser;
import com.pelbefen.kebang.util.DataAsyncTask;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;
import com.pelbefen.kebang.vo.Server;

import java.util.ArrayList;

public class SelectServerActivity extends BaseActivity{

	private ListView listView;
	private SelectServerAdapter adapter;
	private SystemSharedPreferences perfer;

	@Override
	public void initView() {
		setLoadView(R.layout.select_server_activity,R.string.toptitle_select_server);

		topLeftBtn.setImageResource(R.drawable.base_icon_title_04_zh);
		topRightBtn.setVisibility(View.INVISIBLE);
		
		listView=(ListView) findViewById(R.id.select_server_activity_listview);
	}

	@Override
	public void initData() {
		perfer=new SystemSharedPreferences(this);
		new GetServerTask(mContext).execute("");
	}
	
	@Override
	public void initEvents() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Server vo = (Server) parent.getItemAtPosition(position);
				// Setting "ip_port" to "1" marks the address as remembered; SetipActivity checks
				// this flag to decide whether to show the saved values.
				perfer.setParams("ip_port", "1");
				perfer.setParams("rem_ip", vo.getServerip().trim());
				perfer.setParams("rem_port", vo.getPort().trim());
				perfer.setParams("rem_server_name", vo.getServername().trim());
				// Writes straight into a static view on LoginActivity, so the login screen shows
				// the choice once this activity finishes.
				LoginActivity.selectServerTV.setText(vo.getServername());
				finish();
			}
		});

	}

	@Override
	public void onClickTopLeftBtn() {
		finish();
	}

	@Override
	public void onClickTopRightBtn() {
		
	}

	@Override
	public void iSocketResponse(String responseStr) {
		
	}
	
	private class GetServerTask extends DataAsyncTask<Server> {

		public GetServerTask(Context context) {
			super(context);
		}
		@Override
		protected void initDataView() {
			
		}
		@Override
		protected void initDataEvent() {
		}
		@Override
		protected ArrayList<Server> getDataList(String... params) throws Exception {
			String url = "";
			// The app's language resource picks the list file: the simplified Chinese label
			// selects the Chinese list, and any other value selects the English one.
			if(mContext.getResources().getString(R.string.comm_language).equals("中文简体")){
				url += "https://www.servers.example/serverlist.txt";
			}else{
				url += "https://www.servers.example/serverlist_en.txt";
			}
			ArrayList<Server> list= GetServerParser.getServerList(HttpRequest.getResForGet(url, null));
			return list;
		}

		@Override
		protected void FillingData(ArrayList<Server> list) {
			// A null result leaves the list empty and shows no message.
			if(list!=null){
				adapter=new SelectServerAdapter(mContext, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
