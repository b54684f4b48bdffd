/*
 * Holds one application's id together with a thread-safe table of ServingsBean entries keyed by
 * service name. Callers fill the table with putServings, read it with findServings and empty it
 * with clearServings.
 */
package app.bean;

import android.text.TextUtils;

import com.huawei.hms.framework.common.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplicationBean {
    private String appId;

    /**
     * A ConcurrentHashMap rejects null keys and values, so putServings and findServings check
     * their arguments before using it.
     */
    private final Map<String, ServingsBean> servingsBeans = new ConcurrentHashMap(16);

    /**
     * 根据serviceName找服务
     * @param serviceName
     */
    public ServingsBean findServings(String serviceName) {
        // A null or empty name returns null before the lookup, which also keeps a null key away
        // from the map's get.
        if (TextUtils.isEmpty(serviceName)) {
            Logger.w("ApplicationBean", "In getServing(String serviceName), the serviceName is Empty or null");
            return null;
        }
        return this.servingsBeans.get(serviceName);
    }

    public void clearServings() {
        Map<String, ServingsBean> map = this.servingsBeans;
        if (map != null) {
            map.clear();
        }
    }

    public void setTimeout(long timeout) {
    }

    public void putServings(String serviceName, ServingsBean servingsBean) {
        if (!TextUtils.isEmpty(serviceName) && servingsBean != null) {
            this.servingsBeans.put(serviceName, servingsBean);
        }
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
