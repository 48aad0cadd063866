package info.zalbebex.pro.mvp.model.entity;

/**
 * Stored source configuration. No field of it is read yet.
 */
public class SourceConfig {
}
