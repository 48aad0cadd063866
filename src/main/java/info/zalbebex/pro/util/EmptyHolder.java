package info.zalbebex.pro.util;

public final class EmptyHolder {
}
