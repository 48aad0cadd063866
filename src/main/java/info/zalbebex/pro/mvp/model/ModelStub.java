/*
 * Empty final class with no members, state or behavior.
 */
package info.zalbebex.pro.mvp.model;

public final class ModelStub {

}
