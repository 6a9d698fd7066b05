/*
 * Abstract Runnable whose subclasses supply run(). Param and callBack are fixed at construction.
 * The result starts as the constructor value and is replaced through setResult.
 */
package veltevia.studio.com.lawweb.service;

/**
 * 后台查询任务：携带查询参数、js回调函数名和查询结果
 */
public abstract class LocalThread implements Runnable {
    private String param;
    private String callBack;
    private String result;

    public LocalThread(String param, String callBack, String result) {
        this.param = param;
        this.callBack = callBack;
        this.result = result;
    }

    public String getParam() {
        return param;
    }

    public String getCallBack() {
        return callBack;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
