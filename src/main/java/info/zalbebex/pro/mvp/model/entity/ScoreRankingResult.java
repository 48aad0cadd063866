package info.zalbebex.pro.mvp.model.entity;

import java.util.List;

/**
 * A user ranking with a total line.
 */
public class ScoreRankingResult {
    private String total;
    private List<ScoreRanking> results;

    public String getTotal() {
        return total;
    }

    public List<ScoreRanking> getResults() {
        return results;
    }
}
