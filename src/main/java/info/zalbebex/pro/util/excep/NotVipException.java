package info.zalbebex.pro.util.excep;

/**
 * The action needs an active membership; the message is shown to the user.
 */
public class NotVipException extends Exception {

    public NotVipException(String message) {
        super(message);
    }
}
