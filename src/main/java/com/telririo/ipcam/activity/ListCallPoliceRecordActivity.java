/*
 * Sets its title on the reused friend-manager list layout. While the activity exists, it logs
 * every message ATCameraSDK delivers. The listener is registered in onCreate and removed in
 * onDestroy, and the stored reference makes sure the same instance is taken off.
 */
package com.telririo.ipcam.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.ATCameraSDK;
import com.telririo.ipcamlibrary.listener.DataCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class ListCallPoliceRecordActivity extends ATActivityBase{
    private List<String> callData = new ArrayList<>();
    /**
     * Stored so onDestroy can remove exactly the listener that onCreate registered.
     */
    private DataCallbackListener mDataCallbackListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);
        MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.titlebar);
        titleBar.setBarText("报警记录");
        ListView lvIpcamFriendList = (ListView) findViewById(R.id.lv_ipcam_friendlist);
        // Each message is only logged; nothing is parsed or displayed on this screen.
        ATCameraSDK.getInstance().addDataCallbackListener(mDataCallbackListener = new DataCallbackListener() {
            @Override
            public void onReceivedData(String jsonstring) {
                Log.e("onReceivedData", "ListCallPoliceRecordActivity = " + jsonstring);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener after the base class has finished its own onDestroy work.
        ATCameraSDK.getInstance().removeDataCallbackListener(mDataCallbackListener);
    }

    /**
     * Adapter over callData: the row count treats a null list as empty, items are read by position
     * from callData, and the item id is the position itself.
     */
    class CallPoliceRecordAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;

        public CallPoliceRecordAdapter(List<String> friendList, Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return callData !=null? callData.size():0;
        }

        @Override
        public Object getItem(int position) {
            return callData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            return view;
        }
    }
}
