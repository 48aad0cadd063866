/*
 * Play-detail screen contract that adds no methods beyond those IView declares.
 */
package info.zalbebex.pro.mvp.contract;

public interface NewPlayDetailContract {
    interface View extends IView {
    }
}
