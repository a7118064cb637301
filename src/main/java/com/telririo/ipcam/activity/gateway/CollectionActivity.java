/*
 * Shows and edits a list of favourite TV channels kept on a smart-home gateway for the device
 * passed in the intent. On create the activity asks the SDK for gateway credentials, and every
 * reply comes back through atSmarthomeBackCall; once a token and dynamic key exist,
 * afterHasTokenKey queries the stored collection. Query, add and delete replies rebuild or adjust
 * mData, which the inner adapter renders directly. Tapping the title bar's right button or a row
 * opens the popup, which sends add or delete requests whose results arrive later through the same
 * callback, so the list changes only on the gateway's reply.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telririo.ipcam.R;
import com.telririo.ipcam.entity.CollectionBean;
import com.telririo.ipcam.entity.DeviceManagerBean;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.network.ATGatewaySDK;
import com.telririo.ipcam.views.MyTitleBar;
import com.telririo.ipcamlibrary.server.IDataUpCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives gateway JSON as an IDataUpCallBack; the fields below hold the session credentials and
 * the list state that the callback and both inner classes share.
 */
public class CollectionActivity extends ATActivityBase implements IDataUpCallBack{

  /**
   * Token and key stay null until a gateway_manager or login reply fills them, and they are sent
   * with every channel-collect request made afterwards.
   */
  private String mToken;
  private String mDynamicKey;
  private String mServerIp;
  private String mServerMac;
  /**
   * Backing list read directly by CollectionAdapter, so every change to it must be followed by
   * notifyDataSetChanged for the ListView to show it.
   */
  private List<CollectionBean> mData = new ArrayList<>();
  private CollectionAdapter mCollectionAdapter;
  private ListView mListView;
  private SwipeRefreshLayout mSrlLayout;
  private DeviceManagerBean mBean;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_list_view_find_camera);
    mServerIp = getIntent().getStringExtra("serverIp");
    mServerMac = getIntent().getStringExtra("serverMac");
    // Supplies device_name and room_name for every request; it is dereferenced without a null
    // check, so the intent must carry it.
    mBean = (DeviceManagerBean) getIntent().getSerializableExtra("bean");
    initView();
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ATGatewaySDK.getInstance().removeHttpCallbackListener(this);
  }

  private void initView() {
    MyTitleBar titleBar = (MyTitleBar) findViewById(R.id.titlebar);
    mSrlLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
    mListView = (ListView) findViewById(R.id.listview);
    titleBar.setTitle("收藏");
    titleBar.setRightButtonText("添加");
    titleBar.setClickListener(new TitleClickInter() {

      @Override
      public void rightClick() {
        // Passing null data opens the popup in add mode with empty fields and no delete action.
        new AddCollectionPopupWindow(CollectionActivity.this, null);
      }
    });
    mSrlLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public void onRefresh() {
      }
    });
    // The credential reply arrives asynchronously as msg_type "gateway_manager" and is handled in
    // atSmarthomeBackCall.
    ATGatewaySDK.getInstance().getGatewayManager(mServerIp);
    ATGatewaySDK.getInstance().addHttpCallbackListener(this);
  }

  private void initData() {
    mCollectionAdapter = new CollectionAdapter(this);
    mListView.setAdapter(mCollectionAdapter);

    ATGatewaySDK.getInstance().addHttpCallbackListener(this);
  }

  /**
   * Dispatches on two keys in turn: msg_type for data replies and cmd for the login handshake, so
   * one message passes through both switches unless the empty-query branch returns early.
   */
  @Override public void atSmarthomeBackCall(JSONObject jsonObject) {
    Log.e("devlog", "collection msg_type = " + jsonObject.optString("msg_type"));
    switch (jsonObject.optString("msg_type")) {
    case "gateway_manager":
      // This reply carries both credentials at once, so the collection query can be sent straight
      // away.
      mToken = jsonObject.optString("token");
      mDynamicKey = jsonObject.optString("dynamic_key");
      afterHasTokenKey();
      break;
    case "tv_channel_collect":
      switch (jsonObject.optString("command")){
      case "query":
        JSONArray channels = jsonObject.optJSONArray("channels");
        // A query reply replaces the whole list rather than merging with it.
        mData.clear();
        // an empty collection comes back as a single "{}" entry
        if (channels != null && !"{}".equals(channels.optJSONObject(0).toString())){
          // Each entry maps to a bean by three string fields; missing keys become "" through
          // optString, so {"channel_num":"5"} yields number "5" with empty name and image.
          for (int i = 0 ; i < channels.length(); i++){
            JSONObject json = channels.optJSONObject(i);
            CollectionBean collectionBean = new CollectionBean();
            collectionBean.setChannel_image(json.optString("channel_image"));
            collectionBean.setChannel_name(json.optString("channel_name"));
            collectionBean.setChannel_num(json.optString("channel_num"));
            mData.add(collectionBean);
          }
          mCollectionAdapter.notifyDataSetChanged();
          break;
        }
        // Reached when the array is missing or holds only the empty marker: the list stays
        // cleared, and return skips the cmd switch below.
        mCollectionAdapter.notifyDataSetChanged();
        return;
      // The add reply echoes the new channel, which is appended at the end without re-querying.
      case "add":
        CollectionBean addBean = new CollectionBean();
        addBean.setChannel_image(jsonObject.optString("channel_image"));
        addBean.setChannel_name(jsonObject.optString("channel_name"));
        addBean.setChannel_num(jsonObject.optString("channel_num"));
        mData.add(addBean);
        mCollectionAdapter.notifyDataSetChanged();
        break;
      case "delete":
        // Removes only the first entry whose channel_num string matches; the break right after the
        // removal keeps the shifting indices from mattering. Matching is by text, so "05" does not
        // match "5".
        for (int i = 0 ; i < mData.size() ; i ++){
          CollectionBean bean = mData.get(i);
          if (jsonObject.optString("channel_num").equals(bean.getChannel_num())) {
            mData.remove(i);
            mCollectionAdapter.notifyDataSetChanged();
            break;
          }
        }
        break;
        default:
          break;
      }

      break;

    }
    // Login handshake: each reply brings one credential, and prepareToLogin runs only when the
    // other is already non-empty, so whichever of the two arrives second triggers it.
    switch (jsonObject.optString("cmd")) {
    case "get_dynamic_passwd":
      mDynamicKey = jsonObject.optString("dynamic_passwd");
      if (!TextUtils.isEmpty(mToken)) {
        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
      }
      break;
    case "login_nopasswd":
      mToken = jsonObject.optString("token");
      if (!TextUtils.isEmpty(mDynamicKey)) {
        ATGatewaySDK.getInstance().prepareToLogin(mToken, mDynamicKey);
      }
      break;
    // After the device id is set, the collection is queried again with the current credentials.
    case "set_dev_id":
      afterHasTokenKey();
      break;
    case "send_msg":
      break;
    }
  }

  /**
   * Queries the collection first, then hands the same token and key to the SDK for its ZigBee
   * calls.
   */
  private void afterHasTokenKey() {
    ATGatewaySDK.getInstance()
        .getChannelCollect(mServerIp, mToken, mDynamicKey,mBean.getDevice_name(), mBean.getRoom_name());
    ATGatewaySDK.getInstance().setZigBeeToken(mToken);
    ATGatewaySDK.getInstance().setZigBeeKey(mDynamicKey);
  }

  /**
   * Reads the outer activity's mData directly rather than holding its own copy.
   */
  public class CollectionAdapter extends BaseAdapter {

    private final Context mContext;
    private final LayoutInflater mInflater;

    public CollectionAdapter(Context context) {
      this.mContext = context;
      this.mInflater = LayoutInflater.from(mContext);
    }

    @Override public int getCount() {
      return mData.size();
    }

    @Override public CollectionBean getItem(int position) {
      return mData.get(position);
    }

    /**
     * The row position doubles as the id, since channels carry no separate numeric key here.
     */
    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      // convertView is ignored, so every row is inflated fresh and gets a new click listener bound
      // to its own bean.
      View view = mInflater.inflate(R.layout.item_lv_collection, parent, false);
      TextView tvCollection = (TextView) view.findViewById(R.id.tv_collection);
      ImageView ivCollection = (ImageView) view.findViewById(R.id.iv_collection);
      final CollectionBean bean = mData.get(position);
      tvCollection.setText(bean.getChannel_name());
      view.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Opens the popup in edit mode, prefilled with this row's name and number.
          new AddCollectionPopupWindow(mContext, bean);
        }
      });
      return view;
    }
  }

  /**
   * Building one shows it immediately: the constructor creates and displays its own inner mWindow.
   * The mData field here holds the edited channel and hides the outer list inside this class.
   */
  public class AddCollectionPopupWindow extends PopupWindow {

    private PopupWindow mWindow;
    private CollectionBean mData;

    public AddCollectionPopupWindow(Context context, CollectionBean data) {
      mData = data;
      View view = LayoutInflater.from(context).inflate(R.layout.pop_add_collection, null, false);
      // Full-screen and focusable, so the EditTexts can take keyboard input and the background
      // layout covers the screen to catch outside taps.
      mWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
      mWindow.setBackgroundDrawable(new ColorDrawable(0));
      mWindow.setOutsideTouchable(true);
      mWindow.setTouchable(true);
      init(view);
      // mSrlLayout is used only as the anchor view for placing the window at the centre of the
      // screen.
      mWindow.showAtLocation(mSrlLayout, Gravity.CENTER, 0, 0);
    }

    private void init(View view) {
      ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
      final EditText etName = (EditText) view.findViewById(R.id.et_name);
      final EditText etChannel = (EditText) view.findViewById(R.id.et_channel);
      Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
      Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
      if (mData != null) {
        etName.setText(mData.getChannel_name());
        etChannel.setText(mData.getChannel_num());
      }
      // Tapping the full-screen background dismisses the popup.
      view.findViewById(R.id.fl_layout).setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          mWindow.dismiss();
        }
      });
      // swallow clicks on the dialog body so they don't reach the dismissing background
      view.findViewById(R.id.rl_layout).setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
        }
      });
      btnCancel.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          mWindow.dismiss();
        }
      });
      btnConfirm.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Confirm always sends an add request, in edit mode as well; the list gains the entry
          // when the add reply arrives.
          String channel = etChannel.getText().toString();
          String name = etName.getText().toString();
          if (!TextUtils.isEmpty(channel) && !TextUtils.isEmpty(name)) {
            try {
              // Integer.valueOf throws before any request goes out for input such as "abc", "12a"
              // or a number beyond int range, and the catch keeps the popup open for correction.
              ATGatewaySDK.getInstance().addChannelCollect(mServerIp, mToken, mDynamicKey,mBean.getDevice_name(), mBean.getRoom_name(), name, Integer.valueOf(channel), "tv_default");
            } catch (NumberFormatException e) {
              showToast("频道必须是数字");
              return;
            }
            // Dismissed without waiting for the gateway; the list updates later from the add
            // reply.
            mWindow.dismiss();
          } else {
            showToast("名字与频道不能为空");
          }
        }
      });
      ivDelete.setOnClickListener(new View.OnClickListener() {

        @Override public void onClick(View v) {
          // Delete is possible only in edit mode; the stored channel number is parsed to int for
          // the request, and the row disappears when the delete reply arrives.
          if (mData != null) {
            ATGatewaySDK.getInstance()
                .deleteChannelCollect(mServerIp, mToken, mDynamicKey, mBean.getDevice_name(),
                    mBean.getRoom_name(), Integer.valueOf(mData.getChannel_num()));
            mWindow.dismiss();
          }
        }
      });
    }
  }
}
