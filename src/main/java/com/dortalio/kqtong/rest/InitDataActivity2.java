/*
 * Shows the progress of a data download run by InitDataService and moves on when it finishes.
 * findView reads four saved success flags from the "loginvalue" preferences and registers a
 * receiver for four broadcast actions. It then starts the service, either directly or through
 * reload(). Each broadcast overwrites one flag and updates a status row. After points load, the
 * screen may forward to a caller-specific screen; after the dynamic result arrives, it goes to
 * MainActivity only when all four flags are true. onDestroy unregisters the receiver, so
 * registration must happen exactly once, in findView.
 */
package com.dortalio.kqtong.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortalio.kqtong.MainActivity;
import com.dortalio.kqtong.R;
import com.dortalio.kqtong.common.BaseActivity3;
import com.dortalio.kqtong.service.InitDataService;
import com.dortalio.kqtong.sp.SpOrderSoActivity;

public class InitDataActivity2 extends BaseActivity3 {

    ProgressBar bar;
    Button cannel, reload;
    TextView initBaseData, initPoint, initDynamic;
    SharedPreferences pre;
    /**
     * Each flag starts from its saved preference value and is then replaced by the extra of the
     * matching broadcast. The final check on the dynamic result combines all four.
     */
    boolean isLoadPointSuccess, isLoadStepSuccess, isLoadEunmSuccess, isLoadDynamicSuccess;
    /**
     * Holds the "Activity" extra read in initData; after a successful points load it selects
     * "Point" (MainActivity with that extra) or "SpOrderSoActivity", and any other value stays
     * here.
     */
    String activity;

    /**
     * Runs on the main thread for the actions added in registerReLoadReceiver. Every failure
     * branch makes the reload button visible so the user can retry.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("init", "InitDataActivity2收到广播" + action);
            // The enum and step results both write to the base-data row, so that row shows
            // whichever of the two arrived last.
            if (action.equals("InitDataService_initEmunForPoint")) {
                isLoadEunmSuccess = intent.getBooleanExtra("IsLoadEunmSuccess", false);
                if (!isLoadEunmSuccess) {
                    initBaseData.setText("下载失败");
                    reload.setVisibility(View.VISIBLE);
                } else
                    initBaseData.setText("下载成功");
            } else if (action.equals("InitDataService_initStep")) {
                isLoadStepSuccess = intent.getBooleanExtra("IsLoadStepSuccess", false);
                if (!isLoadStepSuccess) {
                    initBaseData.setText("下载失败");
                    reload.setVisibility(View.VISIBLE);
                } else
                    initBaseData.setText("下载成功");
            } else if (action.equals("InitDataService_initPoints")) {
                isLoadPointSuccess = intent.getBooleanExtra("IsLoadPointSuccess", false);
                if (!isLoadPointSuccess) {
                    initPoint.setText("下载失败");
                    reload.setVisibility(View.VISIBLE);
                } else {
                    initPoint.setText("下载成功");

                    // Forwarding here happens as soon as points succeed, without waiting for the
                    // dynamic result. If activity is null or another value, the screen waits for
                    // the dynamic broadcast.
                    if (activity != null && activity.equals("Point")) {
                        Intent intent_d = new Intent(InitDataActivity2.this,
                                MainActivity.class);
                        intent_d.putExtra("Activity", "Point");
                        startActivity(intent_d);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    } else if (activity != null && activity.equals("SpOrderSoActivity")) {
                        Intent intent_d = new Intent(InitDataActivity2.this,
                                SpOrderSoActivity.class);
                        startActivity(intent_d);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }
                }
            } else if (action.equals("InitDataService_initDynamic")) {
                isLoadDynamicSuccess = intent.getBooleanExtra("IsLoadDynamicSuccess", false);
                // All four flags must be true. For example, with points true, step false and
                // dynamic true, the failure toast shows and the screen stays open.
                if (!isLoadPointSuccess || !isLoadStepSuccess || !isLoadEunmSuccess || !isLoadDynamicSuccess) {
                    showToast("最新数据下载失败");
                    initDynamic.setText("下载失败");
                    reload.setVisibility(View.VISIBLE);
                } else {
                    showToast("最新数据下载完成");
                    Intent intent_d = new Intent(InitDataActivity2.this,
                            MainActivity.class);
                    startActivity(intent_d);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }
        }

    };

    void registerReLoadReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("InitDataService_initEmunForPoint");
        mFilter.addAction("InitDataService_initStep");
        mFilter.addAction("InitDataService_initPoints");
        mFilter.addAction("InitDataService_initDynamic");
        // Paired with unregisterReceiver in onDestroy; registering twice without unregistering
        // would leave the first registration behind.
        registerReceiver(receiver, mFilter);
    }

    @Override
    public void findView() {
        setContentView(R.layout.activity_initdata2);
        super.findView();
        back.setVisibility(View.GONE);
        bar = (ProgressBar) findViewById(R.id.initdata_bar);
        initBaseData = (TextView) findViewById(R.id.initbasedata_textview);
        initPoint = (TextView) findViewById(R.id.initpoint_textview);
        initDynamic = (TextView) findViewById(R.id.initdynamic_textview);
        reload = (Button) findViewById(R.id.initdata_reload);
        cannel = (Button) findViewById(R.id.initdata_cannel);
        pre = getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
        // These preferences use the same key names as the broadcast extras.
        isLoadEunmSuccess = pre.getBoolean("IsLoadEunmSuccess", false);
        isLoadStepSuccess = pre.getBoolean("IsLoadStepSuccess", false);
        isLoadPointSuccess = pre.getBoolean("IsLoadPointSuccess", false);
        isLoadDynamicSuccess = pre.getBoolean("IsLoadDynamicSuccess", false);
        registerReLoadReceiver();
        // When everything is already loaded, the label is set to "重新下载" first so that reload()
        // takes its restart branch, which starts the service again.
        if (isLoadEunmSuccess && isLoadStepSuccess && isLoadPointSuccess && isLoadDynamicSuccess) {
            reload.setVisibility(View.VISIBLE);
            reload.setText("重新下载");
            cannel.setVisibility(View.VISIBLE);
            reload();
        } else {
            // Otherwise the service starts here and the label becomes "暂停下载", so the next tap on
            // reload pauses instead of restarting.
            Intent serviceIntent = new Intent(this, InitDataService.class);
            startService(serviceIntent);
            cannel.setVisibility(View.GONE);
            reload.setText("暂停下载");
        }
        // Rows whose data is not yet loaded show a waiting label; loaded rows keep their layout
        // text.
        if (!isLoadStepSuccess || !isLoadEunmSuccess)
            initBaseData.setText("等待下载");
        if (!isLoadPointSuccess)
            initPoint.setText("等待下载");
        if (!isLoadDynamicSuccess)
            initDynamic.setText("等待下载");
    }

    @Override
    public void setListenner() {
        super.setListenner();


        cannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The only user exit from this screen, since the back key is swallowed. The extra
                // tells MainActivity where it came from.
                Intent intent = new Intent(InitDataActivity2.this, MainActivity.class);
                intent.putExtra("Activity", "InitDataActivity2");
                startActivity(intent);
                finish();
            }
        });
        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Read here and used later by the receiver when points finish loading.
        activity = getIntent().getStringExtra("Activity");
        title.setText("下载服务器最新数据");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key forces the user to leave through cancel or through automatic
        // navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Toggles on the reload button's current text, so the label acts as the state. Changing either
     * label string means changing this comparison as well.
     */
    private void reload() {
        if (reload.getText().toString().equals("暂停下载")) {
            reload.setText("重新下载");
            cannel.setVisibility(View.VISIBLE);
            // Pause path: sends a bare "exit" broadcast and shows cancel so the user can leave
            // while paused.
            Intent intent = new Intent("exit");
            sendBroadcast(intent);
        } else {
            reload.setText("暂停下载");
            cannel.setVisibility(View.GONE);
            // Restart path: resets all three rows to waiting before the service reports again.
            initBaseData.setText("等待下载");
            initPoint.setText("等待下载");
            initDynamic.setText("等待下载");
            Intent serviceIntent = new Intent(InitDataActivity2.this, InitDataService.class);
            startService(serviceIntent);
        }
    }
}
