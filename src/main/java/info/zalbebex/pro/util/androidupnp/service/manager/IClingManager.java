/*
 * Empty interface that extends IDLNAManager without adding any members.
 */
package info.zalbebex.pro.util.androidupnp.service.manager;

public interface IClingManager extends IDLNAManager {

}
