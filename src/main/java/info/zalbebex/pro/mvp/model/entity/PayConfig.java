package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * Payment configuration: the membership prices (lifetime, year, month).
 */
public class PayConfig {
    private List<Integer> prices;

    public List<Integer> getPrices() {
        return prices;
    }

    public void setPrices(List<Integer> prices) {
        this.prices = prices;
    }
}
