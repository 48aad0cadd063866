/*
 * Empty interface with no members; implementers take on no methods.
 */
package info.zalbebex.pro.util.androidupnp.service.manager;

public interface IUpnpServiceManager {
}
