package org.solriro.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The page's login session: uuid is the user's identity, token the key its requests are signed
 * with. Unknown JSON fields are ignored.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Session {

    /**
     * There are no setters. Values arrive only through Jackson field access, and either field is
     * null when the JSON lacks it.
     */
    private String uuid;
    private String token;

    public String getUuid() {
        return uuid;
    }

    public String getToken() {
        return token;
    }
}
