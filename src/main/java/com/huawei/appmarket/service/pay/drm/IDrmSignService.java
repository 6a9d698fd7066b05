/*
 * Binder interface of the market sign service; it takes a request map and answers through the
 * given ICallback, not a return value.
 */
package com.huawei.appmarket.service.pay.drm;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * 市场的DRM签名服务
 */
public interface IDrmSignService extends IInterface {

    void signDataWithCallback(Map data, ICallback callback) throws RemoteException;
}
