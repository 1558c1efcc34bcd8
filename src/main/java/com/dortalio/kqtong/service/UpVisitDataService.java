package com.dortalio.kqtong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dortalio.dao.VisitDao;
import com.dortalio.entity.Header;
import com.dortalio.kqtong.common.OPCAplication;
import com.dortalio.pojo.Step;
import com.dortalio.response.SaveResponse;
import com.dortalio.util.DisplayUtil;
import com.dortalio.webservice.OpcUpOffLineData;

//上传拜访数据服务
public class UpVisitDataService extends Service {
    OPCAplication opcAplication;
    boolean isRunning = false;
    int failCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One upload thread runs per service instance. Start commands that arrive while the flag
        // is set do nothing.
        if (isRunning) {
        } else {
            opcAplication = (OPCAplication) getApplicationContext();
            isRunning = true;
            new Thread() {
                @Override
                public void run() {
                    VisitDao dao = null;
                    int page = 0;
                    try {
                        out:
                        while (DisplayUtil.isConnect(opcAplication)) {
                            // The 5 s pause comes before every request, including the first.
                            Thread.sleep(5000);
                            if (dao == null) {
                                dao = new VisitDao(opcAplication);
                            }
                            // page grows only on failure, so a successful upload is followed by a
                            // query for the same page again.
                            Step s = dao.findIsCanUpStepsForPage(Header.getInstance(opcAplication).getEmployeeId(), page);
                            // The returned step is assumed non-null; a null visitdaily id marks
                            // the end of the data.
                            if (s.getVisitdailyId() == null) {
                                Log.i("Test", "拜访数据未找到,结束了服务");
                                break out;
                            }
                            s.setMethorName("SaveItem");
                            s.setServerName("visitserver");
                            s.setStatusCode("01");
                            SaveResponse response = null;
                            response = OpcUpOffLineData.upVisitData(opcAplication, s);
                            if (response != null && "1".equals(response.getStatus())) {
                                Log.i("Test", "成功上传一条拜访数据");
                                s.setIsUpLoad("3");
                                s.setStatusCode("2");
                            } else {
                                failCount++;
                                page++;
                                Log.i("Test", "失败上传一条拜访数据");
                                s.setIsUpLoad("4"); //上传错误
                                s.setStatusCode("3");

                            }
                            // The status is written back either way: "3"/"2" after success,
                            // "4"/"3" after failure.
                            dao.updateStepStatus(s);
                        }
                        // Reached when the network drops or no step is left.
                        stopSelf();
                    } catch (Exception e) {
                        Log.i("Test", "上传拜访数据异常了");
                        stopSelf();
                    }
                }
            }.start();

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
