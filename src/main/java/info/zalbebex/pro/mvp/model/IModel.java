package info.zalbebex.pro.mvp.model;

/**
 * Model基类
 */
public interface IModel {
}
