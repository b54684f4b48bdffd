/*
 * Groups a named list of ServingBean entries with a thread-safe table of ServiceBean objects keyed
 * by group id. setServings replaces the whole list, while putGroup adds groups one at a time and
 * findGroup reads them back.
 */
package app.bean;

import android.text.TextUtils;

import com.huawei.hms.framework.common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * appId -> servings
 *
 */
public class ServingsBean {

    /**
     * Starts as an empty list, so getServings returns a non-null list until setServings replaces
     * it.
     */
    private List<ServingBean> servings = new ArrayList(16);

    private String name;

    public void setLabel(String label) {
    }

    private final Map<String, ServiceBean> groups = new ConcurrentHashMap(16);

    public ServiceBean findGroup(String groupId) {
        // Null or empty ids return null early, because a ConcurrentHashMap get with a null key
        // would throw.
        if (TextUtils.isEmpty(groupId)) {
            Logger.w("Service", "In servings.getServing(String groupId), the groupId is Empty or null");
            return null;
        }
        return this.groups.get(groupId);
    }


    public List<ServingBean> getServings() {
        return this.servings;
    }

    public void putGroup(String groupId, ServiceBean service) {
        // Null services and empty ids are dropped without notice, so the map never holds a null
        // entry.
        if (!TextUtils.isEmpty(groupId) && service != null) {
            this.groups.put(groupId, service);
        }
    }

    public void setServings(List<ServingBean> servings) {
        this.servings = servings;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
