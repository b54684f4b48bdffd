/*
 * Plain holder for one serving's name and its set of scope strings, stored and returned as given;
 * ServingsBean keeps a list of these.
 */
package app.bean;

import java.util.Set;

/**
 * appId -> servings::serving
 *
 */
public class ServingBean {

    private String name;

    private Set<String> scopes;

    public void setLabel(String label) {
    }

    public void setDescription(String description) {
    }

    public Set<String> getScopes() {
        return this.scopes;
    }

    public void setScopes(Set<String> scopes) {
        this.scopes = scopes;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
