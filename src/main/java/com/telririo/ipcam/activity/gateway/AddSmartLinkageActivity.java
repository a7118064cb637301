/*
 * Builds one of four linkage-rule editors, picked by the "type" string extra the activity is
 * started with. initView shows only the sections that type needs and sets the title. initData
 * fills the two condition spinners, whose single selection callback tells them apart by comparing
 * the parent view. Inner full-screen popup classes handle repetition days, effect mode, scene
 * choice, switch choice and a start/end time range. Each popup is shown as soon as it is
 * constructed, anchored to the title bar. Only the time popup writes a result back, copying both
 * times into the activity's start and end labels when the user confirms.
 */
package com.telririo.ipcam.activity.gateway;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telririo.ipcam.R;
import com.telririo.ipcam.frame.ATActivityBase;
import com.telririo.ipcam.inter.TitleClickInter;
import com.telririo.ipcam.views.HorizontalListView;
import com.telririo.ipcam.views.MyTitleBar;

import java.util.ArrayList;
import java.util.List;

public class AddSmartLinkageActivity extends ATActivityBase implements AdapterView.OnItemSelectedListener {

    /**
     * Row source for ConditionsAdapter; its size is the adapter's row count. It is a separate list
     * from mSpConditionsTypeData, which feeds the type spinner.
     */
    private List<String> mConditionsTypeData = new ArrayList<>();
    /**
     * Linkage kind taken from the intent; initView switches on it to decide the title and which
     * sections are visible.
     */
    private String mType;
    /**
     * Start and end labels shared with WorkTimePopupWindow, which reads them to seed its fields
     * and writes them back on confirm.
     */
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private Spinner mSpConditionsType;
    /**
     * Spinner choices in display order; the position given to onItemSelected indexes this list, so
     * position 2 is "PM2.5".
     */
    private List<String> mSpConditionsTypeData;
    private Spinner mSpConditionsMode;
    /**
     * Comparison operators for the condition; position 0 is "大于" and position 4 is "等于".
     */
    private List<String> mSpConditionsModeData;
    /**
     * Kept as a field because every popup uses it as the anchor view for showAtLocation.
     */
    private MyTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_smart_linkage);
        // mType must be read before initView, whose switch depends on it. initData runs after
        // initView because it needs the spinners found there.
        mType = getIntent().getStringExtra("type");
        initView();
        initData();
    }

    private void initView() {
        mTitleBar = (MyTitleBar) findViewById(R.id.title_bar);
        EditText etLinkageName = (EditText) findViewById(R.id.et_linkage_name);
        TextView tvPerformTimeTitle = (TextView) findViewById(R.id.tv_perform_time_title);
        TextView tvPerformTime = (TextView) findViewById(R.id.tv_perform_time);
        TextView tvTriggerSourceTitle = (TextView) findViewById(R.id.tv_trigger_source_title);
        TextView tvTriggerSource = (TextView) findViewById(R.id.tv_trigger_source);
        TextView tvEffectTime = (TextView) findViewById(R.id.tv_effect_time);
        LinearLayout llEffectTime = (LinearLayout) findViewById(R.id.ll_effect_time);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        TextView tvSceneTitle = (TextView) findViewById(R.id.tv_scene_title);
        TextView tvScene = (TextView) findViewById(R.id.tv_scene);
        TextView tvRepetitionTitle = (TextView) findViewById(R.id.tv_repetition_title);
        TextView tvRepetition = (TextView) findViewById(R.id.tv_repetition);
        TextView tvEffectMode = (TextView) findViewById(R.id.tv_effect_mode);
        LinearLayout llConditions = (LinearLayout) findViewById(R.id.ll_conditions);
        RadioGroup rgConditions = (RadioGroup) findViewById(R.id.rg_conditions);
        RadioButton rbAny = (RadioButton) findViewById(R.id.rb_any);
        RadioButton rbAll = (RadioButton) findViewById(R.id.rb_all);
        LinearLayout llAddConditions = (LinearLayout) findViewById(R.id.ll_add_conditions);
        mSpConditionsType = (Spinner) findViewById(R.id.sp_conditions_type);
        mSpConditionsMode = (Spinner) findViewById(R.id.sp_conditions_mode);
        EditText etConditions = (EditText) findViewById(R.id.et_conditions);
        ImageView ivConditions = (ImageView) findViewById(R.id.iv_conditions);
        TextView tvAddSwitchTitle = (TextView) findViewById(R.id.tv_add_switch_title);
        HorizontalListView hlvList = (HorizontalListView) findViewById(R.id.hlv_list);
        TextView tvAddSwitch = (TextView) findViewById(R.id.tv_add_switch);

        // Each case turns on the sections for one linkage kind. A type matching no case keeps the
        // layout's own title and default visibilities.
        switch (mType) {
            // Security linkage shows trigger source, effect time range, scene and effect mode.
            case "security_control_manager":
                mTitleBar.setTitle("安防联动");
                tvTriggerSourceTitle.setVisibility(View.VISIBLE);
                tvTriggerSource.setVisibility(View.VISIBLE);
                tvEffectTime.setVisibility(View.VISIBLE);
                llEffectTime.setVisibility(View.VISIBLE);
                tvSceneTitle.setVisibility(View.VISIBLE);
                tvScene.setVisibility(View.VISIBLE);
                tvEffectMode.setVisibility(View.VISIBLE);
                break;
            // Environment linkage shows trigger source, scene and effect mode, plus the condition
            // block with its any/all group, the spinner row and the horizontal list.
            case "environment_control_manager":
                mTitleBar.setTitle("环境联动");
                tvTriggerSourceTitle.setVisibility(View.VISIBLE);
                tvTriggerSource.setVisibility(View.VISIBLE);
                tvSceneTitle.setVisibility(View.VISIBLE);
                tvScene.setVisibility(View.VISIBLE);
                tvEffectMode.setVisibility(View.VISIBLE);
                llConditions.setVisibility(View.VISIBLE);
                llAddConditions.setVisibility(View.VISIBLE);
                hlvList.setVisibility(View.VISIBLE);
                break;
            // Timer linkage shows perform time, scene and repetition instead of a trigger source.
            case "timer_control_manager":
                mTitleBar.setTitle("定时联动");
                tvPerformTimeTitle.setVisibility(View.VISIBLE);
                tvPerformTime.setVisibility(View.VISIBLE);
                tvSceneTitle.setVisibility(View.VISIBLE);
                tvScene.setVisibility(View.VISIBLE);
                tvRepetitionTitle.setVisibility(View.VISIBLE);
                tvRepetition.setVisibility(View.VISIBLE);
                break;
            // Multi-control linkage shows only the switch title, the horizontal list and the
            // add-switch label.
            case "more_control_manager":
                mTitleBar.setTitle("多控联动");
                tvAddSwitchTitle.setVisibility(View.VISIBLE);
                hlvList.setVisibility(View.VISIBLE);
                tvAddSwitch.setVisibility(View.VISIBLE);
                break;
        }

        // Blanks the right button text and installs a listener whose right click does nothing.
        // Only rightClick is overridden here.
        mTitleBar.setRightButtonText("");
        mTitleBar.setClickListener(new TitleClickInter() {
            @Override
            public void rightClick() {
            }
        });
    }

    /**
     * The spinners are populated the same way for every linkage type, even when their row is
     * hidden. The ConditionsAdapter built here is never attached to a view.
     */
    private void initData() {
        ConditionsAdapter conditionsAdapter = new ConditionsAdapter(this);

        mSpConditionsTypeData = new ArrayList<>();
        mSpConditionsTypeData.add("温度");
        mSpConditionsTypeData.add("湿度");
        mSpConditionsTypeData.add("PM2.5");
        mSpConditionsTypeData.add("VOC");
        mSpConditionsTypeData.add("CO2");
        mSpConditionsTypeData.add("光感");

        mSpConditionsModeData = new ArrayList<>();
        mSpConditionsModeData.add("大于");
        mSpConditionsModeData.add("大于等于");
        mSpConditionsModeData.add("小于");
        mSpConditionsModeData.add("小于等于");
        mSpConditionsModeData.add("等于");

        // The same simple_spinner_item layout is used for both the closed spinner and its dropdown
        // rows.
        ArrayAdapter spConditionsTypeAdapter = new ArrayAdapter(this
                , android.R.layout.simple_spinner_item, mSpConditionsTypeData);
        spConditionsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        mSpConditionsType.setAdapter(spConditionsTypeAdapter);
        // Both spinners report to this activity, so onItemSelected must check which one fired.
        mSpConditionsType.setOnItemSelectedListener(this);

        ArrayAdapter spConditionsModeAdapter = new ArrayAdapter(this
                , android.R.layout.simple_spinner_item, mSpConditionsModeData);
        spConditionsModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        mSpConditionsMode.setAdapter(spConditionsModeAdapter);
        mSpConditionsMode.setOnItemSelectedListener(this);
    }

    /**
     * Branches on identity against the two spinner fields. A selection from any other AdapterView
     * falls through both tests.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mSpConditionsType) {

        } else if (parent == mSpConditionsMode) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * List adapter over mConditionsTypeData. Its count and items come straight from that list, and
     * the row position doubles as the item id.
     */
    private class ConditionsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context mContext;

        private ConditionsAdapter(Context context) {
            this.mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mConditionsTypeData.size();
        }

        @Override
        public Object getItem(int position) {
            return mConditionsTypeData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so no rows are recycled.
            // The row's content is not bound to the item at that position.
            View view = mInflater.inflate(R.layout.item_lv_conditions, parent, false);
            return view;
        }
    }

    /**
     * Repetition-day picker. The class extends PopupWindow, but the window actually shown and
     * dismissed is the inner mWindow.
     */
    private class RepetitionPopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        private RepetitionPopupWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_repetition, null, false);
            // Full-screen and focusable (the last argument), so the popup takes input until
            // dismissed. The transparent ColorDrawable gives it a see-through background, which
            // the outside-touch setting relies on.
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            // Shows the window from the constructor. The activity must therefore have run initView
            // first so mTitleBar is set, and creating an instance is enough to display it.
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            RelativeLayout rlLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            RadioGroup rgWeek = (RadioGroup) view.findViewById(R.id.rg_week);
            RadioButton rbMonday = (RadioButton) view.findViewById(R.id.rb_monday);
            RadioButton rbTuesday = (RadioButton) view.findViewById(R.id.rb_tuesday);
            RadioButton rbWednesday = (RadioButton) view.findViewById(R.id.rb_wednesday);
            RadioButton rbThursday = (RadioButton) view.findViewById(R.id.rb_thursday);
            RadioButton rbFriday = (RadioButton) view.findViewById(R.id.rb_friday);
            RadioButton rbSaturday = (RadioButton) view.findViewById(R.id.rb_saturday);
            RadioButton rbSunday = (RadioButton) view.findViewById(R.id.rb_sunday);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

            // The full-screen frame acts as a backdrop: a tap anywhere outside the inner panel
            // closes the popup.
            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // A listener on the inner panel consumes taps on it, so they do not fall through to
            // the backdrop and dismiss the popup.
            rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // Confirm only dismisses; the day checked in rgWeek is not read or stored.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
        }
    }

    /**
     * Effect-mode picker with four radio options, built like RepetitionPopupWindow: backdrop
     * dismisses, panel swallows taps, and both buttons close it without reading the selection.
     */
    private class EffectModePopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        private EffectModePopupWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_effect_mode, null, false);
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            RelativeLayout rlLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            RadioGroup rgEffectMode = (RadioGroup) view.findViewById(R.id.rg_effect_mode);
            RadioButton rbInHome = (RadioButton) view.findViewById(R.id.rb_in_home);
            RadioButton rbOutHome = (RadioButton) view.findViewById(R.id.rb_out_home);
            RadioButton rbSleeping = (RadioButton) view.findViewById(R.id.rb_sleeping);
            RadioButton rbRemoval = (RadioButton) view.findViewById(R.id.rb_removal);
            Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
        }
    }

    /**
     * Scene chooser: a list plus an add label that closes the popup. The list is found but given
     * no adapter here.
     */
    private class ScenePopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        private ScenePopupWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_linkage_scene, null, false);
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            ListView lvList = (ListView) view.findViewById(R.id.lv_list);
            TextView tvAdd = (TextView) view.findViewById(R.id.tv_add);

            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // Stops taps on the scene panel from reaching the dismissing backdrop.
            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
        }
    }

    /**
     * Switch chooser with the same shape as ScenePopupWindow, except its panel is a
     * RelativeLayout.
     */
    private class AddSwitchPopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        private AddSwitchPopupWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_add_switch, null, false);
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        private void init(View view) {
            FrameLayout flLayout = (FrameLayout) view.findViewById(R.id.fl_layout);
            RelativeLayout rlLayout = (RelativeLayout) view.findViewById(R.id.rl_layout);
            ListView lvList = (ListView) view.findViewById(R.id.lv_list);
            TextView tvAdd = (TextView) view.findViewById(R.id.tv_add);

            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            rlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
        }
    }

    /**
     * Edits a start/end time range with one 24-hour TimePicker shared between two text fields.
     * nowTextView marks the field the picker currently edits. The fields start from the activity's
     * labels and are copied back only on confirm; cancel and backdrop taps discard edits.
     */
    private class WorkTimePopupWindow extends PopupWindow {
        private PopupWindow mWindow;

        public WorkTimePopupWindow(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.pop_move_call_time, null, false);
            mWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT, true);
            mWindow.setBackgroundDrawable(new ColorDrawable(0));
            mWindow.setOutsideTouchable(true);
            mWindow.setTouchable(true);
            init(contentView);
            mWindow.showAtLocation(mTitleBar, Gravity.CENTER, 0, 0);
        }

        /**
         * Field the picker is writing into; null until the first selection, which init triggers by
         * clicking tvStart.
         */
        private TextView nowTextView;
        // Set while the picker is updated from code, so its change callback does not rewrite the text
        private boolean isChangeTime = false;

        private void init(View contentView) {
            FrameLayout flLayout = (FrameLayout) contentView.findViewById(R.id.fl_layout);
            LinearLayout llLayout = (LinearLayout) contentView.findViewById(R.id.ll_layout);
            final TextView tvStart = (TextView) contentView.findViewById(R.id.tv_start);
            final TextView tvEnd = (TextView) contentView.findViewById(R.id.tv_end);
            final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.time_picker);
            Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
            Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);

            // An empty activity label falls back to "0:00". Each field must hold text of the form
            // hours, colon, minutes, because the click handlers split it on ":".
            tvStart.setText(TextUtils.isEmpty(mTvStartTime.getText().toString()) ? "0:00" : mTvStartTime.getText().toString());
            tvEnd.setText(TextUtils.isEmpty(mTvEndTime.getText().toString()) ? "0:00" : mTvEndTime.getText().toString());

            // Hours then run 0–23, matching the unpadded hour written back by onTimeChanged.
            timePicker.setIs24HourView(true);

            flLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });

            llLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-tapping the field already being edited does nothing, so the picker keeps
                    // its current value.
                    if (nowTextView != tvStart) {
                        // The guard is raised before the setter calls because each may fire
                        // onTimeChanged. At that moment nowTextView is still the other field (or
                        // null on the first run), so without the guard that field would be
                        // overwritten or the callback would fail.
                        isChangeTime = true;

                        // Splits the label at the first colon: for "9:05" the hour is "9" → 9 and
                        // the minutes are "05" → 5.
                        timePicker.setCurrentHour(Integer.valueOf(tvStart.getText().toString().substring(0
                                , tvStart.getText().toString().indexOf(":"))));
                        timePicker.setCurrentMinute(Integer.valueOf(tvStart.getText().toString()
                                .substring(tvStart.getText().toString().indexOf(":") + 1)));

                        isChangeTime = false;

                        // nowTextView is switched only after the picker has been loaded. Then the
                        // backgrounds are swapped so the active field shows gray and the other
                        // shows white.
                        nowTextView = tvStart;
                        tvEnd.setBackgroundColor(getResources().getColor(android.R.color.white));
                        tvStart.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
                    }
                }
            });
            tvEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the start handler: the picker loads the end time, then the end
                    // field becomes the active, gray one.
                    if (nowTextView != tvEnd) {
                        isChangeTime = true;

                        timePicker.setCurrentHour(Integer.valueOf(tvEnd.getText().toString().substring(0
                                , tvEnd.getText().toString().indexOf(":"))));
                        timePicker.setCurrentMinute(Integer.valueOf(tvEnd.getText().toString()
                                .substring(tvEnd.getText().toString().indexOf(":") + 1)));

                        isChangeTime = false;

                        nowTextView = tvEnd;
                        tvStart.setBackgroundColor(getResources().getColor(android.R.color.white));
                        tvEnd.setBackgroundColor(getResources().getColor(R.color.bg_gray_color));
                    }
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWindow.dismiss();
                }
            });
            // Copies both popup fields to the activity's labels. The activity labels therefore
            // keep the same "H:MM" form that the next opening of this popup parses.
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String startTime = tvStart.getText().toString();
                    String endTime = tvEnd.getText().toString();
                    mTvStartTime.setText(startTime);
                    mTvEndTime.setText(endTime);
                    mWindow.dismiss();
                }
            });
            // User changes to the picker are written into whichever field is active. Changes made
            // by the click handlers are skipped through isChangeTime.
            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    if (!isChangeTime) {
                        // The hour is written unpadded and the minute is zero-padded to two
                        // digits: 9 and 5 give "9:05", and 14 and 30 give "14:30".
                        nowTextView.setText(new StringBuilder().append(hourOfDay).append(":").append(minute < 10 ? "0" + minute : minute));
                    }
                }
            });
            // Runs the start-field handler once. Because nowTextView is still null, the picker
            // loads the start time and tvStart becomes the active field before the popup appears.
            tvStart.performClick();
        }
    }
}
