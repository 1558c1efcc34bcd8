package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.baidu.location.LocationClient;
import com.dortalio.dao.LocationDao;
import com.dortalio.entity.Header;
import com.dortalio.entity.SignData;
import com.dortalio.kqtong.broadcast.CommandReceiver;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.util.AllDate;
import com.dortalio.util.DisplayUtil;
import com.dortalio.util.Parsent;
import com.dortalio.webservice.SignService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

//实时定位服务
public class UpPositionService extends Service {
    CommandReceiver cmdReceiver;
    String endGetAddressTime; // 发起获取地理位置的时间

    PowerManager.WakeLock wakeLock = null;
    OPCAplication opcAplication;
    Timer timer = new Timer();
    LocationClient mLocationClient = null;
    String wakeTime; //点亮屏幕时间
    StringBuffer sb;  //临时存储日志信息
    double gdLat;//高德纬度
    double gdLon; //高德经度


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        opcAplication = (OPCAplication) getApplication();
        sb = new StringBuffer();
        opcAplication.sb = sb;


        // pre is set here and read later by upPosition on the timer thread, so it must be assigned
        // before the task is scheduled.
        pre = getSharedPreferences("loginvalue", Context.MODE_PRIVATE);

        boolean isCan = pre.getBoolean("IsCanLocation", false); //是否是工作时间
        boolean isJustLogin = pre.getBoolean("IsJustLogin", true); //是否是登录后即启动的第一次上报

        // IsJustLogin defaults to true, so the first report after login goes ahead even outside
        // work time and even when the user has disallowed location upload.
        if (isCan || isJustLogin) {
            //确定当前时间允许定位
            boolean isAllow = pre.getBoolean("IsAllowUpLocation", true); //用户是否允许上传位置
            if (isAllow || isJustLogin) {
                //如果是登录后第一次上报则不管是否允许获取位置都请求获取
                try {
                    acquireWakeLock(); //点亮屏幕
                    mLocationClient = opcAplication.mLocationClient;
                    // Flags and the previous fix are cleared so getAddress waits for fresh
                    // callbacks and old coordinates are not reported again.
                    opcAplication.bdIsReceiveLocationForDS = false;
                    opcAplication.address = null;
                    opcAplication.latitudeStr = null;
                    opcAplication.longitudeStr = null;
                    opcAplication.bdIsReceiveLocation = false;  //默认都是没有收到定位结果的
                    opcAplication.gdIsReceiveLocation = false; //默认都是没有收到定位结果的

                    // There are three cases: the client is running, so one request is enough; the
                    // client is stopped, so starting it produces a fix; or the client is missing,
                    // which is only logged.
                    if (mLocationClient != null && mLocationClient.isStarted()) {
                        //百度定位已经启动那么直接请求定位就行，立即发起一次定位请求
                        mLocationClient.requestLocation();
                    } else if (mLocationClient != null && !mLocationClient.isStarted()) {
                        //百度定位还没有启动那么现启动定位
                        mLocationClient.start();
                    } else {
                        sb.append("\r\n百度位置mLocationClient为null");
                    }

                    wakeTime = AllDate.get24DateTime(); //获取发起时的时间
                    sb.append("激活时间:").append(wakeTime);
                } catch (Exception e) {
                    // The forced first report is used up even when setup fails, so later runs
                    // respect the work-time and permission settings.
                    pre.edit().putBoolean("IsJustLogin", false).commit();
                    e.printStackTrace();
                    final String error = e.getMessage();

                    new Thread() {
                        @Override
                        public void run() {
                            sb.append("初始化位置错误信息----" + error);
                            DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "", opcAplication);
                            stopSelf();
                        }
                    }.start();


                }

                // The task is scheduled even when setup above threw. It runs on the Timer thread 5
                // s after this call, and getAddress then waits up to about 20 s more.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        pre.edit().putBoolean("IsJustLogin", false).commit();
                        // 获取上报的地址
                        getAddress();
                        upPosition();
                        releaseWakeLock(); // 上报完成后再解除wakelock
                        DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "", opcAplication);
                        stopSelf();  //等待两个返回值回来后才停止服操作
                    }
                };
                timer.schedule(task, 5000); // 延时5000ms后执行
            } else {
                // stopSelf is called before the log thread runs, and that thread still appends to
                // sb and saves it.
                stopSelf();
                new Thread() {
                    @Override
                    public void run() {
                        sb.append("用户不允许获取自身位置");
                        DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "", opcAplication);
                    }
                }.start();

            }

        } else {
            stopSelf();
            new Thread() {
                @Override
                public void run() {
                    sb.append("不是工作时间，不允许上报位置");
                    DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "", opcAplication);
                }
            }.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // 获取地址信息
    protected String getAddress() {
        try {
            int count = 0;
            // 根据标志判断，若两者都收到并解析完成后就退出循环
            while (!opcAplication.gdIsReceiveLocation || !opcAplication.bdIsReceiveLocation) {
                if (count++ < 100) {
                    Thread.sleep(200);
                } else {
                    if (!opcAplication.gdIsReceiveLocation) {
                        sb.append("\r\n").append("等待高德回调超时了");
                        opcAplication.gdLat = 0.0;
                        opcAplication.gdLon = 0.0;
                        opcAplication.desc = null;
                        // 即高德已经超时没有上传
                    } else {
                        opcAplication.latitude = 0;
                        opcAplication.longitude = 0;
                        opcAplication.latitudeStr = null;
                        opcAplication.longitudeStr = null;
                        opcAplication.bdAddress = null;
                        opcAplication.address = null;
                        sb.append("\r\n").append("等待百度回调超时了");

                        // 即百度已经超时没有上传
                    }

                    break;
                }
            }

            // The flags are reset so the next run waits for new callbacks. The wake lock is
            // released after the upload, or here on the exception path.
            opcAplication.gdIsReceiveLocation = false; //默认都是没有收到定位结果的
            opcAplication.bdIsReceiveLocation = false;  //默认都是没有收到定位结果的

            return null;
        } catch (Exception e) {
            releaseWakeLock();
            return null;
        }
    }

    SharedPreferences pre;

    // 上报位置信息
    public void upPosition() {

        try {
            SignService signService = new SignService(opcAplication);
            SignData signData = new SignData();
            signData.setTime(AllDate.get24DateTime());
            String province = opcAplication.province;
            String city = opcAplication.city;
            String district = opcAplication.district;
            String lat = opcAplication.latitudeStr;
            String lon = opcAplication.longitudeStr;
            double gdLat = opcAplication.gdLat;
            double gdLon = opcAplication.gdLon;
            signData.setGaodeLAT(new StringBuilder(String.valueOf(gdLat)).toString());
            signData.setGaodeLON(new StringBuilder(String.valueOf(gdLon)).toString());

            // isEqual is "0" when the Baidu and Gaode positions differ too much, and "1"
            // otherwise.
            if (Parsent.compareBDGDIsTooBig(lat, lon, gdLat, gdLon)) {
                //百度和高德的纬度相差太远了
                signData.setIsEqual("0");
            } else {
                signData.setIsEqual("1");
            }

            String latitudeStrOld = pre.getString("LatitudeStrOld", null);
            String longitudeStrOld = pre.getString("LongitudeStrOld", null);
            String lastLocationTime = pre.getString("LastLocationTime", null);
            int lastStatus = pre.getInt("LastPositionStatus", 0);
            float stayTime = pre.getFloat("StayTime", 0.0f);  //停留时间，此次与上次的时间差


            // signTimer is the number of minutes since the last stored report, and dis is the
            // distance in metres. Longitude goes first. Without GPS speed (-100), speed is metres
            // per minute; for example, 600 m over 3 min gives "200.0". The zero check keeps
            // Infinity and NaN out.
            float signTimer = AllDate.cutDateTimeToMinute(lastLocationTime, signData.getTime());
            double dis = GetShortDistance(
                    Parsent.toDouble(longitudeStrOld),
                    Parsent.toDouble(latitudeStrOld),
                    Parsent.toDouble(opcAplication.longitudeStr),
                    Parsent.toDouble(opcAplication.latitudeStr));
            if (opcAplication.gpsSpeed == -100) {
                //没有gsp速度
                signData.setV(signTimer == 0 ? "0" : new StringBuilder(String.valueOf(dis / signTimer)).toString());
            } else {
                //有gps速度那么使用gps
                signData.setV(new StringBuilder(String.valueOf(opcAplication.gpsSpeed)).toString());
            }
            // Anything under 200 m counts as staying. Stay time adds up over consecutive stays;
            // for example, a previous 10 min plus 5 min gives 15. A move resets it to 0.
            if (dis < 200) {
                //停留
                if (lastStatus == 0) {
                    //上一次也是停留则停留累加
                    stayTime = stayTime + signTimer;
                } else {
                    //上一次不是停留则停留清0
                    stayTime = signTimer;
                }
                signData.setStatus("0");
                lastStatus = 0;

            } else {
                //移动
                stayTime = 0;
                signData.setStatus("1");
                lastStatus = 1;
            }
            // State is saved only when a Baidu latitude exists, so a timed-out Baidu fix never
            // becomes the reference point. The computed stay is still reported.
            if (lat != null) {
                pre.edit().putString("LatitudeStrOld", lat).commit();
                pre.edit().putString("LongitudeStrOld", lon).commit();
                pre.edit().putString("LastLocationTime", signData.getTime()).commit();
                pre.edit().putFloat("StayTime", stayTime).commit();
                pre.edit().putInt("LastPositionStatus", lastStatus).commit();
            }
            signData.setStay(new StringBuilder(String.valueOf(stayTime)).toString());

            signData.setModel(opcAplication.bdIsByGps ? "GPS" : "网络基站");
            signData.setSignType("2");
            signData.setCity(city);
            signData.setCounty(district);
            signData.setLatitude(lat);
            signData.setLongitude(lon);
            signData.setProvince(province);
            signData.setAddress(opcAplication.address);
            // A null address or coordinate is joined as the text "null".
            signData.setBaiduAddr(opcAplication.bdAddress + "--" + lat + "--" + lon);
            signData.setGaodeAddr(opcAplication.desc + "--" + opcAplication.gdLat + "--" + opcAplication.gdLon);
            signData.setSimModel(DisplayUtil.getSimCardInfo(opcAplication));
            signData.setMobileModel(DisplayUtil.getMobileModel(opcAplication) + DisplayUtil.getIMei(opcAplication));

            // A failed upload, or no network at all, stores the record with a new UUID and the
            // employee id in LocationDao, which UpOffLinePositionService later drains.
            if (DisplayUtil.isConnect(this)) {
                Log.i("Test", "isConnect");
                boolean result = signService.sign(signData);
                if (!result) {
                    LocationDao dao = new LocationDao(opcAplication);
                    signData.setId(UUID.randomUUID().toString());
                    signData.setEmployId(Header.getInstance(opcAplication)
                            .getEmployeeId());
                    dao.insertLocation(signData);
                }
            } else {
                //没有网络则保存到本地
                LocationDao dao = new LocationDao(opcAplication);
                signData.setEmployId(Header.getInstance(opcAplication)
                        .getEmployeeId());
                signData.setId(UUID.randomUUID().toString());
                dao.insertLocation(signData);
            }


            sb.append("\r\n上报时间:")
                    .append(AllDate.get24DateTime()+"\r\n");

            sb.append("实际上报数据:")
                    .append(signData.getAddress())
                    .append(lat + " " + lon + "\r\n");
        } catch (Exception e) {
            // On success this method does not stop the service; the timer task calls stopSelf
            // afterwards.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        Log.i("Test", "UpPositionService销毁了");
        super.onDestroy();
    }

    // 点亮屏幕锁，防止手机休眠
    private void acquireWakeLock() {
        // A new lock is taken only when none is held. It has no timeout, so it is held until
        // releaseWakeLock is called.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on (dimmed) while the location is
                // fetched.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PostLocationService");
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        }
    }

    // 释放屏幕锁，系统可以休眠
    private void releaseWakeLock() {
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            sb.append("释放点亮屏幕锁错误信息----" + e.getMessage());
            DisplayUtil.saveSdcard("/sdcard/waiqin/定时上报/", sb.toString(), "", opcAplication);
            stopSelf();
        }
    }


    /**
     * @param double x1,y1,x2,y2
     * @return double(meters)
     * @note 计算两个点的弧线距离(meters)
     */
    public double GetShortDistance(double x1, double y1, double x2, double y2) {
        // Any coordinate below 1 returns 0. That includes zeros from a cleared fix and every
        // negative (western or southern) value, so such a point counts as staying.
        if (x1 < 1 || y1 < 1 || x2 < 1 || y2 < 1)
            return 0.0;

        double DEF_PI = 3.14159265359; // PI
        double DEF_2PI = 6.28318530712; // 2*PI
        double DEF_PI180 = 0.01745329252; // PI/180.0
        double DEF_R = 6370693.5; // radius of earth

        double ew1, ns1, ew2, ns2;
        double dx, dy, dew, dLatitude;
        // 角度转换为弧度
        ew1 = x1 * DEF_PI180;
        ns1 = y1 * DEF_PI180;
        ew2 = x2 * DEF_PI180;
        ns2 = y2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
            dew = DEF_2PI - dew;
        else if (dew < -DEF_PI)
            dew = DEF_2PI + dew;
        dLatitude = ns1 - ns2;
        // This is a flat approximation using the cosine of the first point's latitude. For
        // example, 0.001° of latitude gives about 6370693.5 × 0.0000174533 ≈ 111 m.
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        dy = DEF_R * dLatitude; // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        double hypotenuse = Math.sqrt(dx * dx + dy * dy);
        return hypotenuse;
    }

}
