package co.cytero.videoapp.data;

import co.cytero.core.api.model.ClientInfo;
import co.cytero.core.api.model.User;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The running session, one per app: its user, the device and advertising ids and what the start
 * learnt about the client. SessionManager starts sessions; SessionStorage keeps them across starts.
 */
public class Session {

    private static final Session INSTANCE = new Session();

    private final BehaviorSubject<User> userInfo = BehaviorSubject.create();
    private User user;
    private String deviceId = "";
    private String gaid = "";
    private boolean limitAdTracking;
    private ClientInfo clientInfo;
    private boolean tutorialNotificationShown;
    private Runnable onChange = () -> { };

    public static Session getInstance() {
        return INSTANCE;
    }

    /** The current user now and at each change; nothing before the first session starts. */
    public Observable<User> onUserInfoChanged() {
        return userInfo;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        userInfo.onNext(user);
        onChange.run();
    }

    /** True while no user has signed in. */
    public boolean isAnonymous() {
        return user == null || user.isAnonymous();
    }

    public String getUserId() {
        return user == null ? null : user.getId();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The advertising id. */
    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid == null ? "" : gaid;
    }

    public boolean isLimitAdTracking() {
        return limitAdTracking;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public boolean wasTutorialNotificationShown() {
        return tutorialNotificationShown;
    }

    public void trackTutorialNotificationShown() {
        tutorialNotificationShown = true;
        onChange.run();
    }

    /** onChange runs after each change that is kept across starts (SessionStorage sets it). */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }
}
