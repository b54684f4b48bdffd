/*
 * Simple holder pairing a name with a map of string parameters; ServingsBean stores these under
 * group ids.
 */
package app.bean;

import java.util.Map;

/**
 * group -> service
 *
 */
public class ServiceBean {

    private Map<String, String> params;

    private  String name;

    public Map<String, String> getParams() {
        return this.params;
    }

    public void setName(String name) {
        this.name=name;
    }


    public void setParams(Map<String, String> map) {
        this.params = map;
    }

    public String getName() {
        return this.name;
    }
}
