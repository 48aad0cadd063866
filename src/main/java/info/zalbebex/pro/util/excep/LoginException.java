package info.zalbebex.pro.util.excep;

/**
 * The action needs a logged-in user and none is stored.
 */
public class LoginException extends Exception {

    public LoginException() {
        super("请先登录");
    }
}
