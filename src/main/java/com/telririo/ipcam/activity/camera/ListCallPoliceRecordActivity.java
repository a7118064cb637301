/*
 * Shows the stored alarm history as a list and clears the unread-alarm flag. onCreate reads a JSON
 * array string from SPUtils under CallRecord and turns each object into a CallRecordBean in
 * callData. The adapter renders each bean as an alarm description and a time to the minute. false
 * is stored under CallWaring after parsing, whether or not parsing succeeded.
 */
package com.telririo.ipcam.activity.camera;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.CallRecordBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.utils.SPUtils;
import com.telririo.ipcam.views.MyTitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCallPoliceRecordActivity extends ATActivityBase {
    private List<CallRecordBean> callData=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipcam_friend_manager);

        MyTitleBar titlebar = (MyTitleBar) findViewById(R.id.titlebar);
        titlebar.setBarText("报警记录");

        ListView lvIpcamFriendList = (ListView) findViewById(R.id.lv_ipcam_friendlist);
        CallPoliceRecordAdapter adapter=new CallPoliceRecordAdapter(this);
        lvIpcamFriendList.setAdapter(adapter);
        lvIpcamFriendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("stone","position = "+position);
            }
        });
        // The default "[]" gives an empty list when no history has been stored.
        String callString=(String) SPUtils.get(this,"CallRecord","[]");
        Log.e("stone",callString);
        try {
            JSONArray array=new JSONArray(callString);
            for (int i=0;i<array.length();i++){
                JSONObject jo=(JSONObject) array.get(i);
                CallRecordBean bean=new CallRecordBean();
                // optInt gives 0 for absent fields, so a record without alarm_type is shown under
                // case 0.
                bean.setTime(jo.optInt("time"));
                bean.setMsg_type(jo.optString("msg_type"));
                bean.setDev_name(jo.optString("dev_name"));
                bean.setDev_type(jo.optInt("dev_type"));
                bean.setDev_addr(jo.optString("dev_addr"));
                bean.setAlarm_type(jo.optInt("alarm_type"));
                callData.add(bean);
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 消除报警提示
        SPUtils.put(ListCallPoliceRecordActivity.this,"CallWaring",false);
    }

    class CallPoliceRecordAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater inflater;
        public CallPoliceRecordAdapter(Context context){
            this.context=context;
            this.inflater=LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return callData != null ? callData.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView and its tagged holder when the list passes one in, so each row
            // layout is inflated only once.
            CallPoliceRecordHolder holder=null;
            if (convertView==null){
                convertView=inflater.inflate(R.layout.item_lv_call_police_record,parent,false);
                holder=new CallPoliceRecordHolder();
                holder.tvName=(TextView) convertView.findViewById(R.id.tv_name);
                holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            }else {
                holder=(CallPoliceRecordHolder)convertView.getTag();
            }
            CallRecordBean bean=callData.get(position);
            // Alarm types 0, 1 and 2 set a description; any other type clears the text.
            switch (bean.getAlarm_type()){
                case 0:
                    holder.tvName.setText("移动侦测报警");
                    break;
                case 1:
                    holder.tvName.setText("传感器报警（"+bean.getDev_name()+"）");
                    break;
                case 2:
                    holder.tvName.setText("婴儿哭闹报警");
                    break;
                default:
                    holder.tvName.setText("");
                    break;
            }
            // time is in seconds; the cast to long comes before the multiply because 1,700,000,000
            // × 1000 would overflow int (max 2,147,483,647).
            Date date=new Date((long) bean.getTime() *1000);
            // Formats in the device's default time zone.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd HH:mm");
            holder.tvTime.setText(sdf.format(date));
            return convertView;
        }
    }
    class CallPoliceRecordHolder {
        TextView tvName;
        TextView tvTime;
    }
}
