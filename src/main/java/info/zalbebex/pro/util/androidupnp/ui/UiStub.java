package info.zalbebex.pro.util.androidupnp.ui;

/**
 * Final and without members, so it cannot be extended.
 */
public final class UiStub {
    // Do nothing
}
