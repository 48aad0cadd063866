package info.zalbebex.pro.ui.compose.viewmodel;

/**
 * Holds no state and no behaviour; being final, it cannot be extended.
 */
public final class EmptyViewModel {
}
