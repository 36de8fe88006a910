/*
 * Gson fills the private fields from the JSON keys named by each SerializedName, and the class
 * only reads them back; being Serializable, it can be stored or passed as one object.
 */
package co.cytero.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The signed-in (or anonymous) user. */
public class User implements Serializable {
    @SerializedName("id")
    private String mId;
    @SerializedName("displayName")
    private String mDisplayName;
    @SerializedName("firstName")
    private String mFirstName;
    @SerializedName("lastName")
    private String mLastName;
    /**
     * A missing "anonymous" key leaves this false.
     */
    @SerializedName("anonymous")
    private boolean mAnonymous;

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public boolean isAnonymous() {
        return mAnonymous;
    }
}
