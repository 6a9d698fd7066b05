// Stand-in for the Huawei AppGallery (com.huawei.appmarket) DRM sign service, which can't be had here.
// It answers every sign request "not purchased" (rtnCode "1"), unless a test sets an answer; it never signs.
package com.huawei.appmarket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.appmarket.service.pay.drm.ICallback;
import com.huawei.appmarket.service.pay.drm.IDrmSignServiceStub;

import java.util.Collections;
import java.util.Map;

public class MarketDrmSignService extends Service {

    private static Map<String, String> sAnswer;

    /** Tests only: the answer to give instead of "not purchased"; null restores it. */
    public static void setAnswer(Map<String, String> answer) {
        sAnswer = answer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IDrmSignServiceStub() {
            @Override
            public void signDataWithCallback(Map data, ICallback callback) throws RemoteException {
                Map<String, String> answer = sAnswer;
                callback.onResult(answer != null ? answer : Collections.singletonMap("rtnCode", "1"));
            }
        };
    }
}
