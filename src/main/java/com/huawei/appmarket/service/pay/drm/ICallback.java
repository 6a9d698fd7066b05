/*
 * Binder interface through which the market sign service hands a result map back to the caller.
 */
package com.huawei.appmarket.service.pay.drm;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * 市场回传签名结果的回调
 */
public interface ICallback extends IInterface {

    void onResult(Map result) throws RemoteException;
}
